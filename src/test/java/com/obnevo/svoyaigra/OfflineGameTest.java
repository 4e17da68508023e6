/*
 * Plays games between two or three named people on one device. The roster is built on the "С
 * друзьями" screen by typing names on the on-screen keyboard. Each player answers with their own
 * button, bets by a tap on their score table, and keeps scores, wins and losses in the roster. The
 * roster is stored in the "offline_players" preference, and one test restarts the activity to
 * prove it reloads from there. Helper order matters: toRoster, then add for each name, then play.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

/** Two or three people on one device: the roster and the game. */
public class OfflineGameTest extends GameTest {

	void toRoster() {
		startToMenu();
		tap("Игра");
		run(1);
		tap("С друзьями");
		run(1);
	}

	/**
	 * Types the name in capitals and ends with DONE (5). The roster then shows it in title case,
	 * so "АНЯ" becomes "Аня".
	 */
	void add(String name) {
		tap("Добавить");
		run(1);
		for (char c : name.toCharArray())
			key(c);
		key(5);
		run(1);
	}

	/**
	 * Each tap picks a name, and the picks become the seats in the order tapped. After the board
	 * shows, five seconds pass while the turn player's table leaves it.
	 */
	void play(String... names) {
		for (String n : names)
			tap(n);
		tap("Играть");
		waitFor(() -> gr() != null && gr().mStage == -1 && !gr().mStrings.isEmpty(), 30);
		run(5);
	}

