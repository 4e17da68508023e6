/*
 * Toggles every setting on the settings screen and checks the labels, the saved preferences and
 * the values shown after closing and reopening the screen and after restarting the activity.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

public class SettingsTest extends GameTest {

	@Test
	public void settingsAreStoredAndShown() {
		startToMenu();
		tap(game.mUI.bSettings);
		run(1);
		assertTrue(shows("Звук: вкл"));
		tap("Звук: вкл");
		tap("Анимация: вкл");
		// Each tap moves difficulty one step around middle → high → low → middle.
		tap("Сложность: средняя");
		run(1);
		assertTrue(shows("Звук: выкл") && shows("Анимация: выкл") && shows("Сложность: высокая"));
		tap("Сложность: высокая");
		run(1);
		assertTrue(shows("Сложность: низкая"));
		tap("Сложность: низкая");
		tap("Своя клавиатура : выкл");
		run(1);
		assertTrue(shows("Сложность: средняя") && shows("Своя клавиатура : вкл"));

		SharedPreferences p = game.getPreferences(Context.MODE_PRIVATE);
		assertTrue(p.getBoolean("muted", false));
		assertFalse(p.getBoolean("anim", true));
		// After the full cycle the saved difficulty is back to SvoyaIgraUI.dif_mid.
		assertEquals(SvoyaIgraUI.dif_mid, p.getFloat("difficulty", 0), 0);
		assertTrue(p.getBoolean("inkeyboard", false));

		tap("Назад");
		run(1);
		assertTrue(shows("Факт"));
		// opened again, the settings show the values in force
		tap("Настройки");
		run(1);
		assertTrue(shows("Звук: выкл") && shows("Анимация: выкл") && shows("Сложность: средняя") && shows("Своя клавиатура : вкл"));
		// After a restart, sound, animation and keyboard labels are read back from preferences.
		controller.pause().stop().destroy();
		startToMenu();
		tap("Настройки");
		run(1);
		assertTrue(shows("Звук: выкл") && shows("Анимация: выкл") && shows("Своя клавиатура : вкл"));
	}
}
