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

import com.angle.AngleObject;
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
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.GameServer;

/** Starts the game on the server stand-in and plays it as a user does: taps, keys and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land", instrumentedPackages = { "com.obnevo.svoyaigra" })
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
		GameRoundScreen.random = new java.util.Random(5);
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
			if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog))
				top = (AlertDialog) d;
		return top;
	}

	protected static String dialogText() {
		TextView t = dialog().findViewById(android.R.id.message);
		return t == null ? "" : String.valueOf(t.getText());
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		run(0.3);
	}

	protected static String dialogTitle() {
		int id = android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android");
		TextView t = dialog().findViewById(id);
		return t == null ? "" : String.valueOf(t.getText());
	}

	protected GameRoundScreen gr() {
		return game.mUI.gr;
	}

	/** Whether the object is attached under the UI and visible. */
	protected boolean onScreen(ScreenObject o) {
		if (o == null || !o.isVisible())
			return false;
		for (AngleObject p = o; p != null; p = p.getParent())
			if (p == game.mUI)
				return true;
		return false;
	}

	/** An accepted answer of the question in play. */
	protected String rightAnswer() {
		GameRoundScreen g = gr();
		List<String> answers = g.mSelQuestion != null && g.mRoundNumber < 4 ? g.mSelQuestion.q.mAnswers : null;
		for (Subject s : g.mFinalSubjects)
			if (answers == null && !s.finalRemoved)
				answers = s.questions.get(0).mAnswers;
		for (String a : answers)
			if (!a.startsWith("wg"))
				return a;
		return null;
	}

	/**
	 * One action of the user, if the game waits for one: a dialog answered (answers right when
	 * right is set, bets the least it may), a question chosen, the answer button pressed, the shown
	 * answer tapped to go on, a cat in a bag handed on, a final subject struck out. Then half a
	 * second passes.
	 */
	protected void userStep(boolean right) {
		GameRoundScreen g = gr();
		ScoreTable[] tables = GameRoundScreen.mScores;
		if (dialog() != null) {
			String title = dialogTitle(), text = dialogText();
			Matcher range = Pattern.compile("от (\\d+) до (\\d+)").matcher(text);
			int bidder = -1;
			for (int i = 0; i < tables.length; i++)
				if (title.startsWith(tables[i].name + game.getString(R.string.your_bet1)))
					bidder = i;
			if (title.startsWith(game.getString(R.string.your_answer)))
				type(right ? rightAnswer() : "абракадабра");
			else if (bidder >= 0 && g.mType == G.GameType.Offline && bidder != g.mTurnPlayer)
				press(DialogInterface.BUTTON_NEGATIVE);
			else if (range.find() && g.mRoundNumber < 4)
				if (Integer.parseInt(range.group(1)) <= tables[bidder].score())
					type(range.group(1));
				else
					press(DialogInterface.BUTTON_NEGATIVE);
			else if (title.startsWith(game.getString(R.string.your_bet)))
				type("1");
			else
				press(DialogInterface.BUTTON_POSITIVE);
		} else if (g != null && g.mCatSelectMenu != null && onScreen(g.mCatSelectMenu))
			tap(g.mCatSelectMenu.getSButton(0));
		else if (g != null && g.mFinalChoose != null && onScreen(g.mFinalChoose)) {
			for (SButton b : g.mFinalChoose.mToRender)
				if (b.isVisible()) {
					tap(b);
					break;
				}
		} else if (g != null && onScreen(g.bTextQuestion) && g.bTextQuestion.id == -14 && outbid(g.mThisPlayer))
			tap(g.bTextQuestion.aText.mString);
		else if (g != null && onScreen(g.bTextQuestion) && g.bTextQuestion.aText.mString.equals(game.getString(R.string.bet_click_player))) {
			for (int i = 0; i < tables.length; i++)
				if (GameRoundScreen.mBets[(g.mTurnPlayer + i) % tables.length] == 0) {
					tap(tables[(g.mTurnPlayer + i) % tables.length]);
					break;
				}
		} else if (g != null && !answerButton(g) && g.mStage == -1)
			userChoice(g);
		run(0.5);
	}

	/** Plays on as the user until the final's question shows, the bets placed. */
	protected void toFinalQuestion() {
		for (int i = 0; i < 4000 && gr().mStage != 24; i++)
			userStep(true);
	}

	/** Presses the answer button of a player who may answer, if one shows. */
	private boolean answerButton(GameRoundScreen g) {
		SButton[] buttons = { g.mDoAnswer, g.mDoAnswer2, g.mDoAnswer3 };
		for (int i = 0; i < buttons.length; i++) {
			int player = g.mType == G.GameType.Offline ? i : g.mThisPlayer;
			if (onScreen(buttons[i]) && buttons[i].alphaBlink == 1 && !g.mAnswered[player]) {
				tap(buttons[i]);
				return true;
			}
		}
		return false;
	}

	/** Whether the player has not passed and another has bid more. */
	private static boolean outbid(int player) {
		int max = 0;
		for (int b : GameRoundScreen.mBets)
			max = Math.max(max, b);
		return GameRoundScreen.mBets[player] != -1 && (GameRoundScreen.mBets[player] < max || max == 0);
	}

	private void userChoice(GameRoundScreen g) {
		SButton text = g.bTextQuestion;
		if (onScreen(text) && text.aText.mString.equals(game.getString(R.string.give_question))) {
			tap(GameRoundScreen.mScores[(g.mTurnPlayer + 1) % GameRoundScreen.mScores.length]);
		} else if (onScreen(text) && text.id == -4) {
			tap(text.aText.mString);
		} else if ((g.mTurnPlayer == g.mThisPlayer || g.mType == G.GameType.Offline) && !onScreen(text)) {
			for (SButton b : g.mStrings)
				if (b.q != null && b.q.show && b.isVisible()) {
					// the upper left of the cell: the pause button covers the last cell's corner
					tapAt(b.x + b.getWidth() / 4, b.y + b.getHeight() / 4);
					return;
				}
		}
	}

	/** Runs the game until the condition holds, waiting for its threads too; fails after the seconds. */
	protected static void waitFor(java.util.function.BooleanSupplier condition, double seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			if (condition.getAsBoolean())
				return;
			run(0.1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out: " + AngleSurfaceView.lastFrame());
	}

	/** Taps the on-screen keyboard's key with the code (a letter, or 5 for DONE, 7 for SPACE). */
	protected void key(int code) {
		for (KButton k : game.mUI.mKeyboard.mKeys)
			if (k.id == code) {
				tapAt(k.x + k.getWidth() / 2, k.y + k.getHeight() / 2);
				return;
			}
		throw new AssertionError("no key " + code);
	}

	/** From the main menu: the game submenu's entry, with the player's name already stored. */
	protected void newGame(String entry) {
		game.getPreferences(0).edit().putString("player_name", "Оля").commit();
		tap("Игра");
		run(1);
		tap(entry);
		waitFor(() -> gr() != null && gr().mStage == -1 && !gr().mStrings.isEmpty(), 30);
		run(5); // the turn player's table leaves the board
	}

	/** The board cell of the question whose text starts with the words. */
	protected SButton cell(String question) {
		return cell(q -> q.mText.startsWith(question));
	}

	/** The first board cell whose question is of the kind, such as an auction. */
	protected SButton cell(Predicate<Question> kind) {
		for (SButton b : gr().mStrings)
			if (b.q != null && kind.test(b.q))
				return b;
		throw new AssertionError("no such cell");
	}

	protected void choose(SButton cell) {
		// the upper left of the cell: the pause button covers the last cell's corner
		tapAt(cell.x + cell.getWidth() / 4, cell.y + cell.getHeight() / 4);
	}

	/** Presses the answer button as soon as it shows and closes the first hint. */
	protected void pressAnswer() {
		waitFor(() -> onScreen(gr().mDoAnswer) && gr().mDoAnswer.alphaBlink == 1, 20);
		tap(gr().mDoAnswer);
		closeHint();
	}

	/** Closes the hint on typing answers, shown once a run. */
	protected void closeHint() {
		if (dialog() != null && dialogText().equals(game.getString(R.string.enter_text_info)))
			press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits until the question's answer is shown and taps it to go on. */
	protected void nextQuestion() {
		waitFor(() -> gr().mStage == -1 && gr().bTextQuestion.id == -4 && onScreen(gr().bTextQuestion), 60);
		tap(gr().bTextQuestion.aText.mString);
		run(5); // the turn player's table leaves the board
	}

	protected int score(int player) {
		return GameRoundScreen.mScores[player].score();
	}

	/** Types text into the dialog's field and presses OK. */
	protected static void type(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
