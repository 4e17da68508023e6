/*
 * Checks the start sequence and the main menu's own buttons. The logo shows first, the first-run
 * dialogs follow on the first start only, and a tap on the logo skips its wait. Exit, back, the
 * about panel, the rules dialog and the store intent of the donate button are covered as well.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void logoThenFirstRunDialogsThenMenu() {
		start();
		run(1);
		// For the first second the logo is attached and the menu is hidden. The two first-run
		// dialogs appear after 4 more seconds, and each needs the positive button.
		assertTrue(game.mUI.bLogo.getParent() != null);
		assertFalse(shows("Игра"));
		run(4);
		assertEquals(game.getString(R.string.info_notes), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.chlic), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(dialog());
		run(1);
		assertTrue(shows("Игра") && shows("Факт") && shows("Настройки") && shows("Выход"));

		// a second start shows no first-run dialog, and a tap on the logo skips the wait
		controller.pause().stop().destroy();
		start();
		run(0.5);
		// The tap brings the menu after 1 s in all instead of the full logo wait.
		tap(game.mUI.bLogo);
		run(0.5);
		assertNull(dialog());
		assertTrue(shows("Настройки"));
	}

	@Test
	public void exitAndBackFinish() {
		startToMenu();
		// Both "Выход" and back on the main menu finish the activity, which is started again in
		// between.
		tap("Выход");
		assertTrue(game.isFinishing());

		startToMenu();
		back();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aboutOpensAndCloses() {
		startToMenu();
		tap(game.mUI.bAbout);
		run(1);
		assertTrue(shows("Викторина"));
		assertFalse(shows("Настройки"));
		tap("Викторина");
		run(1);
		assertFalse(shows("Викторина"));
		assertTrue(shows("Настройки"));

		tap(game.mUI.bAbout);
		run(1);
		// Back closes the about panel without finishing the activity.
		back();
		run(1);
		assertFalse(shows("Викторина"));
		assertFalse(game.isFinishing());
	}

	@Test
	public void rulesAndDonate() {
		startToMenu();
		tap(game.mUI.bRules);
		assertEquals(game.getString(R.string.rules), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);

		tap(game.mUI.bDonate);
		// The donate button starts an activity whose intent data is the store link.
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=com.obnevo.svoyaigrafull", market.getDataString());
	}
}
