/*
 * Walks through the player setup table: opening it by a raw touch, entering a name on the game
 * keyboard with a cursor move, and stepping portraits. It then checks what "Готово" saves to
 * preferences and what "Отмена" discards. table() looks for the ScoreTable among mUI's direct
 * children only and returns null when none is there.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import org.junit.Test;

public class PlayerSetupTest extends GameTest {

	ScoreTable table() {
		for (Object o : game.mUI.mChilds)
			if (o instanceof ScoreTable)
				return (ScoreTable) o;
		return null;
	}

	@Test
	public void nameByKeyboardPortraitAndOk() {
		startToMenu();
		tap("Игра");
		run(1);
		// the player's table fades in
		AngleSurfaceView.Text player = find("Игрок:");
		long now = SystemClock.uptimeMillis();
		// A raw down and up, 100 ms apart and 5 px inside the label's corner, taps the label
		// through the activity's touch dispatch.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, player.x + 5, player.y + 5, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, player.x + 5, player.y + 5, 0));
		run(0.04);
		// After 0.04 s the table is still fading in; after another second it is fully shown.
		assertTrue(table().alphaBlink < 1);
		run(1);
		assertEquals(1f, table().alphaBlink, 0);
		assertTrue(shows("Нажмите, чтобы ввести имя"));
		ScoreTable t = table();
		tap(t);
		run(1);
		assertTrue(shows("Введите своё имя"));
		// a letter typed after the cursor is moved left goes in at the cursor
		for (char c : "ОЯ".toCharArray())
			key(c);
		// Codes 4 and 5 are the left and done keys, as Start's KEYS lists them. "ОЯ" with the
		// cursor moved back one place takes "Л" before "Я", and the saved name reads "Оля".
		key(4);
		key('Л');
		key(5);
		run(1);
		assertEquals("Оля", t.name);
		// Two steps forward and one back leave portrait 1, which "Готово" saves.
		tap(">>");
		tap(">>");
		tap("<<");
		tap("Готово");
		run(1);
		SharedPreferences p = game.getPreferences(Context.MODE_PRIVATE);
		assertEquals("Оля", p.getString("player_name", null));
		assertEquals(1, p.getInt("player_portrait", -1));
		tap("Игра");
		run(1);
		assertTrue(shows("Игрок: Оля"));

		tap("Игрок: Оля");
		run(1);
		// Cancelling after a further step keeps the saved portrait 1 and closes the table.
		tap(">>");
		tap("Отмена");
		run(1);
		assertEquals(1, p.getInt("player_portrait", -1));
		assertFalse(shows("Готово"));
	}
}
