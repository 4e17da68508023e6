package com.obnevo.svoyaigra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.angle.AngleSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.GameServer;

/** Starts the game on the server stand-in and plays it as a user does: taps, keys and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "com.obnevo.svoyaigra" })
public abstract class GameTest {
	protected GameServer server;
	protected ActivityController<Game> controller;
	protected Game game;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(0);
		System.setProperty("svoyaigra.server", server.url());
		GameRoundScreen.mScores = null;
		GameRoundScreen.subjects_store = null;
		GameRoundScreen.final_store = null;
		ScoreTable.mFreePortraits = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the game and waits until the main menu shows, closing the first-run dialogs. */
	protected void startToMenu() {
		start();
		run(5);
		while (dialog() != null)
			press(AlertDialog.BUTTON_POSITIVE);
		run(1);
	}

	protected void start() {
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
	}

	protected static void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Whether a text containing part is on the screen. */
	protected static boolean shows(String part) {
		return find(part) != null;
	}

	/** The topmost visible text that is part, else the topmost that contains it. */
	protected static AngleSurfaceView.Text find(String part) {
		AngleSurfaceView.Text found = null, exact = null;
		for (AngleSurfaceView.Text t : AngleSurfaceView.lastFrame())
			if (t.alpha > 0 && t.text.contains(part)) {
				found = t;
				if (t.text.equals(part))
					exact = t;
			}
		return exact != null ? exact : found;
	}

	/** Taps the topmost text on the screen that contains part. */
	protected void tap(String part) {
		AngleSurfaceView.Text t = find(part);
		if (t == null)
			throw new AssertionError("no \"" + part + "\" on the screen: " + AngleSurfaceView.lastFrame());
		tapAt(t.x + t.width / 2, t.y + t.height / 2);
	}

	protected void tap(ScreenObject o) {
		tapAt(o.x + o.getWidth() / 2, o.y + o.getHeight() / 2);
	}

	protected void tapAt(float x, float y) {
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(0.1);
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		run(0.3);
	}

	protected void back() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0.3);
	}

	/** The dialog on the screen, or null. */
	protected static AlertDialog dialog() {
		AlertDialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing())
				top = (AlertDialog) d;
		return top;
	}

	protected static String dialogText() {
		return String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText());
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		run(0.3);
	}

	/** Types text into the dialog's field and presses OK. */
	protected static void type(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
