/*
 * Drives the online mode end to end against the test's local game server. toList saves a player
 * name and opens the rating list. play goes on to confirm the online notes dialog. device sends
 * protocol requests the way another device would, so a test can seat rival players and script
 * their moves. The tests either let the server fill the empty seats with bots or seat two devices
 * first, then check stages, scores and screen texts.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

/** The rating list and online games against the server stand-in. */
public class OnlineTest extends GameTest {

	void toList() {
		startToMenu();
		// The name is saved before the menu opens so that the list and the game use "Оля"; the
		// later asserts on mScores and on "Оля (Вы)" depend on it.
		game.getPreferences(0).edit().putString("player_name", "Оля").commit();
		tap("Игра");
		run(1);
		tap("Онлайн игра");
		run(1);
	}

	void play() {
		toList();
		tap("Играть");
		// The app connects only after this dialog is confirmed with the positive button, so
		// callers wait on gr() only after play returns.
		assertEquals(game.getString(R.string.online_notes), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Another device, which speaks the protocol itself. */
	String device(String op, Object... key) {
		// Sends op as parameter "o" and the key built from the arguments as "k", and returns the
		// server's reply as it came. In this file, "l" seats a device and "i" reports a seat's
		// stage for a given game id.
		return DBUtil.postLocation(new String[] { "o", "k" }, new String[] { op, DBUtil.getKey(key) });
	}

	@Test
	public void ratingPages() {
		toList();
		PlayerList list = game.mUI.mPlayersOnline;
		assertTrue(shows("Знаток") && shows("Профессор") && !shows("Мудрец"));
		// On the first page the add button's text has red 0.4. After the list pages down, the same
		// tint is found on btnDel instead.
		assertEquals(0.4f, list.btnAdd.aText.mRed, 0);
		// Two btnDel taps page down to the lower ranks, and btnAdd then pages back up to show
		// "Мудрец" and "Магистр".
		tap(list.btnDel);
		tap(list.btnDel);
		run(1);
		assertTrue(shows("Грамотей") && shows("Новичок") && !shows("Знаток"));
		assertEquals(0.4f, list.btnDel.aText.mRed, 0);
		tap(list.btnAdd);
		run(1);
		assertTrue(shows("Мудрец") && shows("Магистр"));
		tap(list.btnBack);
		run(1);
		assertTrue(shows("Онлайн игра"));

		// With the server stopped, opening the list again must end in the no_connection dialog
		// rather than the list.
		server.stop();
		tap("Онлайн игра");
		run(1);
		assertEquals(game.getString(R.string.no_connection), dialogText());
	}

	@Test
	public void gameWithStandInPlayers() {
		// The server fills the empty seats, so a game starts with no other devices.
		server.setBots(true);
		play();
		// Stage -1 with questions loaded is the choosing state, and here the first chooser is this
		// player.
		waitFor(() -> gr() != null && gr().mStage == -1 && !gr().mStrings.isEmpty(), 60);
		int me = gr().mThisPlayer;
		assertEquals(me, gr().mAnswerPlayer);
		assertEquals("Оля", GameRoundScreen.mScores[me].name);

		// right: the player wins the question and chooses again
		run(5);
		choose(cell("Столица Канады"));
		pressAnswer();
		type("Оттава");
		waitFor(() -> shows(game.getString(R.string.winner)), 60);
		waitFor(() -> gr().mStage == -1, 60);
		// The Canada cell pays 300. The wrong answer below then costs the Japan cell's 200: 300 −
		// 200 = 100.
		assertEquals(300, score(me));
		assertTrue(shows("Остальные ждут вашего выбора"));

		// wrong, then the stand-in players, who gave no answer
		run(5);
		choose(cell("Столица Японии"));
		pressAnswer();
		type("Киото");
		waitFor(() -> shows(game.getString(R.string.incorrect)), 60);
		waitFor(() -> shows(game.getString(R.string.no_answer)), 60);
		waitFor(() -> gr().mStage == -1, 60);
		assertEquals(100, score(me));

		// the player leaves; the rating now has the player's row
		back();
		back();
		run(1);
		assertEquals(null, gr());
		tap("Игра");
		run(1);
		tap("Онлайн игра");
		run(1);
		// Two btnDel taps reach the page that holds the player's own row.
		tap(game.mUI.mPlayersOnline.btnDel);
		tap(game.mUI.mPlayersOnline.btnDel);
		run(1);
		assertTrue(shows("Оля (Вы)"));
	}

	@Test
	public void waitingWhileAnotherSeatChooses() {
		startToMenu();
		// The decrypted reply begins with the game id before "~", and every later "i" request must
		// carry it. Because two devices were seated first, the app takes seat 2.
		String a = device("l", "devA", "Петя", 0, 0, 2);
		String game1 = DBUtil.decrypt(a).split("~")[0];
		device("l", "devB", "Вася", 0, 0, 3);
		toList();
		tap("Играть");
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> gr() != null && gr().mStage == 103, 60);
		int me = gr().mThisPlayer;
		assertEquals(2, me);
		waitFor(() -> shows("Ждём игрока Петя") || shows("Выбирает Петя"), 20);
		// Once devA reports QuestionSelected, the app shows the question and enables its answer
		// button at full blink.
		device("i", "devA", 1, game1, G.OnlineStage.QuestionSelected.id, 33);
		waitFor(() -> onScreen(gr().mDoAnswer) && gr().mDoAnswer.alphaBlink == 1, 60);
		assertTrue(shows("Детёныш коровы"));
		pressAnswer();
		type("телёнок");
		// Both devices report AnswerDone, devA with a wrong answer and devB with none, so this
		// player's right answer wins.
		device("i", "devA", 1, game1, G.OnlineStage.AnswerDone.id, 33, "бычок", 0, 15000, 0);
		device("i", "devB", 2, game1, G.OnlineStage.AnswerDone.id, 33, "Нет ответа", 0, 0, 0);
		waitFor(() -> shows(game.getString(R.string.winner)), 60);
		// Both seats must report ReadyNext before the choosing stage returns with the winner as
		// chooser.
		device("i", "devA", 1, game1, G.OnlineStage.ReadyNext.id);
		device("i", "devB", 2, game1, G.OnlineStage.ReadyNext.id);
		waitFor(() -> gr().mStage == -1 && gr().mAnswerPlayer == me, 60);
		// Петя's wrong answer costs the same 300 that this player gains.
		assertEquals(-300, GameRoundScreen.mScores[0].score());
		assertEquals(300, score(me));

		// A Disconnected report marks that player's row offline and shows a leaving message.
		device("i", "devB", 2, game1, G.OnlineStage.Disconnected.id);
		waitFor(() -> shows("Вася вышел из игры"), 20);
		assertFalse(GameRoundScreen.mScores[1].isOnline);
	}
}
