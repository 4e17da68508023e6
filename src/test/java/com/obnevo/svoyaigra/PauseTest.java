/*
 * Checks the in-game pause menu and what survives leaving a game. It covers the sound toggle,
 * resuming a saved game with its score, seat and used cells, muting by a silent ringer that is not
 * saved, and exiting from the pause menu.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PauseTest extends GameTest {

	@Test
	public void pauseMenuThenSaveAndContinue() {
		startToMenu();
		newGame("Против компьютера");
		int me = gr().mThisPlayer;
		tap(gr().mPause);
		run(1);
		assertTrue(shows("Продолжить") && shows("Главное меню") && shows("Выход"));
		tap("Звук: вкл");
		run(0.5);
		// Toggling sound updates the global G.muted at once.
		assertTrue(shows("Звук: выкл") && G.muted);
		tap("Продолжить");
		run(1);
		assertFalse(shows("Главное меню"));

		SButton tokyo = cell("Столица Японии");
		choose(tokyo);
		pressAnswer();
		type("Токио");
		nextQuestion();
		// The Tokyo cell pays 200.
		assertEquals(200, score(me));

		// The first back opens the pause menu. The second leaves to the main menu, which then
		// offers "Продолжить" for the saved game.
		back();
		run(1);
		assertTrue(shows("Главное меню"));
		back();
		run(1);
		assertEquals(null, gr());
		assertTrue(shows("Продолжить") && shows("Факт"));

		tap("Продолжить");
		// After resuming, the test waits for the choosing stage with questions loaded. Then score,
		// seat, round count and the spent Tokyo cell must match the saved game, while unused cells
		// still show.
		waitFor(() -> gr() != null && gr().mStage == -1 && !gr().mStrings.isEmpty(), 30);
		run(1);
		assertEquals(200, score(me));
		assertEquals(me, gr().mThisPlayer);
		assertEquals(1, gr().roundsDone);
		assertFalse(cell("Столица Японии").q.show);
		assertTrue(cell("Столица Франции").q.show);
	}

	@Test
	public void aSilentRingerMutesThisRunOnly() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// A silent ringer at start mutes this run only: the saved "muted" preference stays false
		// after leaving the game.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		startToMenu();
		assertTrue(G.muted);
		newGame("Одиночная игра");
		back();
		run(1);
		back();
		run(1);
		assertEquals(null, gr());
		assertFalse(game.getPreferences(0).getBoolean("muted", false));
	}

	@Test
	public void exitFromThePauseMenu() {
		startToMenu();
		newGame("Одиночная игра");
		back();
		run(1);
		// "Выход" in the pause menu finishes the activity at once.
		tap("Выход");
		assertTrue(game.isFinishing());
	}
}