	@Test
	public void roster() {
		toRoster();
		assertTrue(shows("Имя") && shows("Игр") && shows("Поб.") && shows("Пор.") && shows("Счёт"));
		add("АНЯ");
		add("БОРЯ");
		assertTrue(shows("Аня") && shows("Боря"));
		// a name already in the list, in any case, is refused and the keyboard opens again
		add("АНЯ");
		assertEquals(game.getString(R.string.player_exist), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(onScreen(game.mUI.mKeyboard));
		key(2);
		run(1);
		for (String n : new String[] { "ВИКА", "ГЕНА", "ДИМА", "ЕВА" })
			add(n);
		// Аня, Боря, Вика, Гена, Дима and Ева make six, and a seventh "Добавить" is refused with
		// no_more_players.
		assertEquals(6, game.mUI.mPlayersOffline.mPlayers.length);
		tap("Добавить");
		assertEquals(game.getString(R.string.no_more_players), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);

		tap("Вика");
		tap("Удалить");
		run(1);
		assertFalse(shows("Вика"));
		assertEquals(5, game.mUI.mPlayersOffline.mPlayers.length);
		// Play with one pick is refused and the roster stays
		tap("Аня");
		tap("Играть");
		run(1);
		assertTrue(gr() == null && shows("Добавить"));
		// three picks at most: a fourth replaces the last
		tap("Боря");
		tap("Гена");
		tap("Дима");
		// Аня, Боря and Гена fill the three seats, then Дима takes Гена's place.
		assertEquals("[Аня, Боря, Дима]", names());
		tap("Назад");
		run(1);
		assertTrue(shows("С друзьями"));
		// Each entry is the name and six comma-separated numbers, ends with '#', and follows the
		// roster order. Вика is gone.
		assertEquals("Аня,0,0,0,0,0,0#Боря,0,0,0,0,0,0#Гена,0,0,0,0,0,0#Дима,0,0,0,0,0,0#Ева,0,0,0,0,0,0#",
				game.getPreferences(0).getString("offline_players", ""));

		// a name typed with the stored list's separators keeps the list readable
		tap("С друзьями");
		run(1);
		tap("Добавить");
		run(1);
		key('Ж');
		key(6);
		run(1);
		key(',');
		key('#');
		key(6);
		run(1);
		key('Я');
		key(5);
		run(1);
		controller.pause().stop().destroy();
		toRoster();
		// The restart reloads the roster from the preference, so six entries and the text "Ж  я"
		// show that the typed ',' and '#' did not split the stored list.
		assertEquals(6, game.mUI.mPlayersOffline.mPlayers.length);
		assertTrue(shows("Ж  я"));
	}

	String names() {
		String s = "";
		for (OfflinePlayer p : game.mUI.mPlayersOffline.mGamePlayers)
			s += (s.isEmpty() ? "" : ", ") + p.name;
		return "[" + s + "]";
	}

	@Test
	public void wrongThenRightByTwoPlayers() {
		toRoster();
		add("АНЯ");
		add("БОРЯ");
		play("Аня", "Боря");
		// Each player's name is the label of their answer button.
		assertEquals("Аня", gr().mDoAnswer.aText.mString);
		assertEquals("Боря", gr().mDoAnswer2.aText.mString);
		choose(cell("Столица Японии"));
		waitFor(() -> onScreen(gr().mDoAnswer2) && gr().mDoAnswer2.alphaBlink == 1, 20);
		assertTrue(onScreen(gr().mDoAnswer) && onScreen(gr().mDoSkip));
		tap(gr().mDoAnswer);
		closeHint();
		assertTrue(dialogTitle().contains("Аня"));
		type("Киото");
		// the other player answers on the running clock
		waitFor(() -> onScreen(gr().mDoAnswer2) && GameRoundScreen.mScores[0].getParent() == null, 20);
		tap(gr().mDoAnswer2);
		assertTrue(dialogTitle().contains("Боря"));
		type("Токио");
		nextQuestion();
		// Аня's wrong "Киото" costs 200 and Боря's "Токио" earns 200. Answering right hands Боря
		// the turn, and the roster holds the same scores.
		assertEquals(-200, score(0));
		assertEquals(200, score(1));
		assertEquals(1, gr().mTurnPlayer);
		assertEquals(-200, game.mUI.mPlayersOffline.mPlayers[0].score);
		assertEquals(200, game.mUI.mPlayersOffline.mPlayers[1].score);
	}

	@Test
	public void auctionBetsByTapingTables() {
		toRoster();
		add("АНЯ");
		add("БОРЯ");
		add("ВИКА");
		play("Аня", "Боря", "Вика");
		SButton auction = cell(q -> q.isAuction);
		choose(auction);
		waitFor(() -> shows(game.getString(R.string.bet_click_player)), 30);
		// Аня may bid the nominal and accepts it. Боря may only pass (skip_only). Вика's dialog is
		// accepted, which leaves Аня's bet at the cell's price and marks the other two as
		// answered.
		tap(GameRoundScreen.mScores[0]);
		assertEquals(game.getString(R.string.enter_nominal), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		run(1);
		tap(GameRoundScreen.mScores[1]);
		assertEquals(game.getString(R.string.skip_only), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		run(1);
		tap(GameRoundScreen.mScores[2]);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> onScreen(gr().mDoAnswer) && gr().mDoAnswer.alphaBlink == 1, 30);
		assertEquals(auction.q.mPos * 100, GameRoundScreen.mBets[0]);
		assertTrue(gr().mAnswered[1] && gr().mAnswered[2]);
	}

	@Test
	public void wholeGameStoresScoresWinsAndLosses() {
		toRoster();
		add("АНЯ");
		add("БОРЯ");
		play("Аня", "Боря");
		for (int i = 0; i < 4000 && !(gr().bTextQuestion != null && gr().bTextQuestion.id == -9); i++)
			userStep(true);
		assertEquals(4, gr().mRoundNumber);
		// With equal scores, player 1 counts as the winner here.
		int winner = score(0) > score(1) ? 0 : 1;
		assertTrue(shows(game.getString(R.string.won) + GameRoundScreen.mScores[winner].name));
		OfflinePlayer[] roster = game.mUI.mPlayersOffline.mPlayers;
		for (OfflinePlayer p : roster) {
			// The roster order need not match the seats, so each roster entry is matched to its
			// seat by name.
			int i = p.name.equals(GameRoundScreen.mScores[0].name) ? 0 : 1;
			assertEquals(score(i), p.score);
			assertEquals(i == winner ? 1 : 0, p.wins);
			assertEquals(i == winner ? 0 : 1, p.loses);
			assertEquals(1, p.games);
		}
		// The stored entry reads name, 0, score, and then the other numbers.
		assertTrue(game.getPreferences(0).getString("offline_players", "").contains(roster[0].name + ",0," + roster[0].score + ","));
	}

	@Test
	public void finalClockRunsOutForEveryFinalist() {
		toRoster();
		add("АНЯ");
		add("БОРЯ");
		play("Аня", "Боря");
		toFinalQuestion();
		int[] before = { score(0), score(1) };
		run(270);
		assertEquals(-9, gr().bTextQuestion.id);
		for (int i = 0; i < 2; i++)
			assertEquals(before[i] - (gr().mPlayFinal[i] ? 1 : 0), score(i));
	}

	@Test
	public void catInABagRunsOutOnItsPlayerOnly() {
		toRoster();
		add("АНЯ");
		add("БОРЯ");
		play("Аня", "Боря");
		// Аня first wins 200 on "Столица Японии", which gives her a known score before the cat.
		choose(cell("Столица Японии"));
		pressAnswer();
		type("Токио");
		nextQuestion();
		SButton cat = cell(q -> q.isCatBag);
		choose(cat);
		waitFor(() -> shows(game.getString(R.string.give_question)), 30);
		tap(GameRoundScreen.mScores[1]);
		waitFor(() -> gr().mCatSelectMenu != null && onScreen(gr().mCatSelectMenu), 30);
		tap(gr().mCatSelectMenu.getSButton(0));
		// Боря does not answer: only he pays the cat's price
		nextQuestion();
		assertEquals(200, score(0));
		// Only Боря pays the cat's price: mPos 3 would give −300.
		assertEquals(-cat.q.mPos * 100, score(1));
	}

	@Test
	public void aWrongLastAnswerOfRoundThreeLeadsToTheFinal() {
		toRoster();
		add("АНЯ");
		add("БОРЯ");
		play("Аня", "Боря");
		SButton last = null;
		// last stays set only when exactly one cell is left in round 3 and the board is idle, with
		// no dialog and no question text on screen.
		for (int i = 0; i < 4000 && last == null; i++) {
			userStep(true);
			int left = 0;
			for (SButton c : gr().mStrings)
				if (c.q != null && c.q.show && c.isVisible()) {
					left++;
					last = c;
				}
			if (!(gr().mRoundNumber == 3 && left == 1 && gr().mStage == -1 && dialog() == null && !onScreen(gr().bTextQuestion)))
				last = null;
		}
		// Боря, with no points, answers the round's last question, wrong
		GameRoundScreen.mScores[1].addScore(-score(1));
		SButton lastCell = last;
		// The tap is repeated every tenth of a second until a question is selected, since the
		// board may not take the first tap.
		waitFor(() -> {
			choose(lastCell);
			return gr().mSelQuestion != null;
		}, 10);
		waitFor(() -> onScreen(gr().mDoAnswer2) && gr().mDoAnswer2.alphaBlink == 1, 30);
		tap(gr().mDoAnswer2);
		closeHint();
		type("абракадабра");
		nextQuestion();
		assertTrue(score(0) > 0 && score(1) <= 0);
		waitFor(() -> gr().mRoundNumber == 4 && gr().mStage == 21, 30);
		// Боря ends round 3 with no positive score and Аня with some, and only Аня plays the
		// final.
		assertTrue(gr().mPlayFinal[0] && !gr().mPlayFinal[1]);
	}
}
