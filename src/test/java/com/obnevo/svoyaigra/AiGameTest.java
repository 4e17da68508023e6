/*
 * Plays games against the computer, plus one single-player game, as a user would, through
 * GameTest's taps, dialogs and userStep. Each check reads the static state of GameRoundScreen:
 * scores from mScores, bets from mBets, and the round, stage and shown text of the round screen.
 * Cells are found by the opening words of their question, so those questions must be on the board
 * the local GameServer hands out.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class AiGameTest extends GameTest {

	@Test
	public void wholeGameFromPlayerSetupToWinner() {
		startToMenu();
		tap("Игра");
		run(1);
		tap("Против компьютера");
		run(1);
		assertTrue(shows("Нажмите, чтобы ввести имя"));
		tap("Готово");
		// Stage -1 is where the board waits for a question to be chosen.
		waitFor(() -> gr() != null && gr().mStage == -1, 30);
		boolean[] rounds = new boolean[5];
		int beforeFinal = 0;
		// The loop stops when bTextQuestion has id -9, the results of the final. The 4000-step
		// limit keeps a stuck game from looping forever.
		for (int i = 0; i < 4000 && !(gr().bTextQuestion != null && gr().bTextQuestion.id == -9); i++) {
			// This runs before rounds[4] is set below, so beforeFinal holds the user's score from
			// the first step of round 4 only.
			if (!rounds[4] && gr().mRoundNumber == 4)
				beforeFinal = score(gr().mThisPlayer);
			rounds[gr().mRoundNumber] = true;
			userStep(true);
		}
		assertTrue(rounds[2] && rounds[3] && rounds[4]);
		// the final's bet, 1, is won with the right answer
		assertEquals(1, GameRoundScreen.mBets[gr().mThisPlayer]);
		assertEquals(beforeFinal + 1, score(gr().mThisPlayer));
		// The winner depends on how the computer plays, so either the win or the loss text is
		// accepted.
		assertTrue(shows(game.getString(R.string.gratz).trim()) || shows(game.getString(R.string.lose).trim()));
		// Tapping the results text closes the round screen, so gr() turns null and the screen
		// showing "Факт" follows.
		tap(gr().bTextQuestion.aText.mString);
		run(1);
		assertTrue(gr() == null && shows("Факт"));
	}

	@Test
	public void finalClockRunsOutWithoutAnAnswer() {
		startToMenu();
		newGame("Против компьютера");
		toFinalQuestion();
		int me = gr().mThisPlayer, before = score(me), dialogs = ShadowDialog.getShownDialogs().size();
		// No userStep runs here, so only the game's own clock moves for 150 seconds.
		run(150);
		// no answer: the bet is lost once, no bet is asked again, and the results follow
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(before - 1, score(me));
		assertEquals(-9, gr().bTextQuestion.id);
	}

	@Test
	public void computerFinalistsAnswerByTheirOwnRank() {
		startToMenu();
		newGame("Против компьютера");
		int me = gr().mThisPlayer;
		for (int i = 0; i < 4000 && gr().mRoundNumber < 4; i++)
			userStep(true);
		// the computer players reach the final, sure of the answer; the user is not
		String results = "";
		for (int i = 0; i < GameRoundScreen.mScores.length; i++) {
			// Each computer player gets ai_rank 2 and exactly 1000 points: one at 300 gets 1000 −
			// 300 = 700 added. The user keeps their score and gets rank 0.
			GameRoundScreen.mScores[i].ai_rank = i == me ? 0 : 2;
			GameRoundScreen.mScores[i].addScore(i == me ? 0 : 1000 - score(i));
		}
		for (int i = 0; i < 1000 && !(gr().bTextQuestion != null && gr().bTextQuestion.id == -9); i++) {
			userStep(true);
			// Stage 28 with id -1 shows a finalist's verdict. A text is appended only if it is not
			// already the tail, so a verdict that stays on screen over several steps is counted
			// once.
			if (gr().mStage == 28 && gr().bTextQuestion.id == -1 && !results.endsWith(gr().bTextQuestion.aText.mString))
				results += gr().bTextQuestion.aText.mString;
		}
		for (int i = 0; i < GameRoundScreen.mScores.length; i++)
			if (gr().mPlayFinal[i] && i != me)
				assertTrue(results, results.contains(GameRoundScreen.mScores[i].name + game.getString(R.string.this_is_correct_answer)));
	}

	@Test
	public void rightWrongAndDisputedAnswers() {
		startToMenu();
		newGame("Против компьютера");
		int me = gr().mThisPlayer, total = 0;
		String[] questions = { "В каком году человек впервые", "Самая большая планета", "Естественный спутник", "Ближайшая к Солнцу", "Первый человек в космосе" };
		for (String q : questions) {
			SButton c = cell(q);
			assertTrue(!c.q.isAuction && !c.q.isCatBag);
			// The price is the row position times 100, so mPos 3 is worth 300.
			int price = c.q.mPos * 100;
			choose(c);
			pressAnswer();
			assertTrue(dialogTitle().startsWith(game.getString(R.string.your_answer)));
			type(rightAnswer());
			nextQuestion();
			total += price;
			assertEquals(total, score(me));
		}
		// a wrong guess ("wg-") is no accepted answer; from 1000 points the dispute is offered
		SButton paris = cell("Столица Франции");
		choose(paris);
		pressAnswer();
		type("Лион");
		waitFor(() -> onScreen(gr().mNotAgree), 60);
		assertEquals(total - 100, score(me));
		run(1);
		tap(gr().mNotAgree);
		assertEquals(total, score(me));
		assertEquals(game.getString(R.string.sent_correct), dialogText());
		assertTrue(server.disputed.get(0).startsWith("Лион#" + paris.q.mId + "#"));
	}

	@Test
	public void keyboardAnswerAsksToRefine() {
		startToMenu();
		// The preference is written first and the activity is then destroyed, so the next start
		// runs with the on-screen keyboard on.
		game.getPreferences(0).edit().putBoolean("inkeyboard", true).commit();
		controller.pause().stop().destroy();
		startToMenu();
		newGame("Против компьютера");
		choose(cell("Первый человек в космосе"));
		pressAnswer();
		assertTrue(onScreen(game.mUI.mKeyboard));
		for (char c : "ЮРИЙ".toCharArray())
			key(c);
		key(5);
		run(1);
		assertTrue(shows(game.getString(R.string.refine)));
		// After the refine prompt, a SPACE and the surname are added to the first name already
		// typed.
		key(7);
		for (char c : "ГАГАРИН".toCharArray())
			key(c);
		key(5);
		nextQuestion();
		assertEquals(100, score(gr().mThisPlayer));
	}

	@Test
	public void auctionAndCatInABag() {
		startToMenu();
		newGame("Против компьютера");
		int me = gr().mThisPlayer;
		// Both cells are taken before either is played, since choosing one may change the board.
		SButton auction = cell(q -> q.isAuction), cat = cell(q -> q.isCatBag);
		choose(auction);
		waitFor(() -> gr().bTextQuestion != null && gr().bTextQuestion.id == -14 && onScreen(gr().bTextQuestion), 30);
		tap(game.getString(R.string.bet_click));
		assertEquals(game.getString(R.string.enter_nominal), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		// the computer players, with no points, must pass; the question is played at its price
		waitFor(() -> onScreen(gr().mDoAnswer) && gr().mDoAnswer.alphaBlink == 1, 30);
		// Seats 0 and 2 hold -1, the pass mark, in mBets.
		assertEquals(-1, GameRoundScreen.mBets[0]);
		assertEquals(-1, GameRoundScreen.mBets[2]);
		int price = auction.q.mPos * 100;
		pressAnswer();
		type(rightAnswer());
		nextQuestion();
		assertEquals(price, score(me));

		choose(cat);
		waitFor(() -> onScreen(gr().bTextQuestion) && gr().bTextQuestion.aText.mString.equals(game.getString(R.string.give_question)), 30);
		tap(GameRoundScreen.mScores[0]);
		// && binds tighter than ||, so this reads as (player 0's turn and stage 6) or stage 7.
		waitFor(() -> gr().mTurnPlayer == 0 && gr().mStage == 6 || gr().mStage == 7, 30);
		// Handing on the cat marks the user and seat 2 as answered, so only seat 0 may answer.
		assertTrue(gr().mAnswered[me] && gr().mAnswered[2] && !gr().mAnswered[0]);
		nextQuestion();
		assertEquals(price, score(me));
		assertTrue(score(0) != 0);
	}

	@Test
	public void singleGameHasOnePlayerAndNoAuctionsOrCats() {
		startToMenu();
		newGame("Одиночная игра");
		assertEquals(1, GameRoundScreen.mScores.length);
		for (SButton b : gr().mStrings)
			assertTrue(b.q == null || !b.q.isAuction && !b.q.isCatBag);
		choose(cell("Столица Японии"));
		waitFor(() -> onScreen(gr().mDoAnswer) && gr().mDoAnswer.alphaBlink == 1, 20);
		assertTrue(onScreen(gr().mDoSkip));
		pressAnswer();
		// The lowercase "токио" is accepted. It is worth 200 on this board.
		type("токио");
		nextQuestion();
		assertEquals(200, score(0));
	}

	@Test
	public void noAnswerCostsThePrice() {
		startToMenu();
		newGame("Против компьютера");
		choose(cell("Столица Японии"));
		pressAnswer();
		// The negative button hands null to the listener, which counts as no answer and costs the
		// full price of 200.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-200, score(gr().mThisPlayer));
	}
}
