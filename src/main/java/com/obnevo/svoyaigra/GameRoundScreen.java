/*
 * Runs one round of a board quiz game as a state machine driven by frames: rounds 1 to 3 use a
 * grid of six subjects by five priced questions, and round 4 is a final played with bets. step()
 * runs every frame and switches on mStage. Taps reach itemPressed, and typed text reaches
 * enterTextDone or a dialog callback; these only set mStage, speed and the per-player arrays that
 * the next step() reads, and -1 means idle until such input arrives. Question data live in the
 * static subjects_store and final_store strings, which are downloaded, read from a local cache,
 * restored from preferences or fetched from the game server. The static mScores tables carry
 * scores from one round's screen instance to the next. Answers are graded by isAnswerCorrect
 * through a fuzzy token comparison, and in online games the stages from 100 up poll and post
 * shared state through DBUtil instead of deciding locally.
 */
package com.obnevo.svoyaigra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.angle.AngleObject;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSound;
import com.angle.AngleSpriteLayout;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Board and final screen of one round; as IPressButton it gets taps on board cells, buzzers and
 * the text panel, and as ITextEntered it gets the local player's typed answer.
 */
public class GameRoundScreen extends ScreenObject implements IPressButton, ITextEntered {

	/**
	 * One shared generator, seeded from the clock, used by the static text pickers and by every
	 * computer decision (buzzing, bidding, picking cells and final subjects).
	 */
	public static Random random = new Random(System.currentTimeMillis());

	/**
	 * Seconds on the final's answer clock; stage 26 doubles it for offline hot-seat games, giving
	 * 240.
	 */
	private final int OFFLINE_TIME = 120;

	/**
	 * Rounds 1 to 3 are board rounds and 4 is the final. A cell is worth mPos * mRoundNumber *
	 * 100, so column 3 in round 2 is worth 600.
	 */
	int mRoundNumber= 0;

	/**
	 * random.nextDouble() must exceed this for a computer player to buzz in stage 8, so lower
	 * values mean earlier buzzing; stage 7 resets it and stage 8 lowers it every second.
	 */
	private double mAiChance = 1;

	/**
	 * Static so the next round's instance reuses the same data. Each entry is one subject line
	 * with tab-separated fields: first "id~name", then questions as "id~text" followed by
	 * '#'-separated "x~answer" parts. Rounds use rows (round-1)*6 to +5, cat-bag subjects use rows
	 * 18 and up, and the final uses final_store rows 0 to 6.
	 */
	public static String[] subjects_store, final_store;
	/**
	 * Kept across rounds because it is static; the constructor rebuilds it only in round 1 or when
	 * it is still null.
	 */
	public static ScoreTable[] mScores;

	SvoyaIgraUI mParentUI;

	/**
	 * When true, showAd schedules no ad.
	 */
	public boolean isAdClicked = false;

	/**
	 * Source rectangles in the data texture handed to G.draw: bg is stretched over highlighted
	 * cells and menu rows, and watch is the clock face drawn at the top left while watchTime is
	 * not -1.
	 */
	int[] bg = { 2, 435, 8, -8 };
	int[] watch = { 513, 476, 108, -120 };

	/**
	 * Current state of step(); -1 means idle, waiting for a tap or a dialog callback to set the
	 * next stage.
	 */
	public int mStage = 0;

	/**
	 * Per-seat bets for auctions and the final: 0 means no bet yet, -1 means the seat passed, and
	 * a positive value is the amount.
	 */
	public static int mBets[];
	/**
	 * Two subjects per board round that are not on the board; a cat-bag question takes the next
	 * one by mCurrentCatRound.
	 */
	ArrayList<Subject> mCatsSubjects = new ArrayList<Subject>();
	int mCurrentCatRound = 0;
	/**
	 * The board cell being played and its row header; draw() blinks both, and the text panel
	 * prefixes the header's text to the question.
	 */
	SButton mSelQuestion = null;
	SButton mSelSubject = null;
	/**
	 * Buzzers: offline games get one per seat with ids -11, -12 and -13, other games only this one
	 * with id -3.
	 */
	SButton mDoAnswer = null;
	SButton mDoAnswer2 = null;
	SButton mDoAnswer3 = null;
	/**
	 * Id -15; a tap zeroes watchTime so stage 8 times out on the next frame.
	 */
	SButton mDoSkip = null;
	/**
	 * Id -5; lets the local player report a marked-wrong answer, and itemPressed refunds the
	 * deduction offline.
	 */
	SButton mNotAgree = null;
	SButton mPause = null;
	
	/**
	 * Menu of final subjects to strike out, and the two-price menu a human picks from when handed
	 * a cat bag.
	 */
	Menu mFinalChoose = null;
	Menu mCatSelectMenu = null;
	/**
	 * Offline final answers per seat, filled by enterTextDone and shown one by one in stage 28.
	 */
	String mAnswers[];

	/**
	 * mAnswerPlayer is the seat answering now (-1 for none); mTurnPlayer is the seat that picks
	 * the next cell, and takes the turn after a right answer.
	 */
	int mAnswerPlayer = -1, mTurnPlayer = 0;
	/**
	 * Index of the local seat; offline games switch it to whichever seat pressed its buzzer or is
	 * choosing, so every per-player prompt uses it.
	 */
	int mThisPlayer = 0;
	/**
	 * watchTime is the countdown in seconds, with -1 hiding the clock; stopWatchTime keeps the
	 * time left when someone buzzes, so showCorrectAnswer can resume the clock for the others.
	 */
	float watchTime = -1, stopWatchTime = -1;
	int mFinalistCount = 0;

	/**
	 * Set in stage 20 to true for seats whose score is above zero; only those seats bet, answer
	 * and can win the final.
	 */
	boolean mPlayFinal[];

	/**
	 * Toggled 0/1 in stage 5 every 0.15 s; draw() paints the highlight when 1 and sets the label
	 * colour to 1 - value. Ten toggles take about 1.5 s.
	 */
	float mBlinkSelected = 0;
	int mBlinked = 0;

	/**
	 * mSubjects are the six board rows; mFinalSubjects are the seven final candidates, of which
	 * six are struck out.
	 */
	ArrayList<Subject> mSubjects = new ArrayList<Subject>(), mFinalSubjects = new ArrayList<Subject>();
	/**
	 * Every board button in row order: a subject header has q == null and id = subject id, and a
	 * question cell has q set and id = question id.
	 */
	ArrayList<SButton> mStrings = new ArrayList<SButton>();

	/**
	 * Seat whose turn it is to strike a final subject; removeFinalSubject moves it to the next
	 * finalist.
	 */
	private int mFinalChooser = 0;
	/**
	 * Frame count between random highlights while a computer player picks a final subject.
	 */
	private int subject_blink = 0;
	/**
	 * Shared timer and step value: scale step in stages 1 and 3, frame counter in stage 2, seconds
	 * left in the timed stages, and -99 in stage 9 marking that the verdict panel has started to
	 * leave.
	 */
	private float speed = 0;
	/**
	 * Full length of the current countdown; stages 8 and 24 map watchTime to the clock hand's
	 * angle with it.
	 */
	private float waitTime = 10;
	G.GameType mType;
	/**
	 * Last text the local player typed; when it is non-empty, the dispute button can appear and
	 * the dispute can be sent.
	 */
	private String mPlayerLastAnswer = "";
	/**
	 * Answers given to the current question; once it reaches the seat count, showCorrectAnswer
	 * reveals the answer instead of reopening the question.
	 */
	int mAnsweredNum;

	/**
	 * Question id mapped to the local player's wrong text; a later wrong answer to the same id
	 * overwrites the earlier one, and resetSet posts the map when the round ends.
	 */
	private HashMap<Integer, String> mWrongAnswers = new HashMap<Integer, String>();

	/**
	 * Cells finished this round; it starts at -1 because the first resetSet call, which only shows
	 * the board, raises it to 0, and the round ends at 30 (6 rows by 5 columns).
	 */
	int roundsDone = -1;

	SButton bRound;
	/**
	 * One large panel reused for the question, the revealed answer, bet prompts and results; its
	 * id decides what a tap on it does in itemPressed.
	 */
	SButton bTextQuestion;
	/**
	 * Restore a saved game from preferences; the constructor forces it off for online games.
	 */
	boolean doLoad = false;

	boolean isOnlineGame = false;
	
	/**
	 * Phrase pools for the computer's wrong answers, loaded once by initAnswers.
	 */
	public static String[] no_answers;
	public static String[] yes_answers;
	public static String[] she_names;
	public static String[] he_names;
	public static String[] bird_names;
	public static String[] band_names;
	public static String[] how_much;
	public static String[] where;
	public static String[] when;

	/**
	 * Builds sounds, buttons, the pause menu and the score tables, sizes the per-seat arrays from
	 * the game type, and leaves mStage at 0 (round intro) or at 100 for online games, which first
	 * join a server game.
	 */
	public GameRoundScreen(int num, SvoyaIgraUI si, G.GameType type, boolean load, ArrayList<OfflinePlayer> oparr) {
		Game.adMoveUp(false);
		mRoundNumber = num;
		mParentUI = si;
		mType = type;
		doLoad = mType == G.GameType.Online ? false : load;
		isOnlineGame = mType == G.GameType.Online;
		initAnswers();

		// isConnectionOnline decides in stage 2 whether question data are downloaded before
		// falling back to the cache.
		isWiFiConnected = DBUtil.isWiFiConnected(Game.Instance);
		isConnectionOnline = Game.Instance.isOnline();

		float sx = AngleSurfaceView.rScaleX, sy = AngleSurfaceView.rScaleY;
		width = 740;
		height = 540;

		if (mRoundNumber == 4) {
			bRound = new SButton(1, -1, Game.r.getString(R.string.final_round), null, false, 40);
		} else {
			String roundTitle = num + Game.r.getString(R.string.round);
			bRound = new SButton(1, -1, roundTitle, null, false, 40);
		}
		bAuction = new SButton(7, -1, null, null, false, 20);
		bCat = new SButton(8, -1, null, null, false, 20);

		sndRound = new AngleSound(Game.Instance, R.raw.round);
		addObject(sndRound);
		sndTime = new AngleSound(Game.Instance, R.raw.time_over);
		addObject(sndTime);
		sndApplaud = new AngleSound(Game.Instance, R.raw.applaud);
		addObject(sndApplaud);
		sndWrong = new AngleSound(Game.Instance, R.raw.buzzer);
		addObject(sndWrong);
		sndAuction = new AngleSound(Game.Instance, R.raw.auction);
		addObject(sndAuction);
		sndCat = new AngleSound(Game.Instance, R.raw.cat);
		addObject(sndCat);

		// The second SButton argument is the id itemPressed dispatches on.
		mDoSkip = new SButton(9, -15, null, this, true, 10);

		// Separate buzzer ids per seat let itemPressed know which offline player pressed.
		if (mType == G.GameType.Offline) {
			mDoAnswer = new SButton(2, -11, null, this, true, 10);
			mDoAnswer2 = new SButton(4, -12, null, this, true, 10);
			mDoAnswer3 = new SButton(5, -13, null, this, true, 10);
		} else {
			mDoAnswer = new SButton(2, -3, null, this, true, 10);
		}
		mNotAgree = new SButton(3, -5, null, this, true, 10);
		mPause = new SButton(6, -10, null, this, false, 10);
		// Pinned to the bottom-right corner; the vertical margin also uses the horizontal scale.
		mPause.x = AngleSurfaceView.roWidth - mPause.getWidth() - 2 * AngleSurfaceView.rScaleX;
		mPause.y = AngleSurfaceView.roHeight - mPause.getHeight() - 2 * AngleSurfaceView.rScaleX;
		mPause.alphaMod = 0.6f;

		String[] pauseTexts = new String[] { Game.r.getString(R.string.mcontinue),
				Game.r.getString(R.string.sound) + (G.muted ? Game.r.getString(R.string.off) : Game.r.getString(R.string.on)), Game.r.getString(R.string.main_menu), "",
				Game.r.getString(R.string.exit) };
		// Maps menu rows to listener ids; the blank fourth row gets -1, which the switch ignores.
		int[] pauseIds = new int[] { 0, 3, 1, -1, 2 };
		IPressButton pauseListener = new IPressButton() {

			@Override
			public void itemPressed(int id, SButton s) {
				switch (id) {
				case 0:
					mPauseMenu.hide();
					break;
				case 1:
					mPauseMenu.hide();
					// The state is saved before stopGame so the round can later be restored with
					// load set.
					mParentUI.saveState();
					mParentUI.stopGame();
					break;
				case 2:
					Game.Instance.finish();
					break;
				case 3:
					mParentUI.mute(!G.muted);
					// Row 1 is relabelled after muting so the menu shows the new on/off state.
					mPauseMenu.getSButton(1).setText(
							Game.r.getString(R.string.sound) + (G.muted ? Game.r.getString(R.string.off) : Game.r.getString(R.string.on)));
					break;
				}

			}
		};

		mPauseMenu = new Menu(pauseTexts, pauseIds, pauseListener, si, true, 0);

		// Online and computer games always have three seats with the local player in seat 1, who
		// picks first; offline games take the count from oparr (three if null) and drop the
		// buzzers of missing seats.
		int nump = 1;
		switch (mType) {
		case Online:
		case AI:
			nump = 3;
			mThisPlayer = 1;
			mTurnPlayer = mThisPlayer;
			break;
		case Offline:
			if (oparr != null) {
				nump = oparr.size();
			} else {
				nump = 3;
			}
			mThisPlayer = 0;
			mTurnPlayer = 0;
			if (nump < 3) {
				mDoAnswer3 = null;
			}
			if (nump < 2) {
				mDoAnswer2 = null;
			}
			break;
		}
		// Every per-seat array is sized to the seat count here; enterNamePlayer reallocates them
		// when it shrinks the table list.
		mBets = new int[nump];
		mAnswered = new boolean[nump];
		mPlayFinal = new boolean[nump];

		SharedPreferences p = Game.Instance.getPreferences(Activity.MODE_PRIVATE);
		pname = p.getString("player_name", Game.r.getString(R.string.you));
		portrait = p.getInt("player_portrait", 0);

		// Tables persist between rounds, so they are rebuilt only at the start of a game; on a
		// restored game each seat's name, portrait and score are read from preference keys
		// suffixed with the seat index.
		if (mScores == null || mRoundNumber == 1) {
			ScoreTable.mFreePortraits = null;
			mScores = new ScoreTable[nump];

			for (int i = 0; i < mScores.length; i++) {
				if (mType == G.GameType.Offline && oparr != null) {
					mScores[i] = new ScoreTable(i, 10, oparr.get(i).name);
				} else if ((mThisPlayer == i) || isOnlineGame) {
					mScores[i] = new ScoreTable(i, 10, pname);
					mScores[i].portrait = portrait;
				} else {
					mScores[i] = new ScoreTable(i, 10, null);
				}
				if (doLoad) {
					mScores[i].name = p.getString("player_name_" + i, null);
					mScores[i].aName.set(mScores[i].name);
					mScores[i].portrait = p.getInt("player_portrait_" + i, 0);
					mScores[i].setScore(p.getInt("player_score_" + i, 0));
				}
			}
		}

		// Offline buzzers show their player's name underneath, so each seat finds its own button.
		if (mType == G.GameType.Offline && oparr != null) {
			mDoAnswer.aText = new AngleString(Game.smallFont, mScores[0].name, 0, 0, 1);
			mDoAnswer.noTextScale = true;
			mDoAnswer.vAlign = 2;

			if (mDoAnswer2 != null) {
				mDoAnswer2.aText = new AngleString(Game.smallFont, mScores[1].name, 0, 0, 1);
				mDoAnswer2.noTextScale = true;
				mDoAnswer2.vAlign = 2;
			}
			if (mDoAnswer3 != null) {
				mDoAnswer3.aText = new AngleString(Game.smallFont, mScores[2].name, 0, 0, 1);
				mDoAnswer3.noTextScale = true;
				mDoAnswer3.vAlign = 2;
			}

			mStage = 0;
		}

		// In rounds 2 and 3 the seat with the lowest score picks first; strict '<' keeps the
		// current turn seat on ties. Example: scores 500, 200, 200 with turn seat 0 give seat 1.
		if (mRoundNumber > 1 && mRoundNumber < 4) {
			int minScore = mScores[mTurnPlayer].score();
			int minPlayerId = mTurnPlayer;
			for (int i = 0; i < mScores.length; i++) {
				if (mScores[i].score() < minScore) {
					minScore = mScores[i].score();
					minPlayerId = i;
				}
			}
			mTurnPlayer = minPlayerId;
		}

		// Clock hand sprite cut from R.drawable.data; rotation 180 is the full-time position used
		// by stage 8's formula.
		mWatchArrow = new AngleRotatingSprite((int) (73 * sx), (int) (87 * sx), new AngleSpriteLayout(Game.mGLSurfaceView, (int) (78 * sx), (int) (78 * sx),
				R.drawable.data, 81, 593, 78, 78));
		mWatchArrow.mRotation = 180;

		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 5; x++) {
				mRipples[x][y] = 0;
			}
		}
		// The pause button lives on the parent UI rather than on this screen.
		mParentUI.addObject(mPause);
		mParentUI.modal = mPause;
		
		// Online games begin by joining a server game in onlineProcess instead of playing the
		// intro.
		if(isOnlineGame){
			mStage = 100;
		}

	}

	/**
	 * Loads the phrase pools only on the first call, using no_answers as the marker that they are
	 * already loaded.
	 */
	private static void initAnswers() {
		if (no_answers == null) {
			no_answers = Game.r.getStringArray(R.array.no_answers);
			yes_answers = Game.r.getStringArray(R.array.yes_answers);
			she_names = Game.r.getStringArray(R.array.she_names);
			he_names = Game.r.getStringArray(R.array.he_names);
			bird_names = Game.r.getStringArray(R.array.bird_names);
			band_names = Game.r.getStringArray(R.array.band_names);
			how_much = Game.r.getStringArray(R.array.how_much);
			where = Game.r.getStringArray(R.array.where);
			when = Game.r.getStringArray(R.array.when);
		}
	}

	/**
	 * nextDouble() is in [0,1), so the index is always 0 to length-1; an empty array would throw.
	 */
	public static String getRandomText(String[] source) {
		return source[(int) (random.nextDouble() * source.length)];
	}

	/**
	 * Picks a plausible-sounding wrong answer matching the question's wording; callers pass the
	 * question text, despite the parameter name.
	 */
	public static String getRandomTextQuestion(String answer) {
		String[] source = yes_answers;

		// Checked in this order: a how-much question gets how_much, then the two where phrases,
		// then when; anything else gets yes_answers.
		if (answer.contains(Game.r.getString(R.string.q_howmuch))) {
			source = how_much;
		} else if (answer.contains(Game.r.getString(R.string.q_where1)) || answer.contains(Game.r.getString(R.string.q_where2))) {
			source = where;
		} else if (answer.contains(Game.r.getString(R.string.q_when))) {
			source = when;
		}

		return source[(int) (random.nextDouble() * source.length)];
	}

	/**
	 * Asks for seat n's name. A blank entry ends the list at n seats, so blank at n = 2 leaves two
	 * players; a name at seat 0 or 1 leads straight to the prompt for seat 2, and a name at seat 2
	 * starts the intro.
	 */
	private void enterNamePlayer(String num, final int n) {
		Game.Instance.showInputNameDialog(String.format(Game.r.getString(R.string.enter_num_name), num), Game.r.getString(R.string.enter_name_cap), new ITextEntered() {

			@Override
			public void enterTextDone(String text) {
				// Copies the first n tables into a shorter array and reallocates the per-seat
				// arrays so every seat loop uses the new count.
				if (text == null || text.trim().length() <= 0) {
					ScoreTable[] s = new ScoreTable[n];
					for (int i = 0; i < n; i++) {
						s[i] = mScores[i];
					}
					if (n == 1) {
						mDoAnswer2 = null;
						mDoAnswer3 = null;
					} else if (n == 2) {
						mDoAnswer3 = null;
					}
					mScores = s;
					mBets = new int[mScores.length];
					mAnswered = new boolean[mScores.length];
					mPlayFinal = new boolean[mScores.length];
					mStage = 0;
				} else {
					mScores[n].name = text;
					mScores[n].aName.set(mScores[n].name);
					if (n<2) {
						enterNamePlayer(Game.r.getString(R.string.name_third), 2);
						return;
					} else {
						mStage = 0;
					}
				}
				mDoAnswer.aText = new AngleString(Game.smallFont, mScores[0].name, 0, 0, 1);
				mDoAnswer.vAlign = 2;
				if (mDoAnswer2 != null) {
					mDoAnswer2.aText = new AngleString(Game.smallFont, mScores[1].name, 0, 0, 1);
					mDoAnswer2.vAlign = 2;
				}
				if (mDoAnswer3 != null) {
					mDoAnswer3.aText = new AngleString(Game.smallFont, mScores[2].name, 0, 0, 1);
					mDoAnswer3.vAlign = 2;
				}
			}
		});
	}

	/**
	 * Marks in mRipples the square ring at distance r around the selected cell (x = column 0 to 4,
	 * y = row 0 to 5), clipped to the grid. r = 0 marks only the cell; for cell (2,3), r = 1 marks
	 * its eight neighbours.
	 */
	private void processRipples(int r) {
		int qx = mSelQuestion.q.x, qy = mSelQuestion.q.y;

		// The first loop paints the left and right columns of the ring, the second loop its top
		// and bottom rows.
		for (int y = qy - r; y <= qy + r; y++) {
			if (y > -1 && y < mRipples[0].length) {
				if (qx - r > -1)
					mRipples[qx - r][y] = 1;
				if (qx + r < mRipples.length)
					mRipples[qx + r][y] = 1;
			}
		}
		for (int x = qx - r; x <= qx + r; x++) {
			if (x > -1 && x < mRipples.length) {
				if (qy - r > -1)
					mRipples[x][qy - r] = 1;
				if (qy + r < mRipples[0].length)
					mRipples[x][qy + r] = 1;
			}
		}
	}

	/**
	 * Paints highlight rectangles under the child objects, since super.draw comes last: ripple
	 * cells during auction or cat-bag reveals, the blinking selected cell and header, the lit
	 * final-menu row, and the clock face.
	 */
	@Override
	public void draw(GL10 gl) {
		// Cleared each frame; step and resetSet set it again after changing what is shown.
		doDraw = false;
		if (!isVisible()) {
			super.draw(gl);
			return;
		}

		G.bindTexture(Game.mDataTexture, gl, GL10.GL_NEAREST);

		gl.glColor4f(1f, 1f, 1f, .7f);
		float sx = AngleSurfaceView.rScaleX, sy = AngleSurfaceView.rScaleY;

		// Each marked ripple cell covers the 90-unit grid square whose origin matches the board
		// layout from stage 4 (x from 320, y from 30).
		if (mDrawRipples) {
			gl.glColor4f(1f, 1f, .7f, 1f);
			for (int y = 0; y < 6; y++) {
				for (int x = 0; x < 5; x++) {
					if (mRipples[x][y] != 0) {
						G.draw(gl, bg, x * 90 * sx + 320 * sx, (y * 90 + 30) * sx, 90 * sx, 90 * sx);
					}
				}
			}
		} else {
			// While the highlight is on, the labels turn black (colour 1 - 1); while it is off,
			// they turn white.
			if (mSelQuestion != null && mSelSubject != null) {
				if (mBlinkSelected == 1) {
					gl.glColor4f(1f, 1f, .7f, mBlinkSelected);
					G.draw(gl, bg, mSelQuestion.x, mSelQuestion.y, mSelQuestion.getWidth(), mSelQuestion.getHeight());
					gl.glColor4f(1f, 1f, 1f, mBlinkSelected);
					G.draw(gl, bg, mSelSubject.x, mSelSubject.y, mSelSubject.getWidth(), mSelSubject.getHeight());
				}
				if (mSelQuestion != null)
					mSelQuestion.aText.color(1 - mBlinkSelected, 1 - mBlinkSelected, 1 - mBlinkSelected, 1);
				if (mSelSubject != null)
					mSelSubject.aText.color(1 - mBlinkSelected, 1 - mBlinkSelected, 1 - mBlinkSelected, 1);
			} else if (mSelQuestion != null && mSelSubject == null) {
				if (mBlinkSelected == 1) {
					gl.glColor4f(1f, 1f, .7f, mBlinkSelected);
					G.draw(gl, bg, mSelQuestion.x, mSelQuestion.y, mSelQuestion.getWidth(), mSelQuestion.getHeight());
				}
				mSelQuestion.aText.color(1 - mBlinkSelected, 1 - mBlinkSelected, 1 - mBlinkSelected, 1);
			}
		}

		// lightFinalChoose is the menu row a computer player is hovering over before it strikes
		// one.
		if (lightFinalChoose >= 0 && mFinalChoose != null) {
			gl.glColor4f(1f, 1f, .7f, .5f);
			G.draw(gl, bg, mFinalChoose.mMainMenuBG.x + 5 * sx, mFinalChoose.mMainMenuBG.posTop(lightFinalChoose), mFinalChoose.mMainMenuBG.getWidth() - 10 * sx,
					mFinalChoose.mMainMenuBG.mh * sx);
		}

		// Switches the bound texture to linear filtering before the clock is scaled; it stays so
		// for the rest of the frame.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		if (watchTime != -1) {
			gl.glColor4f(1f, 1f, 1f, 1f);
			G.draw(gl, watch, 20 * sx, 20 * sy, watch[2] * sx, -watch[3] * sy);
		}

		super.draw(gl);
	}

	@Override
	public float getWidth() {
		return width * AngleSurfaceView.rScaleX;
	}

	@Override
	public float getHeight() {
		return height * AngleSurfaceView.rScaleY;
	}

	/**
	 * True while step() runs its stage logic; the cat-bag table listener also clears it.
	 */
	public boolean stepInProgress;

	/**
	 * Central tap handler, dispatching on the button id: negative ids are control buttons and
	 * panel states, and ids of 1 or more with a question are board cells.
	 */
	@Override
	public void itemPressed(int id, SButton s) {
		// Drops any tap within one second of the last accepted one: a tap at 0 s is accepted, one
		// at 0.6 s is ignored, and one at 1.2 s is accepted.
		if (System.currentTimeMillis() - mPressDelay < 1000) {
			return;
		}
		mPressDelay = System.currentTimeMillis();
		// Dispute button: sends the disputed text and question id and confirms, only if the player
		// typed something; the button is removed in either case.
		if (s.id == -5) {
			if (mPlayerLastAnswer != null && !"".equals(mPlayerLastAnswer)) {
				if (!isOnlineGame && mAnswerPlayer != -1 && mSelQuestion != null) {
					// Undoes the local player's deduction by adding the question's value back, or
					// their bet for an auction they bid on or in the final, also when another player
					// answered after them. Online, scores come from the server, so nothing is added.
					int bet = mSelQuestion.q.mPos * mRoundNumber * 100;
					if ((mSelQuestion.q.isAuction && mBets[mThisPlayer] > 0) || mRoundNumber == 4) {
						bet = mBets[mThisPlayer];
					}
					mScores[mThisPlayer].addScore(bet);
				}
				DBUtil.postAbuse(mPlayerLastAnswer, mSelQuestion.q.mId);
				Game.Instance.showDialog(101, Game.r.getString(R.string.sent_caption), Game.r.getString(R.string.sent_correct), 0);
			}
			removeObject(mNotAgree);
		} else if (s.id == -6) {
			speed = 0;
			for (int i = 0; i < mScores.length; i++) {
				mScores[i].waitSeconds = 0;
			}
		} else if (s.id == -4) {
			mAnsweredNum = 0;
			for (int i = 0; i < mAnswered.length; i++) {
				mAnswered[i] = false;
			}
			for (int i = 0; i < mBets.length; i++) {
				mBets[i] = 0;
			}
			mMaxBetPlayer = -1;
			resetSet();
		} else if ((s.q != null && s.id == -2) || s.id == -3) {
			if (mAnswered[mThisPlayer] || mType == G.GameType.Offline) {
				sndWrong.play(1, false);
				return;
			}
			doAnswer(mThisPlayer);
		} else if (s.id == -7) {
			speed = 0;
			for (int i = 0; i < mScores.length; i++) {
				mScores[i].waitSeconds = 0;
			}
		} else if (s.id == -8) {
			doAnswer(mThisPlayer);
		} else if (s.id == -9) {
			mParentUI.stopGame();
		} else if (s.id == -10) {
			if (mPauseMenu.getParent() != null) {
				mPauseMenu.hide();
			} else {
				mPauseMenu.show();
			}
		} else if (s.id == -11) {
			mThisPlayer = 0;
			if (mAnswered[mThisPlayer]) {
				sndWrong.play(1, false);
				return;
			}
			doAnswer(mThisPlayer);
		} else if (s.id == -12) {
			mThisPlayer = 1;
			if (mAnswered[mThisPlayer]) {
				sndWrong.play(1, false);
				return;
			}
			doAnswer(mThisPlayer);
		} else if (s.id == -13) {
			mThisPlayer = 2;
			if (mAnswered[mThisPlayer]) {
				sndWrong.play(1, false);
				return;
			}
			doAnswer(mThisPlayer);
		} else if (s.id == -14) {
			doAskAuctionBet(mThisPlayer);
		} else if (s.id == -15) {
			watchTime = 0;
		} else if (s.q != null && s.id >= 1) {
			if (mType == G.GameType.Offline) {
				mThisPlayer = mTurnPlayer;
			}
			if (mTurnPlayer == mThisPlayer) {
				selectQuestion(s);
			} else {
				sndWrong.play(1, false);
			}
		}
	}

	/**
	 * Picks a cell by question id for the online flow; it forces mStage to -1 first, because the
	 * SButton overload ignores calls unless the screen is idle.
	 */
	private void selectQuestion(int s) {
		mSelQuestion = null;
		for (SButton sb : mStrings) {
			if (sb.q != null && sb.id == s) {
				mSelQuestion = sb;
				break;
			}
		}
		if (mSelQuestion != null) {
			mStage = -1;
			selectQuestion(mSelQuestion);
		}
	}

	/**
	 * Starts playing a cell: blink in stage 5, hide every button except this cell and its header,
	 * and, with more than one seat, send auction and cat-bag cells through the ripple stages from
	 * 15.
	 */
	private void selectQuestion(SButton s) {
		// Ignored while the screen is closing or while another stage runs, so a second tap during
		// an animation does nothing.
		if (releasing || mStage != -1) {
			return;
		}
		mSelQuestion = s;
		speed = 0;
		mStage = 5;
		mBlinked = 0;

		// Online, the seat that chose reports its pick so the other devices can follow it.
		if (isOnlineGame) {
			hideMessage();
			if (mAnswerPlayer == mThisPlayer) {
				DBUtil
						.postLocation(
								new String[] { "o", "k" },
								new String[] {
										"i",
										DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.QuestionSelected.id,
												mSelQuestion.q.mId }) });
			}
		}

		// The header is the button without a question whose id equals the cell's subject id.
		for (SButton sb : mStrings) {
			if (sb.q == null && sb.id == s.q.mSubjectId) {
				mSelSubject = sb;
			}
			sb.setVisible((sb.q != null && s.q.mId == sb.q.mId) || (sb.q == null && sb.id == s.q.mSubjectId));

		}

		// Special cells need opponents; a solo game plays them as ordinary questions.
		if (mScores.length > 1 && (mSelQuestion.q.isAuction || mSelQuestion.q.isCatBag)) {
			mStage = 15;
			if (mSelQuestion.q.isAuction) {
				sndAuction.play(1);
			} else if (mSelQuestion.q.isCatBag) {
				sndCat.play(1);
			}
		}

	}

	/**
	 * Returns to the board after a question: clears answer data, hides the panels, counts the
	 * finished cell, ends the round after 30, or shows who picks next and, for a computer turn,
	 * starts its picking in stage 11.
	 */
	private void resetSet() {
		mAnswerTime = 0;
		mPlayerLastAnswer = "";
		mLastAnswerCorrect = 0;
		// Every table is dismissed from the screen before the turn seat's table is shown again
		// below.
		for (int i = 0; i < mScores.length; i++) {
			mScores[i].remove(0, 10, false);
		}
		resetQuestionDisplay();
		// A dispute button still on screen is removed along with the question.
		if (mNotAgree.getParent() != null) {
			mNotAgree.remove(5);
		}
		if (bTextQuestion != null) {
			bTextQuestion.remove(1);
		}

		// Online, the chooser sees the waiting banner, and any online message is cleared.
		if (isOnlineGame) {
			if (mAnswerPlayer == mThisPlayer) {
				othersWait();
			}
			messageShow(null, 0, 0, 0, 0);
		}

		SvoyaIgraUI.mGameBackground.drawGrid = true;
		mSelQuestion = null;
		mSelSubject = null;
		doDraw = true;
		// The first call after the board is built raises the counter from -1 to 0.
		roundsDone++;

		// The ad is hidden while the board is on screen; showAd brings it back when a question or
		// result covers the board.
		Game.adManager.hideAdMainThread();
		
		if (roundsDone >= 30) {
			// In round 3, a local player with no positive score (offline: no player with one) goes
			// straight to the end screen instead of the final.
			boolean noFinalist = mScores[mThisPlayer].score() <= 0;
			for (int i = 0; i < mScores.length && mType == G.GameType.Offline; i++) {
				noFinalist &= mScores[i].score() <= 0;
			}
			if (mRoundNumber == 3 && noFinalist) {
				mStage = 25;
				speed = 0;
				SvoyaIgraUI.mGameBackground.drawGrid = false;
				showAd();
				for (SButton sb : mStrings) {
					sb.setVisible(false);
				}
			} else {
				SvoyaIgraUI.mGameBackground.drawGrid = false;
				showAd();
				mParentUI.nextRound();
				DBUtil.postWrong(mWrongAnswers);
			}
		} else {
			// mChooseChance = 1 makes stage 11 only move the highlight at first; it drops by 0.05
			// per tick, so after four ticks the computer commits with 20% chance per tick.
			if (mTurnPlayer != mThisPlayer && mType == G.GameType.AI) {
				speed = 3;
				mStage = 11;
				mChooseChance = 1;
			}
			// The turn seat's table sits bottom-right to show who picks next.
			getParent().addObject(mScores[mTurnPlayer]);
			mScores[mTurnPlayer].showAnswer(null);
			mScores[mTurnPlayer].setPosition(AngleSurfaceView.roWidth - mScores[mTurnPlayer].getWidth() - 20 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight
					- mScores[mTurnPlayer].getHeight());
			
			if (mTurnPlayer != mThisPlayer && mType == G.GameType.Online) {
				mScores[mTurnPlayer].remove(20, 5, true);
			} else {
				mScores[mTurnPlayer].remove(4, 5, true);
			}
		}
		// Adds the pause button back on top of the objects added above.
		mParentUI.addObject(mPause);
	}

	/**
	 * Schedules an ad only if the player has not clicked one during this screen.
	 */
	private void showAd() {
		if (!isAdClicked){
			Game.adManager.showAdLater(1);
		}
	}

	/**
	 * player is the one answering, or -1 when time ran out with no answer. Comparing it to
	 * mThisPlayer tells whether the local player is answering.
	 */
	private void doAnswer(int player) {
		// Stops the clock but keeps the time left in stopWatchTime, so other seats can resume from
		// it if this answer is wrong.
		mStage = -1;
		stopWatchTime = watchTime;
		watchTime = -1;
		mDoAnswer.remove(10);
		if (mDoAnswer2 != null) {
			mDoAnswer2.remove(10);
		}
		if (mDoAnswer3 != null) {
			mDoAnswer3.remove(10);
		}
		if (mDoSkip != null) {
			mDoSkip.remove(10);
		}
		removeObject(mWatchArrow);

		// The answering seat's table is lit only in board rounds.
		if (player > -1 && mRoundNumber < 4) {
			mScores[player].doLight = true;
		}
		// Online, the server decides who answers, so the local value is not overwritten.
		if (!isOnlineGame)
			mAnswerPlayer = player;
		// Local player: the in-game keyboard gets the subject and question as context; otherwise
		// the system dialog asks for the answer. Both paths end in enterTextDone.
		if (player == mThisPlayer) {
			mAnswerTime = stopWatchTime;
			if (G.inkeyboard) {

				String subject = "";

				if (mSelQuestion != null && mSelQuestion.q.isCatBag && mCatSubject != null) {
					subject = mCatSubject.mName.replace("\n", " ") + ":\n";
				} else if (mSelSubject != null) {
					subject = mSelSubject.aText.mString.replace("\n", " ") + ":\n";
				}

				showKeyboard(subject + (mSelQuestion != null ? mSelQuestion.q.mText : ""), "", true);
			} else {
				Game.Instance.showInputDialog(null, Game.r.getString(R.string.your_answer) + mScores[mThisPlayer].name + " ?", this, false);
			}
			// info_shown is static, so this tip appears once per process, not once per round.
			if (!info_shown) {
				Game.Instance.showDialog(101, Game.r.getString(R.string.info_cap), Game.r.getString(R.string.enter_text_info), 0);
				info_shown = true;
			}
		} else {
			// Online, a timeout records the no-answer text and stage 104 posts it.
			if (isOnlineGame) {
				mPlayerLastAnswer = Game.r.getString(R.string.no_answer);
				mAnswerTime = 0;
				mStage = 104;
			} else {
				if (player != -1) {

					// The computer answers wrongly when the roll exceeds ai_rank * difficulty; at
					// 0.8 * 0.5 = 0.4, it errs 60% of the time.
					if (random.nextDouble() > (mScores[mAnswerPlayer].ai_rank * G.difficulty)) {
						// A wrong answer prefers a "wg-" entry from the question, removed once
						// used so no other seat repeats it; otherwise a random phrase fitting the
						// question's wording.
						String answer = getRandomTextQuestion(mSelQuestion.q.mText);
						String s_remove = null;
						for (String a : mSelQuestion.q.mAnswers) {
							if (a.startsWith("wg-")) {
								answer = a.substring(3, a.length());
								s_remove = a;
								break;
							}
						}
						if (s_remove != null) {
							mSelQuestion.q.mAnswers.remove(s_remove);
						}
						enterTextDone(answer);
						return;
					} else {
						// A correct answer takes the last entry without the "wg-" prefix, cut
						// before a '(' found after index 1, with dots, brackets and quotes
						// removed: "Paris (France)." becomes "Paris".
						String answer = "";
						for (String a : mSelQuestion.q.mAnswers) {
							if (!a.startsWith("wg-")) {
								answer = a;
							}
						}
						int idx = answer.indexOf("(");
						if (idx > 1) {
							answer = answer.substring(0, idx).trim();
						}
						enterTextDone(answer.replace(".", "").replace("(", "").replace(")", "").replace("\"", ""));
					}
				} else {
					// In this branch player is always -1 (time ran out), so the code passed is 2:
					// reveal with no one charged.
					showCorrectAnswer(Game.r.getString(R.string.answer) + ":", player == -1 ? 2 : 1);
				}
			}
		}
	}

	/**
	 * Shows the keyboard and grades the text before handing it on. If check is set and the grade
	 * is 2 (the text is part of the answer), the keyboard opens once more with the text prefilled
	 * and check off, so the second entry is always accepted for scoring.
	 */
	private void showKeyboard(String msg, String t, final boolean check) {
		if (bTextQuestion != null) {
			bTextQuestion.vAlign = 0;
		}
		mParentUI.showKeyboard(msg, Game.r.getString(R.string.your_answer) + mScores[this.mThisPlayer].name + " ?", t, new ITextEntered() {

			@Override
			public void enterTextDone(String text) {
				if (text != null && isAnswerCorrect(text) == 2 && check) {
					final String nt = text;
					Game.Instance.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showKeyboard(Game.r.getString(R.string.refine), nt, false);
						}
					});
				} else {
					GameRoundScreen.this.enterTextDone(text);
				}
			}
		}, false);
	}

	/**
	 * Seconds left on the clock when the local player buzzed; stage 104 posts it in milliseconds.
	 */
	private float mAnswerTime;

	/**
	 * Scores one answer; null means time ran out. Board rounds grade it, add or subtract the cell
	 * value (or bid) and reveal or reopen through showCorrectAnswer; the final collects answers
	 * until every finalist has one, then goes to stage 27.
	 */
	@Override
	public void enterTextDone(String text) {
		// Stored for the local seat, and for every answer online, where only the local player ever
		// types.
		if (mAnswerPlayer == mThisPlayer || isOnlineGame) {
			mPlayerLastAnswer = text;
		}
		// All offline buzzers leave while an answer is processed; showCorrectAnswer adds back
		// those of seats still allowed to answer.
		if (mType == G.GameType.Offline) {
			if (mDoAnswer != null) {
				mDoAnswer.remove(5);
			}
			if (mDoAnswer2 != null) {
				mDoAnswer2.remove(5);
			}
			if (mDoAnswer3 != null) {
				mDoAnswer3.remove(5);
			}
			if (mDoSkip != null) {
				mDoSkip.remove(5);
			}

		}
		// Offline final: each seat's answer is kept, the buzzers of seats still to answer come
		// back, and the method returns until every seat is marked answered; non-finalists were
		// pre-marked in stage 20.
		if (mRoundNumber == 4) {
			if (mType == G.GameType.Offline) {
				mAnswers[mThisPlayer] = text;
				mAnswered[mThisPlayer] = true;
				if (!mAnswered[0]) {
					addObject(mDoAnswer);
				}
				if (mAnswered.length > 1 && !mAnswered[1]) {
					addObject(mDoAnswer2);
				}
				if (mAnswered.length > 2 && !mAnswered[2]) {
					addObject(mDoAnswer3);
				}
				for (int i = 0; i < mAnswered.length; i++) {
					if (!mAnswered[i]) {
						return;
					}
				}
			}
			mStage = 27;
			speed = -1;
		} else {
			// The score tables are laid out side by side along the bottom edge so the result is
			// visible.
			for (int i = 0; i < mScores.length; i++) {
				if (getParent() != null && mScores[i] != null)
					getParent().addObject(mScores[i]);
				mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
				mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
				mScores[i].remove(3, 10, true);
			}
			if (text != null && mAnswerPlayer != -1) {
				// Cell value, e.g. column 4 in round 2 gives 800; a won auction replaces it with
				// the bid.
				int bet = mSelQuestion.q.mPos * mRoundNumber * 100;
				if (mSelQuestion.q.isAuction && mBets[mAnswerPlayer] > 0) {
					bet = mBets[mAnswerPlayer];
				}
				mAnswered[mAnswerPlayer] = true;
				if (!isOnlineGame)
					mScores[mAnswerPlayer].showAnswer(text.trim());

				// isAnswerCorrect returns 1 for right; both 0 and 2 count as wrong here.
				mLastAnswerCorrect = isAnswerCorrect(text.trim());
				if (mLastAnswerCorrect == 1) {
					if (isOnlineGame) {
						mStage = 104;
					} else {
						if (mRoundNumber < 4) {
							mScores[mAnswerPlayer].addScore(bet);
						} else {
							mScores[mAnswerPlayer].addScore(mBets[mThisPlayer]);
						}
						// A right answer also takes the turn to choose the next cell.
						mTurnPlayer = mAnswerPlayer;
						showCorrectAnswer(Game.r.getString(R.string.correct) + ":", 1);
					}
				} else {
					sndWrong.play(1f);
					if (isOnlineGame) {
						mStage = 104;
					} else {
						// Context string for DBUtil error reports, written before mScores is
						// indexed with mAnswerPlayer.
						DBUtil.mLastErrInfo = mAnswerPlayer + "," + ((mScores != null) ? mScores.length : "null") + ","
								+ ((mAnswerPlayer > -1 && mScores != null && mAnswerPlayer < mScores.length) ? mScores[mAnswerPlayer] : "NULL") + "," + mType;

						if (mRoundNumber < 4) {
							mScores[mAnswerPlayer].addScore(-bet);
						} else {
							mScores[mAnswerPlayer].addScore(-mBets[mThisPlayer]);
						}
						showCorrectAnswer(Game.r.getString(R.string.incorrect), 0);
					}

					// A wrong answer is collected for reporting only from the local seat, only if
					// non-blank and passing G.matFilter, and only while that seat has at least 100
					// after the deduction.
					if (mSelQuestion != null && mAnswerPlayer == mThisPlayer && text.trim().length() > 0 && G.matFilter(text) && mScores[mThisPlayer].score() >= 100) {
						mWrongAnswers.put(mSelQuestion.q.mId, text);
					}
				}
			} else {

				// Time ran out: online, the result is posted as wrong; offline, the seat that had
				// the question pays.
				sndTime.play(1f, false);
				if (isOnlineGame) {
					mLastAnswerCorrect = 0;
					mStage = 104;
				} else {
					// A cat bag's answerer is its turn player, charged below.
					if (mAnswerPlayer != -1 && !mSelQuestion.q.isCatBag) {
						int bet = mSelQuestion.q.mPos * mRoundNumber * 100;
						if (mSelQuestion.q.isAuction && mBets[mAnswerPlayer] > 0) {
							bet = mBets[mAnswerPlayer];
						}
						mScores[mAnswerPlayer].addScore(-bet);
						mScores[mAnswerPlayer].showAnswer(Game.r.getString(R.string.dont_know));
					}
					if (mSelQuestion.q.isCatBag) {
						mScores[mTurnPlayer].addScore(-(mRoundNumber * mCatQuestion.mPos * 100));
						mScores[mTurnPlayer].showAnswer(Game.r.getString(R.string.dont_know));
					}
					showCorrectAnswer(Game.r.getString(R.string.answer) + ":", 2);
				}
			}
		}

	}

	/**
	 * Ends one answer. correct is 1 for right, 0 for wrong, 2 for no answer. After a wrong answer
	 * or a timeout with time left and seats still able to answer, the question reopens for them
	 * (stage 12); otherwise the answer is revealed (stage 9).
	 */
	private void showCorrectAnswer(String head, int correct) {
		bTextQuestion.aText.set("");

		// The count decides reopening: with three seats, the first and second wrong answers reopen
		// (1 and 2 < 3), and the third reveals.
		mAnsweredNum++;

		if (mSelQuestion != null) {
			mSelQuestion.q.show = false;
		}

		// A wrong verdict is shown first in red while the question waits to reopen.
		if (correct == 0) {
			bTextQuestion.aText.set(head);
			bTextQuestion.aText.color(1f, .2f, 0f, 1f);
		}

		if (mAnswerPlayer != -1 && mScores.length > 1 && mAnsweredNum < mScores.length) {
			if (correct == 0 || correct == 2) {
				mAnswered[mAnswerPlayer] = true;

				// Reopening needs time left on the clock at the buzz; at zero the code falls
				// through to the reveal.
				if (stopWatchTime > 0) {
					bTextQuestion.vAlign = 0;
					if (mType == G.GameType.Offline) {
						if (!mAnswered[0]) {
							addObject(mDoAnswer);
						}
						if (mAnswered.length > 1 && !mAnswered[1]) {
							addObject(mDoAnswer2);
						}
						if (mAnswered.length > 2 && !mAnswered[2]) {
							addObject(mDoAnswer3);
						}
					}
					// The skip button is offered offline, and in computer games only when seat 1,
					// the local seat there, is the only one still to answer.
					if (mType == G.GameType.Offline || (mType == G.GameType.AI && mAnswered[0] && mAnswered[2] && !mAnswered[1])) {
						addObject(mDoSkip);
					}
					// The clock resumes from where the buzz stopped it.
					watchTime = stopWatchTime;
					addObject(mWatchArrow);
					speed = 3;
					mStage = 12;
					return;
				}
			}
		}

		// Reveal path: the verdict head in green (right) or red (wrong); stage 9 then swaps in the
		// stored answer.
		bTextQuestion.aText.set(head);
		bTextQuestion.vAlign = 1;
		if (correct == 1) {
			bTextQuestion.aText.color(0f, 1f, 0f, 1f);
		} else if (correct == 0) {
			bTextQuestion.aText.color(1f, .2f, 0f, 1f);
		}
		bTextQuestion.vAlign = 1;

		// Id -6 lets a tap skip the remaining pause.
		bTextQuestion.id = -6;
		bTextQuestion.setVisible(false);
		watchTime = -1;
		removeObject(mWatchArrow);
		speed = 5;
		mStage = 9;

		// Stage 9 reads this to play applause for a right answer.
		mAnswerIsCorrect = correct;
	}

	/**
	 * Headers always show; cells show only while their question is unplayed, with the alpha and
	 * cell text colour reset after a blink or fade.
	 */
	public void resetQuestionDisplay() {
		for (SButton sb : mStrings) {
			sb.setVisible(sb.q == null || sb.q.show);
			sb.alphaBlink = 1;
			if (sb.aText != null && sb.q != null) {
				sb.aText.color(1, .96f, .7f, 1);
			}
		}
	}

	/**
	 * Every SButton added to this screen runs its added() hook before joining the children.
	 */
	@Override
	public AngleObject addObject(AngleObject a) {
		if (a instanceof SButton) {
			((SButton) a).added();
		}
		return super.addObject(a);
	}

	/**
	 * Round number the server reports; stage 103 compares it with mRoundNumber to start the next
	 * round.
	 */
	private int mServerRoundNumber;
	private int mOnlineGameID;

	/**
	 * Frame update: advances the stage machine by the frame time, polls the server in online
	 * games, then lets the base class step its children.
	 */
	@Override
	public void step(float time) {

		// While closing, or before any score tables exist, only the children step.
		if (releasing || mScores == null) {
			super.step(time);
			return;
		}
		// The pause menu freezes offline and computer games; online games keep running because the
		// server keeps going.
		if (mPauseMenu.getParent() != null && !isOnlineGame) {
			super.step(time);
			return;
		}
		stepInProgress = true;
		// A frame time above one second counts as zero, so a stall does not drain a countdown at
		// once.
		float t = time;
		if (time > 1) {
			t = 0;
		}
		float sx = AngleSurfaceView.rScaleX, sy = AngleSurfaceView.rScaleY;

		// Online games poll the server every 5 seconds once a state is known.
		if (mType == G.GameType.Online) {
			onlineCheckInterval -= t;
			if (mCurrentOnlineState != -1 && onlineCheckInterval <= 0) {
				checkServerState();
				onlineCheckInterval = 5f;
			}
		}
		switch (mStage) {
		// Intro: plays the round sound and starts the title at scale 0.1, growing by 0.1 per
		// frame.
		case 0:
			sndRound.play(1, false);
			bRound.setPosition(400 * sx - bRound.getWidth() / 2, 300 * sy - bRound.getHeight() / 2);
			bRound.mBaseScale = .1f;
			addObject(bRound);
			speed = .1f;
			mStage++;
			mParentUI.removeObject(mParentUI.bInet);
			doDraw = true;
			break;
		// At scale 1.5, about 14 frames, stage 2 takes over; if data must still be downloaded, a
		// connection notice is shown and the counter restarts from 0.
		case 1:
			bRound.mBaseScale += speed;
			bRound.setPosition(400 * sx - bRound.getWidth() / 2, 300 * sy - bRound.getHeight() / 2);
			if (bRound.mBaseScale >= 1.5f) {
				mStage = 2;
				if (!doLoad && subjects_store == null) {
					mParentUI.bInet.setText(Game.r.getString(R.string.inet_connect));
					mParentUI.addObject(mParentUI.bInet);
					speed = 0;
				}
			}
			doDraw = true;
			break;
		// Waits 30 frames, then loads the round's data: download, cache or saved game, and builds
		// the subjects and questions.
		case 2:
			speed += 1;
			if (speed >= 30) {
				String subj_in = null, final_in = null, subjData = null, subjData2 = null;
				int[] saved_auctions = null;
				int[] saved_cats = null;

				if (!doLoad && subjects_store == null) {
					// Both the subject data and the final data are downloaded with a key built
					// from the device id.
					if (isConnectionOnline && (subj_in == null || final_in == null)) {
						subjData = DBUtil.downloadFileString(DBUtil.mDownloadURL + "g=q&k=" + DBUtil.encrypt(Game.DeviceID()), null, true);
						subjData2 = DBUtil.downloadFileString(DBUtil.mDownloadURL + "g=d&k=" + DBUtil.encrypt(Game.DeviceID()), null, true);
					}

					// Non-online games fall back to the locally cached sets when a download is
					// missing.
					if (mType != G.GameType.Online && Game.mDB.numCached() > 0 && (subjData == null || subjData2 == null)) {
						subjData = Game.mDB.loadSubjects();
						subjData2 = Game.mDB.loadFinals();
					}
					// Without data the game cannot run: the save is reset, the game stops, and the
					// error dialog is posted to the UI thread.
					if (subjData == null || subjData2 == null) {
						mParentUI.resetSave();
						mParentUI.stopGame();
						Game.Instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Game.Instance.showDialog(101, Game.r.getString(R.string.error_cap), Game.r.getString(R.string.no_connection), 0);
							}
						});
						stepInProgress = false;
						return;
					}

					// The raw data are kept in preferences with "\r" replaced by "<sl>", so a
					// restored game uses the same questions.
					SharedPreferences p = Game.Instance.getPreferences(Activity.MODE_PRIVATE);
					SharedPreferences.Editor e = p.edit();
					e.putString("subjects_store", subjData.replace("\r", "<sl>"));
					e.putString("final_store", subjData2.replace("\r", "<sl>"));
					e.commit();

					subjects_store = subjData.split("\r");
					final_store = subjData2.split("\r");
				} else if (doLoad) {
					SharedPreferences p = Game.Instance.getPreferences(Activity.MODE_PRIVATE);
					String sstore = p.getString("subjects_store", null);
					// Data saved without the "<sl>" marker are split on newlines instead.
					if (sstore.contains("<sl>")) {
						subjects_store = sstore.split("<sl>");
						final_store = p.getString("final_store", null).split("<sl>");
					} else {
						subjects_store = sstore.split("\n");
						final_store = p.getString("final_store", null).split("\n");
					}

					// Comma-separated question ids that were auction and cat-bag cells in the
					// saved game.
					if (p.getString("auctions", "").length() > 0) {
						String[] savedAucs = p.getString("auctions", "").split(",");
						saved_auctions = new int[savedAucs.length];
						for (int i = 0; i < savedAucs.length; i++) {
							saved_auctions[i] = Integer.parseInt(savedAucs[i]);
						}
					}
					if (p.getString("cats", "").length() > 0) {
						String[] savedCats = p.getString("cats", "").split(",");
						saved_cats = new int[savedCats.length];
						for (int i = 0; i < savedCats.length; i++) {
							saved_cats[i] = Integer.parseInt(savedCats[i]);
						}
					}
				}

				mParentUI.removeObject(mParentUI.bInet);

				// First subject row of this round: round 1 uses rows 0 to 5, round 2 rows 6 to 11,
				// round 3 rows 12 to 17; the final starts at row 0 of final_store.
				int cut = (mRoundNumber - 1) * 6;

				if (mRoundNumber == 4)
					cut = 0;

				// Candidate cells 0 to 29, numbered row * 5 + column.
				ArrayList<Integer> aucs = new ArrayList<Integer>();
				for (int i = 0; i < 30; i++)
					aucs.add(i);

				// Two auction cells in different rows (cell / 5 is the row); if the first is 12
				// (row 2), a draw of 14 is redrawn because i-- repeats the pass.
				int[] aucQuestions = new int[2];
				for (int i = 0; i < aucQuestions.length; i++) {
					int idx = (int) (random.nextDouble() * aucs.size());
					int cell = aucs.get(idx);
					if (i > 0 && (cell / 5) == (aucQuestions[i - 1] / 5)) {
						i--;
					} else {
						aucQuestions[i] = aucs.get(idx);
						aucs.remove(idx);
					}
				}
				// Two cat-bag cells from the cells left, again in different rows from each other.
				int[] catsQuestions = new int[2];
				for (int i = 0; i < catsQuestions.length; i++) {
					int idx = (int) (random.nextDouble() * aucs.size());
					int cell = aucs.get(idx);
					if (i > 0 && (cell / 5) == (catsQuestions[i - 1] / 5)) {
						i--;
					} else {
						catsQuestions[i] = cell;
						aucs.remove(idx);
					}
				}

				// pos numbers the subjects in order; qNum counts parsed questions, so it equals
				// row * 5 + column when every subject holds five.
				int pos = 0;
				int qNum = 0;

				// The final reads seven subjects (rows 0 to 6), so six can be struck out.
				for (int r = cut; r < cut + 6 + (mRoundNumber == 4 ? 1 : 0); r++) {
					String[] sparts;
					if (mRoundNumber < 4) {
						sparts = subjects_store[r].split("\t");
					} else {
						sparts = final_store[r].split("\t");
					}
					// The first field is "id~name"; a subject without a name shows dashes.
					String subjInfo = sparts[0];
					String[] sfinal = subjInfo.split("~");
					String subjName;
					DBUtil.mLastErrInfo = subjInfo;
					if (sfinal.length >= 2) {
						subjName = sfinal[1];
					} else {
						subjName = "-----";
					}

					Subject s = new Subject(Integer.parseInt(sfinal[0]), pos++, subjName);
					int qpos = 1;
					for (int i = 1; i < sparts.length; i++) {
						// Each question field is "id~text" followed by '#'-separated parts whose
						// text after '~' is one accepted answer; a malformed part is logged and
						// the answers parsed so far are kept.
						String[] qparts = sparts[i].split("#");
						String[] qfinal = qparts[0].split("~");
						ArrayList<String> answers = new ArrayList<String>();
						try {
							for (int k = 1; k < qparts.length; k++) {
								answers.add(qparts[k].split("~")[1]);
							}
						} catch (Exception e) {
							Log.e(Game.TAG, e.getMessage(), e);
						}
						Question q = null;
						DBUtil.mLastErrInfo = sparts[i];
						// A non-numeric id is reported and leaves q null.
						try {
							q = new Question(Integer.parseInt(qfinal[0].trim()), s.mId, qfinal[1], answers, qpos++);
						} catch (NumberFormatException ne) {
							DBUtil.postError(ne);
						}
						// Special cells only with opponents and offline or computer games; a
						// restored game marks them by saved id, otherwise by the random cell
						// numbers drawn above.
						if (mScores.length > 1 && !isOnlineGame) {
							if (saved_auctions != null) {
								for (int a = 0; a < saved_auctions.length; a++) {
									if (q.mId == saved_auctions[a]) {
										q.isAuction = true;
									}
								}
							} else {
								for (int a = 0; a < aucQuestions.length; a++) {
									if (qNum == aucQuestions[a]) {
										q.isAuction = true;
									}
								}
							}
							if (saved_cats != null) {
								for (int a = 0; a < saved_cats.length; a++) {
									if (q.mId == saved_cats[a]) {
										q.isCatBag = true;
									}
								}
							} else {
								for (int a = 0; a < catsQuestions.length; a++) {
									if (qNum == catsQuestions[a]) {
										q.isCatBag = true;
									}
								}
							}
						}
						qNum++;
						s.questions.add(q);
					}
					if (mRoundNumber < 4)
						mSubjects.add(s);
					else
						mFinalSubjects.add(s);
				}

				if (mRoundNumber < 4) {

					// Cat-bag subjects: round 1 reads rows 18 and 19, round 2 rows 20 and 21,
					// round 3 rows 22 and 23.
					for (int r = (mRoundNumber - 1) * 2 + 18; r < (mRoundNumber - 1) * 2 + 20; r++) {
						String[] sparts = subjects_store[r].split("\t");
						String subjInfo = sparts[0];
						String[] sfinal = subjInfo.split("~");
						String subjName;
						if (sfinal.length >= 2) {
							subjName = sfinal[1];
						} else {
							subjName = "-----";
						}

						Subject s = new Subject(Integer.parseInt(sfinal[0]), pos++, subjName);
						int qpos = 1;
						for (int i = 1; i < sparts.length; i++) {
							String[] qparts = sparts[i].split("#");
							String[] qfinal = qparts[0].split("~");
							ArrayList<String> answers = new ArrayList<String>();
							try {
								for (int k = 1; k < qparts.length; k++) {
									answers.add(qparts[k].split("~")[1]);
								}
							} catch (Exception e) {
								Log.e(Game.TAG, e.getMessage(), e);
							}
							Question q = null;
							DBUtil.mLastErrInfo = subjInfo;
							q = new Question(Integer.parseInt(qfinal[0]), s.mId, qfinal[1], answers, qpos++);
							qNum++;
							s.questions.add(q);
						}
						mCatsSubjects.add(s);
					}
				}

				// A negative step makes stage 3 shrink the title.
				speed = -.1f;
				mStage++;
				doDraw = true;
			}
			break;
		// The title shrinks until scale 0.1, then the board is built (stage 4), or the final
		// starts (stage 20) in round 4.
		case 3:
			bRound.mBaseScale += speed;
			bRound.setPosition(400 * sx - bRound.getWidth() / 2, 300 * sy - bRound.getHeight() / 2);
			if (bRound.mBaseScale <= .1f) {
				removeObject(bRound);
				if (mRoundNumber < 4)
					mStage = 4;
				else
					mStage = 20;
			}
			doDraw = true;
			break;
		// Builds the board buttons; a restored game also hides played cells and restores seat and
		// turn data.
		case 4:
			SvoyaIgraUI.mGameBackground.drawGrid = true;
			Game.adManager.hideAdMainThread();
			// Saved visibility is "id,flag" pairs separated by '#', where flag 1 means the
			// question is still open.
			HashMap<Integer, Integer> visibleMap = new HashMap<Integer, Integer>();
			if (doLoad) {
				SharedPreferences p = Game.Instance.getPreferences(Activity.MODE_PRIVATE);
				String[] mQsdata = p.getString("questions", null).split("#");
				for (String sq : mQsdata) {
					String[] qi = sq.split(",");
					visibleMap.put(Integer.parseInt(qi[0]), Integer.parseInt(qi[1]));
				}
			}
			// Headers are 290 wide at x 30, and cells are 90 by 90 from x 320, with rows 90 apart
			// from y 30.
			this.x = 30 * sx;
			this.y = 30 * sx;
			int row = 0;
			float subjX = 30 * sx;
			for (Subject s : mSubjects) {
				float scl = .7f;
				if (s.mName.contains("\n")) {
					scl = .5f;
				}
				// A two-line subject name gets a smaller text scale to fit the header.
				SButton sb = new SButton(-1, s.mId, s.mName, null, true, 20, scl, null);
				sb.setPosition(subjX, (row * 90 + 30) * sx);
				sb.width = 290;
				sb.height = 90;
				sb.alphaBlink = 0;
				sb.noTextScale = true;
				addObject(sb);
				mStrings.add(sb);
				for (Question q : s.questions) {
					// The cell label is its value, e.g. column 2 in round 3 shows 600.
					SButton sq = new SButton(-1, q.mId, "" + mRoundNumber * 100 * q.mPos, this, true, (s.mPosition + q.mPos) * 3, .8f, q);
					sq.setPosition(((q.mPos - 1) * 90 + 320) * sx, (row * 90 + 30) * AngleSurfaceView.rScaleX);
					sq.width = 90;
					sq.height = 90;
					sq.aText.color(1, .96f, .7f, 1);
					sq.noTextScale = true;
					// Grid coordinates used by processRipples.
					q.x = q.mPos - 1;
					q.y = row;
					sq.alphaBlink = 0;
					if (visibleMap.containsKey(q.mId)) {
						q.show = visibleMap.get(q.mId) == 1;
						sq.setVisible(q.show);
					}
					addObject(sq);
					mStrings.add(sq);
				}
				row++;
			}
			mStage = -1;
			// A restored game takes back the local seat, answerer and counter, and rebuilds the
			// text panel before resetSet uses it.
			if (doLoad) {
				SharedPreferences p = Game.Instance.getPreferences(Activity.MODE_PRIVATE);
				mThisPlayer = p.getInt("this_player", 0);
				mAnswerPlayer = p.getInt("ans_player", 0);
				roundsDone = p.getInt("rounds_done", 0);
				int shownCount = 0;
				for (int i = 0; i < mStrings.size(); i++) {
					if (mStrings.get(i).q != null) {
						if (mStrings.get(i).q.show) {
							shownCount++;
						}
					}
				}
				// On load, questions played is derived as 30 minus the cells still visible, less
				// the one that the resetSet below counts up.
				roundsDone = 30 - shownCount - 1;
				initTextQuestion();
			}
			resetSet();

			// Online, the first turn comes from the server in stage 102.
			if (isOnlineGame) {
				mStage = 102;
			}

			doDraw = true;
			break;
		// Blinks the chosen cell ten times, then shows the question.
		case 5:
			speed -= t;
			if (speed <= 0) {
				mBlinkSelected = mBlinkSelected == 0 ? 1 : 0;
				mBlinked++;
				speed = .15f;
				if (mBlinked >= 10) {
					mBlinkSelected = 0;
					mStage = 6;
				}
				doDraw = true;
			}
			break;
		// Shows the question: the panel text gets the subject name (the cat subject for a cat
		// bag), then the buzzers, skip button and a 23-second clock appear.
		case 6:
			if (this.bTextQuestion == null) {
				initTextQuestion();
			}
			addObject(this.bTextQuestion);
			this.bTextQuestion.q = mSelQuestion.q;
			this.bTextQuestion.id = -99;
			if (this.bTextQuestion.aText == null || this.bTextQuestion.aText.mString.length() == 0) {
				this.bTextQuestion.aText = new AngleString(Game.mainFont, "", 0, 0, 1);
			}
			this.bTextQuestion.aText.mDisplayWidth = (int) (700 * AngleSurfaceView.rScaleX);
			this.bTextQuestion.aText.color(1, 1, 1, 1);
			this.bTextQuestion.aText.mScale = 1;
			if (mSelQuestion.q.isCatBag && mCatSubject != null) {
				this.bTextQuestion.aText.set(mCatSubject.mName.replace("\n", " ") + ":\n" + mSelQuestion.q.mText);
			} else if (mSelSubject != null) {
				this.bTextQuestion.aText.set(mSelSubject.aText.mString.replace("\n", " ") + ":\n" + mSelQuestion.q.mText);
			} else {
				this.bTextQuestion.aText.set(mSelQuestion.q.mText);
			}
			this.bTextQuestion.mTextScale = .1f;
			this.bTextQuestion.vAlign = 1;

			SvoyaIgraUI.mGameBackground.drawGrid = false;
			showAd();
			mStage = 7;
			// The first buzzer sits top-right; offline it shows only if seat 0 has not answered,
			// other modes add it unless the local seat has already answered.
			mDoAnswer.x = AngleSurfaceView.roWidth - mDoAnswer.getWidth() - 20 * AngleSurfaceView.rScaleX;
			mDoAnswer.y = 20 * AngleSurfaceView.rScaleY;
			if (mType == G.GameType.Offline) {
				if (!mAnswered[0]) {
					addObject(mDoAnswer);
				}
			} else if (!mAnswered[mThisPlayer] || mType == G.GameType.Single || mType == G.GameType.Online)
				addObject(mDoAnswer);
			if (mDoAnswer2 != null && !mAnswered[1]) {
				mDoAnswer2.x = 20 * AngleSurfaceView.rScaleX;
				mDoAnswer2.y = AngleSurfaceView.roHeight - mDoAnswer2.getHeight() - 40 * AngleSurfaceView.rScaleX;
				addObject(mDoAnswer2);
			}
			// The third buzzer sits bottom-right, placed with the second buzzer's size.
			if (mDoAnswer3 != null && !mAnswered[2]) {
				mDoAnswer3.x = AngleSurfaceView.roWidth - mDoAnswer2.getWidth() - 20 * AngleSurfaceView.rScaleX;
				mDoAnswer3.y = AngleSurfaceView.roHeight - mDoAnswer2.getHeight() - 40 * AngleSurfaceView.rScaleX;
				addObject(mDoAnswer3);
			}
			mDoSkip.x = AngleSurfaceView.roWidth - mDoSkip.getWidth() - 20 * AngleSurfaceView.rScaleX;
			if (mType == G.GameType.Offline) {
				mDoSkip.y = AngleSurfaceView.roHeight / 2 - mDoSkip.getHeight() / 2;
			} else {
				mDoSkip.y = AngleSurfaceView.roHeight - mDoSkip.getHeight() - 40 * AngleSurfaceView.rScaleX;
			}
			// Computer games show no skip button while the question is first open.
			if (mType != G.GameType.AI)
				addObject(mDoSkip);
			for (int i = 0; i < mScores.length; i++) {
				mScores[i].removeListener();
			}

			// 23 seconds for board questions; stage 26 sets the final's longer clock.
			waitTime = 23;
			watchTime = waitTime;
			mPause.remove(5);
			addObject(mWatchArrow);
			doDraw = true;
			break;
		// The cell highlight fades by 0.1 and the question text grows by 0.05 per frame, 18 frames
		// from 0.1 to full size, before the clock starts.
		case 7:
			if (mSelQuestion != null && mSelQuestion.alphaBlink > 0) {
				mSelQuestion.alphaBlink -= .1f;
				if (mSelSubject != null)
					mSelSubject.alphaBlink -= .1f;
			} else {
				mSelQuestion.alphaBlink = 0;
				if (mSelSubject != null)
					mSelSubject.alphaBlink = 0;
			}
			this.bTextQuestion.mTextScale += .05f;
			if (this.bTextQuestion.mTextScale > 1) {
				this.bTextQuestion.mTextScale = 1;

				// Buzz threshold for computer players: difficulty 1 gives 0.9, and difficulty 0.5
				// gives 1.0, so the computer waits until stage 8 lowers it.
				mAiChance = 1 - ((G.difficulty - .5f) / 5);

				mStage = 8;
			}
			doDraw = true;
			break;
		// Runs the question clock; at zero, a special cell charges its player through
		// enterTextDone(null), and an ordinary cell is revealed with no one charged.
		case 8:
			watchTime -= t;
			// Maps time left to the hand angle: with waitTime 23, 23 s gives 180 degrees, 11.5 s
			// gives 0 and 0 s gives -180.
			mWatchArrow.mRotation = ((360 / waitTime) * watchTime) - 180;
			if (watchTime <= 0) {
				sndTime.play(1, false);
				if (mSelQuestion != null && (mSelQuestion.q.isAuction || mSelQuestion.q.isCatBag)) {
					if (mDoAnswer != null) {
						mDoAnswer.remove(1);
					}
					enterTextDone(null);
				} else {
					doAnswer(-1);
				}
			} else if (mType == G.GameType.AI && aiSecLeft != (int) watchTime) {
				aiSecLeft = (int) watchTime;
				// Computer players may buzz only below this many whole seconds: difficulty 0.5
				// gives 14, so the first 9 seconds pass quietly.
				int startAnswer = (int) (19.0f - ((1.0f - G.difficulty) * 10.0f));
				if (aiSecLeft < startAnswer) {
					int ai_left = 0;
					// Counts computer seats that have not yet answered.
					for (int i = 0; i < mAnswered.length; i++) {
						ai_left += (mThisPlayer != i) && (!mAnswered[i]) ? 1 : 0;
					}
					// Once the local player has answered, the threshold drops by 0.5 while it is
					// above 0.5, e.g. from 0.9 to 0.4, so an opponent buzzes sooner.
					if (mAnswered[mThisPlayer] && mAiChance > .5) {
						mAiChance -= .5;
					}

					if (ai_left > 0 && random.nextDouble() > mAiChance) {
						int who = -1;
						// Draws random seats until it finds a computer seat that has not answered;
						// ai_left > 0 guarantees one exists.
						while (who == -1 || who == mThisPlayer) {
							int b = (int) (random.nextDouble() * mScores.length);
							if (!mAnswered[b]) {
								who = b;
							} else {
								who = -1;
							}
						}
						mStage = -1;
						doAnswer(who);
					}
					if (mSelQuestion != null) {
						// The threshold falls each second by (6 - column) * 0.005: 0.025 for the
						// cheapest cell and 0.005 for the dearest.
						mAiChance -= (6 - mSelQuestion.q.mPos) * .005;
					}
				}
			}
			doDraw = true;
			break;
		// Reveal: once the score tables have left, the verdict panel appears (with applause for a
		// right answer); then it is removed, and the dispute button may appear.
		case 9:
			if (speed != -99) {
				speed -= t;
				if (mScores[0].getParent() == null && !this.bTextQuestion.isVisible()) {
					this.bTextQuestion.setVisible(true);
					if (mAnswerIsCorrect == 1) {
						sndApplaud.play(1, false);
					}
				} else if (this.bTextQuestion.isVisible()) {
					this.bTextQuestion.remove(20);
					speed = -99;
					// Dispute is offered when the local seat answered and typed text, has at least
					// 1000, and was marked wrong or lost the question to another seat.
					if (mAnswered[this.mThisPlayer] && !"".equals(mPlayerLastAnswer)
							&& mScores[this.mThisPlayer].score() >= 1000
							&& (mAnswerIsCorrect == 0 || mAnswerPlayer != this.mThisPlayer)) {
						mNotAgree.x = AngleSurfaceView.roWidth - mNotAgree.getWidth() - 20 * AngleSurfaceView.rScaleX;
						mNotAgree.y = 20 * AngleSurfaceView.rScaleY;
						addObject(mNotAgree);
					}
				}
			}
			// Once the verdict panel has gone, the same panel returns with the first accepted
			// answer, or the final question's answer in round 4.
			if (this.bTextQuestion.getParent() == null) {
				this.bTextQuestion.aText.mScale = 1;
				this.bTextQuestion.mTextScale = .1f;
				this.bTextQuestion.aText.color(1f, 1f, 0f, 1f);
				try {
					if (mRoundNumber < 4) {
						this.bTextQuestion.aText.set(mSelQuestion.q.mAnswers.get(0));
					} else {
						this.bTextQuestion.aText.set(sPlayTo.questions.get(0).mAnswers.get(0));
					}
				} catch (Exception e) {
					Log.e(Game.TAG, e.getMessage(), e);
					e.printStackTrace();
					this.bTextQuestion.aText.color(1f, 0f, 0f, 1f);
					this.bTextQuestion.aText.set(Game.r.getString(R.string.unknown_error));
				}
				// Id -4 makes a tap return to the board; online uses -99, which itemPressed does
				// not handle, so the server drives the next step.
				this.bTextQuestion.id = mType == G.GameType.Online ? -99 : -4;
				this.bTextQuestion.vAlign = 1;
				addObject(this.bTextQuestion);
				// The dispute button goes back on top of the answer text, which covers it.
				if (mNotAgree.getParent() != null) {
					removeObject(mNotAgree);
					addObject(mNotAgree);
				}
				mStage = 10;
			}
			doDraw = true;
			break;
		// Grows the answer text; then the board waits for a tap, the final goes to the result in 5
		// s, and online waits 7 s in stage 103.
		case 10:
			this.bTextQuestion.mTextScale += .05f;
			if (this.bTextQuestion.mTextScale > 1) {
				this.bTextQuestion.mTextScale = 1;
				mStage = -1;
				if (mRoundNumber == 4) {
					this.bTextQuestion.id = -99;
					mStage = 25;
					speed = 5;
				}
				if (mType == G.GameType.Online) {
					speed = 7;
					mStage = 103;
				}
			}
			doDraw = true;
			break;
		// Computer picking: every 0.1 s a random open cell is highlighted, and the pick is
		// committed once a roll beats mChooseChance.
		case 11:
			mBlinkSelected = 1;
			speed -= t;
			if (speed < 0) {
				speed = .1f;
				mSelSubject = null;
				if (mSelQuestion != null)
					mSelQuestion.aText.color(1, .96f, .7f, 1);
				mSelQuestion = null;
				// Walks the cells, taking each open one with 5% chance, and repeats the walk until
				// one is taken.
				while (mSelQuestion == null) {
					for (SButton sb : mStrings) {
						if (sb.q != null && sb.q.show) {
							if (random.nextDouble() > .95) {
								mSelQuestion = sb;
								break;
							}
						}
					}
				}

				if (random.nextDouble() > mChooseChance) {
					mStage = -1;
					selectQuestion(mSelQuestion);
				} else {
					mChooseChance -= .05f;
				}

				doDraw = true;
			}
			break;
		// After 3 s, the question comes back for the other seats: the buzzer of the local seat
		// that just answered goes away, the local buzzer returns in computer games if still
		// allowed, and the clock runs again in stage 8.
		case 12:
			speed -= t;
			if (speed <= 0) {
				if (mAnswerPlayer == mThisPlayer) {
					if (mType == G.GameType.Offline) {
						if (mThisPlayer == 0) {
							mDoAnswer.remove(5);
						} else if (mThisPlayer == 1) {
							mDoAnswer2.remove(5);
						} else if (mThisPlayer == 2) {
							mDoAnswer3.remove(5);
						}
					} else {
						mDoAnswer.remove(5);
					}
				} else if (mType == G.GameType.AI && !mAnswered[mThisPlayer]) {
					addObject(mDoAnswer);
				}
				this.bTextQuestion.aText.color(1, 1, 1, 1);
				this.bTextQuestion.aText.mScale = 1;
				if (mSelQuestion.q.isCatBag && mCatSubject != null) {
					this.bTextQuestion.aText.set(mCatSubject.mName.replace("\n", " ") + ":\n" + mSelQuestion.q.mText);
				} else if (mSelSubject != null) {
					this.bTextQuestion.aText.set(mSelSubject.aText.mString.replace("\n", " ") + ":\n" + mSelQuestion.q.mText);
				} else {
					this.bTextQuestion.aText.set(mSelQuestion.q.mText);
				}
				this.bTextQuestion.vAlign = 1;
				mStage = 8;
				doDraw = true;
			}
			break;
		// Reset before the ripple reveal of an auction or cat-bag cell.
		case 15:
			numRipples = 0;
			rippleSize = 0;
			speed = 0;
			mBlinkSelected = 0;
			mStage = 16;
			doDraw = true;
			break;
		// Every 0.1 s draws rings at the current radius and at radius - 2 and radius - 4. The
		// radius runs 0 to 5, then drops back to 4 on each pass; after three passes the banner
		// shows for 3 s.
		case 16:
			speed -= t;
			if (speed <= 0) {
				mDrawRipples = true;
				for (int y = 0; y < 6; y++) {
					for (int x = 0; x < 5; x++) {
						mRipples[x][y] = 0;
					}
				}
				processRipples(rippleSize);
				if (rippleSize > 1)
					processRipples(rippleSize - 2);
				if (rippleSize > 3)
					processRipples(rippleSize - 4);
				rippleSize++;
				if (rippleSize >= 6) {
					rippleSize -= 2;
					numRipples++;
					if (numRipples > 2) {
						mDrawRipples = false;
						mSelQuestion.alphaBlink = 0;
						mSelSubject.alphaBlink = 0;
						SvoyaIgraUI.mGameBackground.drawGrid = false;
						if (mSelQuestion.q.isAuction) {
							bAuction.setPosition(400 * sx - bAuction.getWidth() / 2, 300 * sy - bAuction.getHeight() / 2);
							addObject(bAuction);
						} else if (mSelQuestion.q.isCatBag) {
							bCat.setPosition(400 * sx - bCat.getWidth() / 2, 300 * sy - bCat.getHeight() / 2);
							addObject(bCat);
						}
						speed = 3;
						doDraw = true;
						mStage = 17;
						break;
					}
				}
				speed = .1f;
				doDraw = true;
			}
			break;
		// After the banner, a cat bag goes to stage 40 to choose who gets it; an auction shows the
		// bid prompt and the score tables.
		case 17:
			speed -= t;
			if (speed <= 0) {
				bAuction.remove(10);
				bCat.remove(10);
				if (this.bTextQuestion == null) {
					initTextQuestion();
				}
				if (mSelQuestion.q.isCatBag) {
					mStage = 40;
				} else {
					this.bTextQuestion.aText.color(1f, 1f, 1f, 1f);
					this.bTextQuestion.id = -14;
					this.bTextQuestion.vAlign = 0;
					addObject(this.bTextQuestion);
					mMaxBetPlayer = -1;
					// Offline, players bid by tapping their own table, which lights it and opens
					// that seat's bid; the panel is not tappable there.
					if (mType == G.GameType.Offline) {
						this.bTextQuestion.aText.set(Game.r.getString(R.string.bet_click_player));
						this.bTextQuestion.id = -99;
					} else {
						this.bTextQuestion.aText.set(Game.r.getString(R.string.bet_click));
					}

					for (int i = 0; i < mScores.length; i++) {
						getParent().removeObject(mScores[i]);
						mScores[i].mSlowRemoveSpeed = 0;
						getParent().addObject(mScores[i]);
						mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
						mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
						if (mType == G.GameType.Offline) {
							mScores[i].addListener(new IPressButton() {

								@Override
								public void itemPressed(int id, SButton s) {
									for (int i = 0; i < mScores.length; i++) {
										mScores[i].lightOn(i == id);
									}
									doAskAuctionBet(id);
								}
							});
						}
					}
					// A computer chooser that cannot afford more than the cell value takes it at
					// nominal price at once.
					boolean atNominal = false;
					if (mType == G.GameType.AI && mTurnPlayer != mThisPlayer && mScores[mTurnPlayer].score() <= mSelQuestion.q.mPos * mRoundNumber * 100) {
						mMaxBetPlayer = mTurnPlayer;
						mBets[mTurnPlayer] = mSelQuestion.q.mPos * mRoundNumber * 100;
						mScores[mTurnPlayer].showAnswer(Game.r.getString(R.string.nominal));
						atNominal = true;
					}
					// A local chooser bids first by tapping the panel; otherwise stage 18 runs the
					// bidding.
					if (mTurnPlayer == mThisPlayer && !atNominal) {
						mStage = -1;
					} else {
						mStage = 18;
					}
					speed = 2;
					doDraw = true;
				}
			}
			break;
		// Every 2 s, checks whether the auction is settled and, in computer games, lets one
		// computer seat bid or pass.
		case 18:
			speed -= t;
			if (speed <= 0) {
				int qPrice = mSelQuestion.q.mPos * mRoundNumber * 100;
				int numPassed = 0;
				int whoplay = -1;
				boolean process = false;
				int minBet = 0;
				// minBet becomes the highest bid raised to at least the cell value; maximalBet
				// keeps the raw highest bid.
				for (int i = 0; i < mBets.length; i++) {
					if (minBet < mBets[i]) {
						minBet = mBets[i];
					}
				}
				int maximalBet = minBet;
				if (minBet < qPrice) {
					minBet = qPrice;
				}
				for (int i = 0; i < mScores.length; i++) {
					if (mBets[i] == -1) {
						numPassed++;
					} else if (mBets[i] > 0) {
						whoplay = i;
					}
				}
				// Settled when every seat but one has passed and the remaining seat has bid.
				if (numPassed == mScores.length - 1 && whoplay != -1) {
					process = true;
				}
				// If everyone passed, the chooser plays at the cell value.
				if (numPassed == mScores.length) {
					whoplay = mTurnPlayer;
					mMaxBetPlayer = mTurnPlayer;
					process = true;
					mBets[mTurnPlayer] = mSelQuestion.q.mPos * mRoundNumber * 100;
					mScores[mTurnPlayer].showAnswer(Game.r.getString(R.string.nominal));
				}
				for (int s = 0; s < mScores.length; s++) {
					if (s != mMaxBetPlayer) {
						if (mBets[s] == -1) {
							mScores[s].showAnswer(Game.r.getString(R.string.skip));
						} else {
							mScores[s].showAnswer(null);
						}
						mScores[s].lightOn(false);
					}
				}

				// Only the first computer seat that can act does so in each tick.
				if (!process && mType == G.GameType.AI) {

					for (int i = 0; i < mScores.length; i++) {
						// A computer seat acts if it is under the top bid, can afford more than
						// it, or no bid beats the cell value yet, and it has not passed.
						if (mBets[i] < minBet && (mScores[i].score() > minBet || maximalBet < qPrice) && mBets[i] != -1 && i != mThisPlayer) {
							// 30% chance to pass instead of bidding.
							if (random.nextDouble() > .7) {
								mBets[i] = -1;
								mScores[i].showAnswer(Game.r.getString(R.string.skip));
								speed = 2;
								break;
							}
							// A bid between minBet and minBet plus up to 500 * ai_rank, rounded
							// down to hundreds and capped at the score. Example: minBet 400 and a
							// draw of 250 give (250 + 401) / 100 * 100 = 600.
							int maxDoBet = (int) (minBet + random.nextDouble() * (500 * mScores[i].ai_rank));
							int myBet = ((int) (random.nextDouble() * (maxDoBet)) + minBet + 1) / 100 * 100;
							if (myBet <= minBet) {
								myBet += 100;
							}
							if (myBet > mScores[i].score()) {
								myBet = mScores[i].score();
							}
							speed = 2;
							// If it cannot beat the top bid and has not bid, it takes nominal; if
							// the leader is all in, it answers all in; a bid equal to its score is
							// labelled all in.
							if (myBet <= minBet && mBets[i] == 0) {
								myBet = qPrice;
								mScores[i].showAnswer(Game.r.getString(R.string.nominal));
							} else if ((mMaxBetPlayer != -1) && (mBets[mMaxBetPlayer] == mScores[mMaxBetPlayer].score())) {
								myBet = mScores[i].score();
								mScores[i].showAnswer(Game.r.getString(R.string.va_bank));
							} else if (myBet == mScores[i].score()) {
								mScores[i].showAnswer(Game.r.getString(R.string.va_bank));
							} else {

								mScores[i].showAnswer("" + myBet);
							}
							mBets[i] = myBet;

							mMaxBetPlayer = i;
							break;
						}
						// Seats that cannot beat the current minimum are passed automatically.
						if (i != mMaxBetPlayer && mScores[i].score() <= minBet && mBets[i] != -1) {
							mBets[i] = -1;
							mScores[i].showAnswer(Game.r.getString(R.string.skip));
						}
					}
				}

				// The winner answers alone: the other seats count as answered, and mAnsweredNum =
				// n - 1 makes a wrong answer reveal at once.
				if (process) {
					mAnsweredNum = mScores.length - 1;
					mAnswerPlayer = whoplay;
					mTurnPlayer = mAnswerPlayer;
					for (int i = 0; i < mScores.length; i++) {
						mAnswered[i] = i != whoplay;
						if (i != whoplay) {
							mScores[i].showAnswer(Game.r.getString(R.string.skip));
						}
					}
					speed = 2;
					mStage = 19;
				}

				doDraw = true;
			}
			break;
		// After 2 s the labels and tables clear, and stage 6 shows the question.
		case 19:
			speed -= t;
			if (speed <= 0) {
				for (int i = 0; i < mScores.length; i++) {
					mScores[i].showAnswer(null);
					getParent().removeObject(mScores[i]);
				}
				mStage = 6;
			}
			break;
		// Final setup: finalists are seats with a positive score, a random finalist strikes first,
		// and the seven-subject menu opens.
		case 20:
			String[] final_subjects = new String[mFinalSubjects.size()];
			int[] final_ids = new int[mFinalSubjects.size()];
			for (int i = 0; i < mFinalSubjects.size(); i++) {
				final_subjects[i] = mFinalSubjects.get(i).mName.replace("\n", " ");
				final_ids[i] = i;
			}
			for (int i = 0; i < mPlayFinal.length; i++) {
				mPlayFinal[i] = mScores[i].score() > 0;
				mFinalistCount += mPlayFinal[i] ? 1 : 0;
			}
			do {
				mFinalChooser = (int) (random.nextDouble() * mScores.length);
			} while (!mPlayFinal[mFinalChooser]);
			// Non-finalists count as answered, so the final's answer loop skips them.
			for (int i = 0; i < mAnswered.length; i++) {
				mAnswered[i] = !mPlayFinal[i];
			}
			mAnswers = new String[mAnswered.length];
			for (int i = 0; i < mAnswers.length; i++) {
				mAnswers[i] = "";
			}

			// Only the seat whose turn it is may strike a subject.
			IPressButton finalListener = new IPressButton() {

				@Override
				public void itemPressed(int id, SButton s) {
					if (mFinalChooser == mThisPlayer) {
						removeFinalSubject(id);
					}
				}
			};
			mFinalChoose = new Menu(final_subjects, final_ids, finalListener, getParent(), false, 0);
			mFinalChoose.show();
			showFinalChooser();
			// Offline, the striking seat becomes the local seat so the tap is accepted.
			if (mType == G.GameType.Offline) {
				mThisPlayer = mFinalChooser;
			}
			speed = 3;
			subject_blink = 10;
			mStage = 21;

			doDraw = true;
			break;
		// Computer striking: a random remaining subject is highlighted every 10 frames, and one is
		// struck after 3 s; a human strikes by tapping the menu.
		case 21:
			if (mType == G.GameType.AI && mFinalChooser != mThisPlayer) {
				// final step: computer removes a subject
				speed -= t;
				subject_blink--;
				if (speed <= 0) {

					ArrayList<Integer> itemsLeft = new ArrayList<Integer>();
					for (int i = 0; i < mFinalSubjects.size(); i++) {
						if (!mFinalSubjects.get(i).finalRemoved) {
							itemsLeft.add(i);
						}
					}
					lightFinalChoose = -1;
					removeFinalSubject(itemsLeft.get((int) (random.nextDouble() * itemsLeft.size())));
				} else if (subject_blink < 0) {
					subject_blink = 10;
					ArrayList<Integer> itemsLeft = new ArrayList<Integer>();
					for (int i = 0; i < mFinalSubjects.size(); i++) {
						if (!mFinalSubjects.get(i).finalRemoved) {
							itemsLeft.add(i);
						}
					}
					lightFinalChoose = itemsLeft.get((int) (random.nextDouble() * itemsLeft.size()));
				}
				doDraw = true;
			}
			break;
		// After 3 s, the one subject left is announced and the finalists' tables are shown.
		case 22:
			speed -= t;
			if (speed <= 0) {
				mFinalChoose.hide();
				for (Subject s : mFinalSubjects) {
					if (!s.finalRemoved) {
						sPlayTo = s;
						break;
					}
				}
				if (this.bTextQuestion == null) {
					initTextQuestion();
				}
				this.bTextQuestion.mTextScale = .1f;
				this.bTextQuestion.aText.color(1, 1, 1, 1);
				this.bTextQuestion.aText.mDisplayWidth = (int) (700 * AngleSurfaceView.rScaleX);
				this.bTextQuestion.aText.set(Game.r.getString(R.string.play_subject) + ":  " + sPlayTo.mName);
				// Id -7 lets a tap skip the 5-second wait.
				this.bTextQuestion.id = -7;
				this.bTextQuestion.vAlign = 0;
				addObject(this.bTextQuestion);
				for (int i = 0; i < mScores.length; i++) {
					getParent().removeObject(mScores[i]);
					if (!mPlayFinal[i]) {
						continue;
					}
					getParent().addObject(mScores[i]);
					mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
					mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
					mScores[i].remove(4, 10, true);
				}
				mStage = 23;
				speed = 5;
				doDraw = true;
			}
			break;
		// Grows the announcement, then after 5 s asks for the final bet on the UI thread; the bet
		// callback moves to stage 26.
		case 23:
			this.bTextQuestion.mTextScale += .05f;
			if (this.bTextQuestion.mTextScale > 1) {
				this.bTextQuestion.mTextScale = 1;
			}
			speed -= t;
			if (speed <= 0) {
				Game.Instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						doAskBet(mThisPlayer, false);
					}
				});
				mStage = -1;
				doDraw = true;
			}
			break;
		// Final countdown; speed starts equal to the clock, so the music stops when time runs out.
		case 24:
			watchTime -= t;
			mWatchArrow.mRotation = ((360 / waitTime) * watchTime) - 180;
			if (watchTime <= 0) {
				sndTime.play(1, false);
				// Time is up: each finalist who has not answered gives no answer and loses the bet.
				mDoAnswer.remove(1);
				removeObject(mWatchArrow);
				// The local seat counts as answering, so enterTextDone takes the final path; the
				// loop stops once that call leaves stage 24.
				mAnswerPlayer = mThisPlayer;
				for (int i = 0; i < mAnswered.length && mStage == 24; i++) {
					if (!mAnswered[i]) {
						if (mType == G.GameType.Offline) {
							mThisPlayer = i;
						}
						enterTextDone(Game.r.getString(R.string.no_answer));
					}
				}
			}
			this.bTextQuestion.mTextScale += .05f;
			if (this.bTextQuestion.mTextScale > 1) {
				this.bTextQuestion.mTextScale = 1;
			}
			speed -= t;
			if (speed <= 0) {
				mParentUI.sndStartFinal.stop();
			}
			doDraw = true;
			break;
		// Result: the finalist with the highest score wins, the first seat on ties. If there are
		// no finalists, winnerId stays -1; the offline text then has no name.
		case 25:
			speed -= t;
			if (speed <= 0) {
				mParentUI.resetSave();
				int winnerId = -1;
				int maxScore = -1;
				for (int i = 0; i < mScores.length; i++) {
					if (mPlayFinal[i]) {
						if (maxScore < mScores[i].score()) {
							maxScore = mScores[i].score();
							winnerId = i;
						}
					}
				}
				boolean winner = winnerId == mThisPlayer;
				if (mType == G.GameType.Offline) {
					this.bTextQuestion.aText.color(0, 1, 0, 1);
					if (winnerId > -1 && winnerId < mScores.length) {
						this.bTextQuestion.aText.set(Game.r.getString(R.string.won) + mScores[winnerId].name + Game.r.getString(R.string.with_result) + maxScore);
					} else {
						this.bTextQuestion.aText.set(Game.r.getString(R.string.won) + Game.r.getString(R.string.with_result) + maxScore);

					}
					// Offline, each player's win or loss is recorded by name.
					for (int i = 0; i < mScores.length; i++) {
						if (mParentUI.mPlayersOffline != null) {
							mParentUI.mPlayersOffline.winLose(mScores[i].name, i == winnerId);
						}
					}
				} else if (winner) {
					this.bTextQuestion.aText.color(0, 1, 0, 1);
					this.bTextQuestion.aText.set(Game.r.getString(R.string.gratz) + maxScore);
				} else {
					this.bTextQuestion.aText.color(1, 0, 0, 1);
					this.bTextQuestion.aText.set(Game.r.getString(R.string.lose) + mScores[mThisPlayer].score());
				}

				addObject(this.bTextQuestion);
				// Id -9 makes a tap on the result end the game.
				this.bTextQuestion.id = -9;
				this.bTextQuestion.vAlign = 0;
				this.bTextQuestion.setVisible(true);
				this.bTextQuestion.alphaBlink = 1;
				this.bTextQuestion.mSlowRemoveSpeed = 0;

				for (int i = 0; i < mScores.length; i++) {
					mScores[i].mSlowRemoveSpeed = 0;
					if (mPlayFinal[i]) {
						getParent().addObject(mScores[i]);
					}
				}
				mStage = -1;
				doDraw = true;
			}
			// no break: falls through to the online processing
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
			// Stage 25 also reaches this line; for stages onlineProcess does not handle, its
			// switch matches nothing, though it still lowers speed by t.
			onlineProcess(t);
			break;
		// Final question: looping music, buzzers stacked top-right, and a 120-second clock, 240
		// offline.
		case 26:
			mParentUI.sndStartFinal.play(1, true);
			this.bTextQuestion.aText.color(.6f, 1f, .6f, 1f);
			this.bTextQuestion.aText.mScale = 1;
			this.bTextQuestion.aText.mDisplayWidth = (int) (700 * AngleSurfaceView.rScaleX);
			this.bTextQuestion.aText.set(sPlayTo.questions.get(0).mText);
			this.bTextQuestion.mTextScale = .1f;
			this.bTextQuestion.id = -8;
			this.bTextQuestion.vAlign = 1;
			// Offline players answer through their own buzzers, so the panel ignores taps.
			if (mType == G.GameType.Offline) {
				this.bTextQuestion.id = -99;
			}
			mDoAnswer.x = AngleSurfaceView.roWidth - mDoAnswer.getWidth() - 20 * AngleSurfaceView.rScaleX;
			mDoAnswer.y = 20 * AngleSurfaceView.rScaleY;
			addObject(mDoAnswer);
			if (mDoAnswer2 != null) {
				mDoAnswer2.x = AngleSurfaceView.roWidth - mDoAnswer2.getWidth() - 20 * AngleSurfaceView.rScaleX;
				mDoAnswer2.y = 40 * AngleSurfaceView.rScaleY + mDoAnswer.getHeight();
				addObject(mDoAnswer2);
			}
			if (mDoAnswer3 != null) {
				mDoAnswer3.x = AngleSurfaceView.roWidth - mDoAnswer3.getWidth() - 20 * AngleSurfaceView.rScaleX;
				mDoAnswer3.y = 60 * AngleSurfaceView.rScaleY + 2 * mDoAnswer.getHeight();
				addObject(mDoAnswer3);
			}
			mStage = 24;
			int finalTime = OFFLINE_TIME;
			if (mType == G.GameType.Offline) {
				finalTime *= 2;
			}
			watchTime = finalTime;
			waitTime = finalTime;
			speed = finalTime;
			mPause.remove(5);
			addObject(mWatchArrow);
			doDraw = true;
			break;
		// All final answers are in: only the finalists' tables stay on screen, and the reveal
		// starts with the first seat.
		case 27:
			this.bTextQuestion.remove(5);
			for (int i = 0; i < mScores.length; i++) {
				getParent().removeObject(mScores[i]);
				if (!mPlayFinal[i]) {
					continue;
				}
				getParent().addObject(mScores[i]);
				mScores[i].mSlowRemoveSpeed = 0;
				mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
				mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
			}

			mFinalPlayerShow = 0;
			speed = 1;
			mStage = 28;
			doDraw = true;
			break;
		// Shows the next finalist's answer for 3 s, or, after the last one, the correct answer.
		case 28:
			speed -= t;
			if (speed <= 0) {
				while (mFinalPlayerShow < mPlayFinal.length && !mPlayFinal[mFinalPlayerShow]) {
					mFinalPlayerShow++;
				}
				if (mFinalPlayerShow >= mScores.length) {
					speed = 3;
					mStage = 30;
				} else {
					String answer = "";
					// Computer finalists bet a random part of their score, and answer wrongly when
					// a roll exceeds ai_rank * 0.8.
					if (mType == G.GameType.AI && mFinalPlayerShow != mThisPlayer) {
						mBets[mFinalPlayerShow] = (int) (random.nextDouble() * mScores[mFinalPlayerShow].score());
						if (random.nextDouble() > mScores[mFinalPlayerShow].ai_rank * .8f) {
							answer = getRandomText(yes_answers);
							for (String a : sPlayTo.questions.get(0).mAnswers) {
								if (a.startsWith("wg-")) {
									answer = a.substring(3, a.length());
								}
							}
						} else {
							for (String a : sPlayTo.questions.get(0).mAnswers) {
								if (!a.startsWith("wg-")) {
									answer = a;
								}
							}
						}
					} else if (mType == G.GameType.Offline) {
						answer = mAnswers[mFinalPlayerShow];
					} else {
						answer = mPlayerLastAnswer;
					}
					mScores[mFinalPlayerShow].doLight = true;
					mScores[mFinalPlayerShow].showAnswer(answer);
					speed = 3;
					mStage = 29;
					this.bTextQuestion.remove(5);
					doDraw = true;
				}
			}
			break;
		// Grades the shown answer, then adds or subtracts the seat's bet and announces it.
		case 29:
			speed -= t;
			if (speed <= 0) {
				mScores[mFinalPlayerShow].showAnswer(null);
				mScores[mFinalPlayerShow].doLight = false;

				if (isAnswerCorrect(mScores[mFinalPlayerShow].aAnswer.mString) == 1) {
					this.bTextQuestion.id = -1;
					this.bTextQuestion.aText.color(0f, 1f, 0f, 1f);
					this.bTextQuestion.aText.set(mScores[mFinalPlayerShow].name + Game.r.getString(R.string.this_is_correct_answer) + mBets[mFinalPlayerShow]);
					mScores[mFinalPlayerShow].addScore(mBets[mFinalPlayerShow]);
					this.bTextQuestion.vAlign = 0;
				} else {
					this.bTextQuestion.id = -1;
					this.bTextQuestion.aText.color(1f, .2f, 0f, 1f);
					this.bTextQuestion.aText.set(mScores[mFinalPlayerShow].name + Game.r.getString(R.string.this_is_incorrect_answer) + mBets[mFinalPlayerShow]);
					this.bTextQuestion.vAlign = 0;
					mScores[mFinalPlayerShow].addScore(-mBets[mFinalPlayerShow]);
				}
				addObject(this.bTextQuestion);
				mFinalPlayerShow++;
				speed = 3;
				mStage = 28;
				doDraw = true;
			}
			break;
		// After 3 s the correct answer is shown, then the result in stage 25.
		case 30:
			speed -= t;
			if (speed <= 0) {
				for (int i = 0; i < mScores.length; i++) {
					getParent().removeObject(mScores[i]);
				}
				this.bTextQuestion.aText.color(1f, 1f, 0f, 1f);
				this.bTextQuestion.aText.mScale = 1;
				this.bTextQuestion.aText.set(Game.r.getString(R.string.show_correct_answer) + sPlayTo.questions.get(0).mAnswers.get(0));
				this.bTextQuestion.vAlign = 1;
				speed = 3;
				mStage = 25;
				doDraw = true;
			}
			break;
		// Cat bag: the turn seat hands the question to another seat by tapping that seat's table;
		// offline any table accepts the tap.
		case 40:
			this.bTextQuestion.aText.color(0f, 1f, 1f, 1f);
			this.bTextQuestion.id = -99;
			this.bTextQuestion.vAlign = 0;
			this.bTextQuestion.aText.set(Game.r.getString(R.string.give_question));
			addObject(this.bTextQuestion);
			for (int i = 0; i < mScores.length; i++) {
				getParent().removeObject(mScores[i]);
				mScores[i].mSlowRemoveSpeed = 0;
				getParent().addObject(mScores[i]);
				mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
				mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
				if (mType == G.GameType.Offline || (mTurnPlayer == mThisPlayer)) {
					mScores[i].addListener(new IPressButton() {

						@Override
						public void itemPressed(final int id, SButton s) {
							// The listener's id is used as a seat index; picking oneself is
							// ignored.
							if (mTurnPlayer == id) {
								stepInProgress = false;
								return;
							}
							for (int i = 0; i < mScores.length; i++) {
								mScores[i].lightOn(i == id);
							}
							if (mScores != null && mScores[mTurnPlayer] != null) {
								mScores[mTurnPlayer].showAnswer(mScores[id].name.replace("\n", " "));
							}
							mTurnPlayer = id;
							speed = 4;
							mStage = 42;
						}
					});
				}
			}
			// A computer turn seat decides in stage 41; otherwise the screen waits for the tap.
			if (mType == G.GameType.AI && mTurnPlayer != mThisPlayer) {
				speed = 2;
				mStage = 41;
			} else {
				mStage = -1;
			}
			doDraw = true;
			break;
		// The computer hands the cat bag to seat +1 or +2; computer games always have three seats,
		// so it wraps: from seat 2, +1 gives 0 and +2 gives 1.
		case 41:
			speed -= t;
			if (speed <= 0) {
				int target = mTurnPlayer;
				if (random.nextDouble() > .5) {
					target++;
				} else {
					target = target + 2;
				}
				if (target > 2) {
					target -= 3;
				}
				mScores[mTurnPlayer].showAnswer(Game.r.getString(R.string.cat_play) + mScores[target].name);
				mTurnPlayer = target;
				speed = 4;
				mStage = 42;
				doDraw = true;
			}
			break;
		// After 4 s only the receiving seat may answer; a computer receiver then picks a price in
		// stage 43, a human one in stage 45.
		case 42:
			speed -= t;
			if (speed <= 0) {
				for (int i = 0; i < mAnswered.length; i++) {
					mAnswered[i] = mTurnPlayer != i;
				}
				for (int i = 0; i < mScores.length; i++) {
					getParent().removeObject(mScores[i]);
					mScores[i].mSlowRemoveSpeed = 0;
					mScores[i].removeListener();
				}
				if (mType == G.GameType.AI && mTurnPlayer != mThisPlayer) {
					mStage = 43;
				} else {
					mStage = 45;
				}
				doDraw = true;
			}
			break;
		// A computer receiver takes the next cat subject and picks its cheapest or dearest
		// question at 50% each; the price shown is mPos * 100 * round, e.g. 1000 for column 5 in
		// round 2.
		case 43:
			speed -= t;
			if (speed <= 0) {
				this.bTextQuestion.aText.color(0f, 1f, 0f, 1f);
				this.bTextQuestion.id = -99;
				this.bTextQuestion.vAlign = 0;
				mCatSubject = mCatsSubjects.get(mCurrentCatRound++);
				this.bTextQuestion.aText.set(Game.r.getString(R.string.subject) + ":  " + mCatSubject.mName);
				addObject(this.bTextQuestion);
				getParent().removeObject(mScores[mTurnPlayer]);
				mScores[mTurnPlayer].mSlowRemoveSpeed = 0;
				getParent().addObject(mScores[mTurnPlayer]);
				DBUtil.mLastErrInfo = mCatSubject.mName + "," + mCatSubject.mId;
				if (random.nextDouble() > .5) {
					mCatQuestion = mCatSubject.questions.get(0);
				} else {
					mCatQuestion = mCatSubject.questions.get(4);
				}
				mScores[mTurnPlayer].showAnswer(Game.r.getString(R.string.play_choose) + mCatQuestion.mPos * 100 * mRoundNumber);
				mStage = 46;
				speed = 3;
				doDraw = true;
			}
			break;
		// A human receiver picks between the first and last question of the cat subject; the menu
		// ids 0 and 4 index its question list.
		case 45:
			this.bTextQuestion.aText.color(0f, 1f, 0f, 1f);
			this.bTextQuestion.id = -99;
			this.bTextQuestion.vAlign = 0;
			mCatSubject = mCatsSubjects.get(mCurrentCatRound++);
			this.bTextQuestion.aText.set(Game.r.getString(R.string.subject) + ": " + mCatSubject.mName);
			addObject(this.bTextQuestion);
			String[] names = new String[] { mRoundNumber * 100 + "", mRoundNumber * 500 + "" };
			int[] ids = new int[] { 0, 4 };

			IPressButton catListener = new IPressButton() {

				@Override
				public void itemPressed(int id, SButton s) {
					mCatQuestion = mCatSubject.questions.get(id);
					mStage = 46;
				}
			};

			mCatSelectMenu = new Menu(names, ids, catListener, getParent(), false, 0);
			mCatSelectMenu.show();
			mStage = -1;
			doDraw = true;
			break;
		// Copies the cat question into the chosen cell so stages 6 to 9 and scoring work
		// unchanged; mAnsweredNum = n - 1 allows one answer only.
		case 46:
			speed -= t;
			if (speed <= 0) {
				if (mCatSelectMenu != null) {
					mCatSelectMenu.hide();
				}
				for (int i = 0; i < mScores.length; i++) {
					getParent().removeObject(mScores[i]);
					mScores[i].mSlowRemoveSpeed = 0;
					mScores[i].removeListener();
					mScores[i].showAnswer(null);
				}
				mAnsweredNum = mScores.length - 1;
				mSelQuestion.q.show = false;
				mSelQuestion.q.mAnswers = mCatQuestion.mAnswers;
				mSelQuestion.q.mText = mCatQuestion.mText;
				mSelQuestion.q.mPos = mCatQuestion.mPos;
				mStage = 6;
				doDraw = true;
			}
			break;

		}
		stepInProgress = false;
		super.step(time);
	}

	/**
	 * Server-driven stages: each runs once speed has counted down to zero or below and sets the
	 * next wait itself.
	 */
	private void onlineProcess(float t) {
		speed -= t;

		if (speed > 0) {
			return;
		}
		String res;
		doDraw = true;
		switch (mStage) {
		// Joins or polls a server game every 10 s. The reply decodes to "gameId~players", with
		// players separated by '#' as "name;portrait;deviceId;onlineId". An onlineId of 0 is an
		// empty seat, and the local seat is the one matching this device.
		case 100:
			speed = 10;
			res = DBUtil.postLocation(new String[] { "o", "k" }, new String[] {
					"l",
					DBUtil.getKey(new Object[] { Game.DeviceID(), pname, mScores[mThisPlayer].OnlineID, mOnlineGameID, mScores[1].portrait }) });
			if (res != null && res.length() > 0) {
				String[] conDat = DBUtil.decrypt(res).split("~");
				mOnlineGameID = Integer.parseInt(conDat[0]);
				initTextQuestion();
				bTextQuestion.aText.set(Game.r.getString(R.string.wait_players));
				bTextQuestion.vAlign = 0;
				addObject(bTextQuestion);
				int players_count = 0;

				String[] players = conDat[1].split("#");
				if (players.length > 0) {
					for (int i = 0; i < players.length; i++) {
						String[] pinf = players[i].split(";");
						if (Integer.parseInt(pinf[3]) == 0) {
							mScores[i].remove(0, 0, true);
						} else {
							if (mScores[i] != null) {
								players_count++;
								mScores[i].name = pinf[0];
								mScores[i].aName.set(mScores[i].name);
								mScores[i].portrait = Integer.parseInt(pinf[1]);
								mScores[i].setScore(0);
								mThisPlayer = Game.DeviceID().equals(pinf[2]) ? i : mThisPlayer;
								mTurnPlayer = mThisPlayer;
								mScores[i].OnlineID = Integer.parseInt(pinf[3]);
								if (mScores[i].getParent() == null) {
									mScores[i].mSlowRemoveSpeed = 0;
									getParent().addObject(mScores[i]);
									mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
									mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
								}
							}
						}
					}
				}
				// With all three seats filled, the device vibrates and the game data are fetched
				// next.
				if (players_count == 3) {
					mStage = 101;
					speed = 1;
					Game.mVibrator.vibrate(400);
					bTextQuestion.aText.set(Game.r.getString(R.string.get_game_data));
				}
				mParentUI.removeObject(mParentUI.bInet);

			} else {
				mParentUI.bInet.setText(Game.r.getString(R.string.reconnect));
				mParentUI.addObject(mParentUI.bInet);
				mParentUI.bInet.removeAfter(10);
			}
			break;
		// Fetches this game's subjects, then plays the intro; stage 2 then skips the download
		// because subjects_store is set.
		case 101:
			String subjData = DBUtil.downloadFileString(DBUtil.mDownloadURL + "o=s&k=" + DBUtil.getKey(new Object[] { Game.DeviceID(), mOnlineGameID }));
			if (subjData != null) {
				subjects_store = subjData.split("\r");
				mAnswerPlayer = 0;
				bTextQuestion.remove(5);
				if (mScores != null) {
					for (int i = 0; i < mScores.length; i++) {
						mParentUI.removeObject(mScores[i]);
					}
				}
				mStage = 0;
			} else {
				Game.Instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Game.Instance.showDialog(101, Game.r.getString(R.string.error_cap), Game.r.getString(R.string.no_connection), 0);
						mParentUI.stopGame();
					}
				});
			}
			break;
		// After the board is built: a local chooser reports it may choose and resumes any question
		// in progress; other seats report waiting, and both reopen a question the local seat has
		// not answered yet.
		case 102:
			checkServerState();
			mScores[mThisPlayer].isOnline = true;
			if (mAnswerPlayer == mThisPlayer) {

				if (mScores[mAnswerPlayer].OnlineState == G.OnlineStage.Login) {
					DBUtil.postLocation(new String[] { "o", "k" },
							new String[] { "i", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.ChooseQuestion.id }) });
				}

				// can choose
				othersWait();
				// State 1 means a cell has been chosen; states 2 and 3 mean answering is under
				// way.
				if (mCurrentOnlineState == 1) {
					DBUtil.postLocation(new String[] { "o", "k" },
							new String[] { "i", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.ChooseQuestion.id }) });
					hideOnlineQuestions();
					selectQuestion(mLastQuestionSelected);
				} else if (mCurrentOnlineState == 2 || mCurrentOnlineState == 3) {// Q answered
					if (mScores[mThisPlayer].mAnswer == null || mScores[mThisPlayer].mAnswer.length() == 0) {
						hideOnlineQuestions();
						selectQuestion(mLastQuestionSelected);
					} else {
						DBUtil.postLocation(new String[] { "o", "k" },
								new String[] { "i", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.AnswerDone.id }) });
						mStage = 105;
					}
				} else {
					mStage = -1;
				}
			} else {
				DBUtil.postLocation(new String[] { "o", "k" },
						new String[] { "i", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.WaitChooseQuestion.id }) });

				checkServerState();
				if (mCurrentOnlineState == 2 || mCurrentOnlineState == 3) {// Q answered
					if (mScores[mThisPlayer].mAnswer == null || mScores[mThisPlayer].mAnswer.length() == 0) {
						hideOnlineQuestions();
						selectQuestion(mLastQuestionSelected);
					} else {
						DBUtil.postLocation(new String[] { "o", "k" },
								new String[] { "i", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.AnswerDone.id }) });
						mStage = 105;
					}
				} else {
					mStage = 103;
				}
			}
			break;
		// Waiting loop that acts on the last polled state.
		case 103:
			mBlinkSelected = 0;
			switch (mCurrentOnlineState) {
			// Board state: once the grid is hidden, the last question's data are cleared, played
			// cells re-synced and the board restored, unless the server has moved to the next
			// round.
			case 0: // Q selection
				if (!SvoyaIgraUI.mGameBackground.drawGrid) {
					mSelQuestion = null;
					mSelSubject = null;
					mBlinkSelected = 0;
					for (int i = 0; i < mScores.length; i++) {
						mScores[i].mAnswerCorrect = 0;
						mScores[i].mAnswer = "";
						mScores[i].mAnswerTime = 0;
					}
					for (int i = 0; i < mAnswered.length; i++) {
						mAnswered[i] = false;
					}
					mPOnlineResult = 0;
					if (mServerRoundNumber != mRoundNumber) {
						mStage = 107;
						break;
					}
					hideOnlineQuestions();
					resetSet();
				}
				if (mAnswerPlayer == mThisPlayer) {
					// can choose
					if (mSelQuestion != null) {
						mSelQuestion = null;
					}
					mStage = -1;
					doDraw = true;
				} else {
					int startIndex = 0;
					if (mSelQuestion != null) {
						startIndex = mStrings.indexOf(mSelQuestion) + 1;
					}
					if (mSelQuestion != null)
						mSelQuestion.aText.color(1, .96f, .7f, 1);
					if (startIndex >= mStrings.size())
						startIndex = 0;
					for (int i = startIndex; i < mStrings.size(); i++) {
						if (mStrings.get(i).q != null && mStrings.get(i).q.show) {
							mSelQuestion = mStrings.get(i);
							break;
						}
					}
					mBlinkSelected = 1;
					speed = 1f;
				}
				break;
			case 1: // someone choose
				selectQuestion(mLastQuestionSelected);
				break;
			// Answering: tables are coloured 1 for seats that have answered and 0 for the rest,
			// re-checked every second.
			case 2:
				for (int i = 0; i < mScores.length; i++) {
					mScores[i].showAnswer(null);
					mScores[i].doLight = false;
					mScores[i].doColor = -1;
					if (mScores[i].mAnswer != null && mScores[i].mAnswer.length() != 0) {
						mScores[i].doColor = 1;
					} else {
						mScores[i].doColor = 0;
					}
				}
				speed = 1;
				break;
			// Results available: shown one seat at a time in stage 106.
			case 3:
				if (mPOnlineResult == 0) {
					checkServerState();
					mOnlineTurnWinner = -1;
					mStage = 106;
				}
				break;
			}
			break;
		// Posts the local answer with question id, score, time left in milliseconds (7.25 s gives
		// 7250) and the local grade; a blank answer is sent as the no-answer text.
		case 104: // post own answer
			String answer = mPlayerLastAnswer;
			if (answer == null || answer.trim().length() == 0) {
				answer = Game.r.getString(R.string.no_answer);
			}
			DBUtil.postLocation(new String[] { "o", "k" },
					new String[] {
							"i",
							DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.AnswerDone.id, mSelQuestion.q.mId, answer,
									mScores[mThisPlayer].score(), (int) (mAnswerTime * 1000), mLastAnswerCorrect }) });
			checkServerState();
			mStage = 105;
			break;
		// Shows the waiting panel, hides the board, and lays out every table with its colour set
		// by whether the seat answered.
		case 105:
			checkServerState();
			if (bTextQuestion != null) {
				removeObject(bTextQuestion);
			}
			bTextQuestion.aText.set(String.format(Game.r.getString(R.string.wait_others_answer)));
			bTextQuestion.vAlign = 0;
			addObject(bTextQuestion);

			if (SvoyaIgraUI.mGameBackground.drawGrid) {
				SvoyaIgraUI.mGameBackground.drawGrid = false;
				showAd();
				for (SButton sb : mStrings) {
					sb.setVisible(false);
				}
			}

			for (int i = 0; i < mScores.length; i++) {
				getParent().removeObject(mScores[i]);
				mScores[i].mSlowRemoveSpeed = 0;
				mScores[i].doLight = false;
				getParent().addObject(mScores[i]);
				if (mScores[i].mAnswer != null && mScores[i].mAnswer.length() > 0) {
					mScores[i].doColor = 0;
				} else {
					mScores[i].doColor = 1;
				}
				mScores[i].x = 20 * AngleSurfaceView.rScaleX + mScores[i].getWidth() * i;
				mScores[i].y = AngleSurfaceView.roHeight - mScores[i].getHeight();
			}
			mStage = 103;
			break;
		// Goes through the tables in descending mAnswerTime, one every 5 s. The first right answer
		// is announced as the winner and ends the walk; a wrong answer or no answer is announced
		// and the walk moves on.
		case 106: // result
			ScoreTable[] mAnsSorted = new ScoreTable[mScores.length];
			for (int i = 0; i < mScores.length; i++) {
				mAnsSorted[i] = mScores[i];
			}
			Arrays.sort(mAnsSorted, new Comparator<ScoreTable>() {

				@Override
				public int compare(ScoreTable first, ScoreTable second) {
					return second.mAnswerTime - first.mAnswerTime;
				}
			});

			if (mPOnlineResult < mScores.length && mCurrentOnlineState == 3) {
				for (int i = 0; i < mScores.length; i++) {
					mScores[i].showAnswer(null);
					mScores[i].doLight = false;
				}
				bTextQuestion.mTextScale = 1;
				if (mAnsSorted[mPOnlineResult].mAnswerCorrect == 1) {
					if (mOnlineTurnWinner == -1) {
						bTextQuestion.aText.set(Game.r.getString(R.string.winner));
						mAnsSorted[mPOnlineResult].doLight = true;
						for (int i = 0; i < mScores.length; i++) {
							if (mScores[i] == mAnsSorted[mPOnlineResult]) {
								mOnlineTurnWinner = i;
							}
							mScores[i].doColor = -1;
						}
						bTextQuestion.aText.color(0f, 1f, 0f, 1f);
						mAnsSorted[mPOnlineResult].showAnswer(mAnsSorted[mPOnlineResult].mAnswer);
						mAnsSorted[mPOnlineResult].doLight = true;
						// 3 equals the seat count of online games, so this ends the walk.
						mPOnlineResult = 3;
						speed = 5;
					}
				} else {
					if (Game.r.getString(R.string.no_answer).equalsIgnoreCase(mAnsSorted[mPOnlineResult].mAnswer)) {
						bTextQuestion.aText.color(1f, 1f, 0f, 1f);
						bTextQuestion.aText.set(Game.r.getString(R.string.no_answer));
					} else {
						bTextQuestion.aText.color(1f, 0f, 0f, 1f);
						bTextQuestion.aText.set(Game.r.getString(R.string.incorrect));
						mAnsSorted[mPOnlineResult].showAnswer(mAnsSorted[mPOnlineResult].mAnswer);
						mAnsSorted[mPOnlineResult].doLight = true;
					}
					speed = 5;
					mPOnlineResult++;
				}

			} else {
				messageShow(Game.r.getString(R.string.wait_others_ready), 10, 1, 1, 0.4f);

				DBUtil.postLocation(new String[] { "o", "k" },
						new String[] { "i", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.ReadyNext.id }) });
				checkServerState();
				for (int i = 0; i < mScores.length; i++) {
					mScores[i].doColor = -1;
					getParent().removeObject(mScores[i]);
				}
				showCorrectAnswer(Game.r.getString(R.string.answer) + ":", 1);
			}
			break;
		// Starts the next round on the same screen: board lists are cleared and the intro replays
		// with the new round number.
		case 107: // next round start
			mRoundNumber++;
			mStrings.clear();
			mCatsSubjects.clear();
			mSubjects.clear();
			mFinalSubjects.clear();
			for (int i = 0; i < mAnswered.length; i++) {
				mAnswered[0] = false;
			}
			bRound.setText((mRoundNumber) + Game.r.getString(R.string.round));
			mStage = 0;
			break;
		}
	}

	/**
	 * Hides the cells the server lists as played, given as a comma-separated list of question ids;
	 * empty entries are skipped.
	 */
	private void hideOnlineQuestions() {
		String res = DBUtil.postLocation(new String[] { "o", "k" },
				new String[] { "d", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID }) });
		if (res != null) {
			String[] questions = res.split(",");
			for (String q : questions) {
				if (q.length() > 0) {
					int qId = Integer.parseInt(q);
					for (SButton sb : mStrings) {
						if (sb.q != null && sb.q.mId == qId) {
							sb.q.show = false;
							sb.setVisible(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Polls the shared game state. The reply is '#'-separated: seat data, answering seat, state,
	 * chosen question id, cells done and server round. Seat data are '~'-separated per seat, as
	 * "state|score|answer|correct|time".
	 */
	private void checkServerState() {
		if (releasing || mScores == null) {
			return;
		}
		// Stays -99 when there is no reply, so callers see no known state.
		mCurrentOnlineState = -99;
		String res = DBUtil.postLocation(new String[] { "o", "k" },
				new String[] { "a", DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.WaitChooseQuestion.id }) });
		if (res != null) {
			String[] dat = res.split("#");

			int newAnswerer = Integer.parseInt(dat[1]);
			mCurrentOnlineState = Integer.parseInt(dat[2]);
			mLastQuestionSelected = Integer.parseInt(dat[3]);
			roundsDone = Integer.parseInt(dat[4]);
			mServerRoundNumber = Integer.parseInt(dat[5]);
			// A change of answering seat is announced: green for the local player, yellow for
			// others.
			if (mAnswerPlayer != newAnswerer && newAnswerer > -1) {
				if (newAnswerer == mThisPlayer) {
					messageShow(Game.r.getString(R.string.now_your_tourn), 5, 0, 1, 0);
				} else {
					messageShow(String.format(Game.r.getString(R.string.now_player_tourn), mScores[newAnswerer].name), 5, 1, 1, 0);
				}
			}
			mAnswerPlayer = newAnswerer;
			mTurnPlayer = mAnswerPlayer;

			// Adopts the server's chosen cell when none is selected locally.
			if (mLastQuestionSelected > 0 && mSelQuestion == null) {
				for (SButton sb : mStrings) {
					if (sb.q != null && sb.id == mLastQuestionSelected) {
						mSelQuestion = sb;
						break;
					}
				}
			}

			String[] inf = dat[0].split("~");
			for (int i = 0; i < inf.length; i++) {
				if (mScores == null || mScores[i] == null) {
					continue;
				}
				String[] playerInf = inf[i].split("\\|");
				mScores[i].OnlineState = G.stateById(Integer.parseInt(playerInf[0].trim()));
				mScores[i].setScore(Integer.parseInt(playerInf[1].trim()));
				mScores[i].mAnswerCorrect = Integer.parseInt(playerInf[3].trim());
				mScores[i].mAnswerTime = Integer.parseInt(playerInf[4].trim());
				if (playerInf.length >= 3) {
					mScores[i].mAnswer = playerInf[2];
				}
			}
			// Seats in the Disconnected state count as offline and all others as online; any
			// change is announced.
			int waitFor = mAnswerPlayer;
			for (int i = 0; i < inf.length; i++) {
				boolean bOnline = mScores[i].isOnline;

				switch (mScores[i].OnlineState) {
				case ChooseQuestion:
					mScores[i].isOnline = true;
					break;
				case Disconnected:
					// presume player log off
					if (mScores[i].isOnline) {
						mScores[i].isOnline = false;
					}
					break;

				default:
					mScores[i].isOnline = true;
					break;
				}
				if (bOnline != mScores[i].isOnline) {
					if (!mScores[i].isOnline) {
						messageShow(String.format(Game.r.getString(R.string.player_disconnected), mScores[i].name), 3, 1, 0, 0);
					} else {
						messageShow(String.format(Game.r.getString(R.string.player_become_online), mScores[i].name), 3, 0, 1, 0);
					}
				}
			}
			// While a question is on screen, the player is told to answer; otherwise a banner
			// shows who is being waited for.
			switch (mStage) {
			case 5:
			case 6:
			case 7:
			case 8:
				messageShow(Game.r.getString(R.string.answer_and_wait), 20, 1, 1, 1);
				break;
			default:
				if (waitFor == mThisPlayer) {
					othersWait();
				} else if (waitFor > -1) {
					youWait(mScores[waitFor].name);
				}
			}
		}
	}

	/**
	 * Shows text in the online message banner for time seconds; null hides it, and repeating the
	 * text already shown only extends its time.
	 */
	private void messageShow(String msg, float time, float r, float g, float b) {
		if (msg == null) {
			mParentUI.bOnlineMessage.remove(5);
		} else if ((!msg.equals(mParentUI.bOnlineMessage.aText.mString)) || (mParentUI.bOnlineMessage.getParent() == null)) {
			mParentUI.bOnlineMessage.aText.color(r, g, b, 0);
			mParentUI.bOnlineMessage.setText(msg);
			mParentUI.bOnlineMessage.removeAfter(time);
			mParentUI.addObject(mParentUI.bOnlineMessage);
			mParentUI.bOnlineMessage.setPosition(800 * AngleSurfaceView.rScaleX - mParentUI.bOnlineMessage.getWidth() - 30 * AngleSurfaceView.rScaleX, 1);
		} else {
			mParentUI.bOnlineMessage.removeAfter(time);
		}
	}

	private void hideMessage() {
		mParentUI.bOnlineWait.remove(10);
	}

	/**
	 * Yellow banner for 6 s naming the seat everyone waits for.
	 */
	private void youWait(String who) {
		mParentUI.bOnlineWait.aText.color(1f, 1f, 0f, 1f);
		mParentUI.bOnlineWait.setText(String.format(Game.r.getString(R.string.you_wait), who));
		mParentUI.bOnlineWait.removeAfter(6);
		mParentUI.bOnlineWait.setPosition(30 * AngleSurfaceView.rScaleX, 0);
		mParentUI.addObject(mParentUI.bOnlineWait);
	}

	/**
	 * Red banner for 6 s telling the local chooser that the others are waiting.
	 */
	private void othersWait() {
		mParentUI.bOnlineWait.aText.color(1f, 0f, 0f, 1f);
		mParentUI.bOnlineWait.setText(Game.r.getString(R.string.others_wait));
		mParentUI.bOnlineWait.removeAfter(6);
		mParentUI.bOnlineWait.setPosition(30 * AngleSurfaceView.rScaleX, 0);
		mParentUI.addObject(mParentUI.bOnlineWait);
	}

	/**
	 * Offline final bets: prompts seat after seat from player, skipping non-finalists; any input
	 * that is not a number from 1 to the seat's score asks the same seat again, and after the last
	 * seat the final question opens.
	 */
	private void doAskOfflineBet(final int player) {
		if (player >= mScores.length) {
			mStage = 26;
		} else {
			if (!mPlayFinal[player]) {
				doAskOfflineBet(player + 1);
				return;
			}
			Game.Instance.showInputNameDialog(String.format(Game.r.getString(R.string.enter_digit), 0, mScores[player].score()), Game.r.getString(R.string.your_bet) + mScores[player].name
					+ ":", new ITextEntered() {

				@Override
				public void enterTextDone(String text) {
					int bet = 0;
					try {
						bet = Integer.parseInt(text);
					} catch (Exception e) {

					}
					if (bet > 0 && bet <= mScores[player].score() || bet == 1) {
						mBets[player] = bet;
						doAskOfflineBet(player + 1);
					} else {
						doAskOfflineBet(player);
					}
				}
			});
		}
	}

	/**
	 * Opens an auction bid for one seat. A seat already leading is ignored; depending on the
	 * state, it offers an all-in match, a nominal bid or a free amount, and every callback returns
	 * to stage 18.
	 */
	private void doAskAuctionBet(final int player) {
		if (mMaxBetPlayer == player) {
			return;
		}
		// minBet starts as the highest bid raised to at least the cell value, and maximalBet is
		// the raw highest.
		int qPrice = mSelQuestion.q.mPos * mRoundNumber * 100;

		int minBet = 0, max;
		for (int i = 0; i < mBets.length; i++) {
			if (minBet < mBets[i]) {
				minBet = mBets[i];
			}
		}
		int maximalBet = minBet;
		if (minBet < qPrice) {
			minBet = qPrice;
		}
		if (mMaxBetPlayer != -1 && mScores[player].score() <= maximalBet && mType != G.GameType.Offline) {
			return;// can't outbid the current highest bet
		}
		// Offline, a seat that cannot reach the current minimum is told it can only pass, and is
		// passed.
		if (mType == G.GameType.Offline && mMaxBetPlayer != -1 && mMaxBetPlayer != player && minBet > mScores[player].score()) {
			Game.Instance.showDialog(101, Game.r.getString(R.string.info_cap), Game.r.getString(R.string.skip_only), 0);
			mBets[player] = -1;
			mScores[player].showAnswer(Game.r.getString(R.string.skip));
			mStage = 18;
			return;
		}

		mStage = -1;
		// When someone leads, the next bid must be at least 100 more: with a cell value of 400 and
		// a bid of 600, the prompt asks for 700 up to the seat's score.
		if (mMaxBetPlayer != -1) {
			minBet += 100;
		}
		// max is the most this seat can offer; it equals the cell value only when nobody leads and
		// the score does not exceed the cell value, e.g. a cell worth 500 and a score of 300.
		if (mScores[player].score() > minBet) {
			max = mScores[player].score();
		} else {
			max = minBet;
		}

		// If the leader is all in, the only choices are to go all in too or to pass.
		if (mMaxBetPlayer != -1 && mBets[mMaxBetPlayer] == mScores[mMaxBetPlayer].score()) {

			Game.Instance.showInputAucDialogVaBank(Game.r.getString(R.string.enter_vabank), mScores[player].name + Game.r.getString(R.string.your_bet1), new ITextEntered() {

				@Override
				public void enterTextDone(String text) {
					if (text != null) {
						mBets[player] = mScores[player].score();
						mMaxBetPlayer = player;
						mScores[player].showAnswer(Game.r.getString(R.string.va_bank));
					} else {
						mBets[player] = -1;
						mScores[player].showAnswer(Game.r.getString(R.string.skip));
					}
					mStage = 18;
					speed = 2;
				}
			});
		} else if (max == qPrice) {
			Game.Instance.showInputAucDialogNominal(Game.r.getString(R.string.enter_nominal), mScores[player].name + Game.r.getString(R.string.your_bet1), new ITextEntered() {

				@Override
				public void enterTextDone(String text) {
					if (text == null) {
						mBets[player] = -1;
						mScores[player].showAnswer(Game.r.getString(R.string.skip));
					} else {
						int qPrice = mSelQuestion.q.mPos * mRoundNumber * 100;
						mBets[player] = qPrice;
						mMaxBetPlayer = player;
						mScores[player].showAnswer(Game.r.getString(R.string.nominal));
					}
					mStage = 18;
					speed = 2;
				}
			});
		} else {
			ITextEntered betListener = new ITextEntered() {

				@Override
				public void enterTextDone(String text) {
					int bet = 0;
					if (text == null) {
						mBets[player] = -1;
						mScores[player].showAnswer(Game.r.getString(R.string.skip));
						mStage = 18;
						speed = 2;
					} else {
						try {
							bet = Integer.parseInt(text);
						} catch (Exception e) {

						}
						int qPrice = mSelQuestion.q.mPos * mRoundNumber * 100;
						int minBet = 0;
						for (int i = 0; i < mBets.length; i++) {
							if (minBet < mBets[i]) {
								minBet = mBets[i];
							}
						}
						if (minBet < qPrice) {
							minBet = qPrice;
						}
						// Rounded down to hundreds, so 750 becomes 700. The minimum recomputed
						// here has no +100, but a bid must exceed it, so against a 600 bid, 650
						// (rounded to 600) is asked again and 700 is accepted.
						bet = bet / 100 * 100;
						if (bet == qPrice && (mMaxBetPlayer < 0 || bet > mBets[mMaxBetPlayer])) {
							mBets[player] = bet;
							mMaxBetPlayer = player;
							mScores[player].showAnswer(Game.r.getString(R.string.nominal));
							mStage = 18;
							speed = 2;
						} else if ((bet > 0 && bet <= mScores[player].score() && bet > minBet) || bet == 1) {
							if (bet <= minBet) {
								bet += 100;
								if (bet > mScores[player].score()) {
									bet = mScores[player].score();
								}
							}
							mBets[player] = bet;
							mMaxBetPlayer = player;
							if (mScores[player].score() == mBets[player]) {
								mScores[player].showAnswer(Game.r.getString(R.string.va_bank));
							} else {
								mScores[player].showAnswer("" + mBets[player]);
							}
							mStage = 18;
							speed = 2;
						} else {
							doAskAuctionBet(player);
						}
					}
				}
			};
			String message = String.format(Game.r.getString(R.string.enter_digit), minBet, max) + Game.r.getString(R.string.bet_correct);
			String head = mScores[player].name + Game.r.getString(R.string.your_bet1);
			// The in-game keyboard is prefilled with the minimum bid; otherwise the auction dialog
			// is used.
			if (G.inkeyboard) {
				mParentUI.showKeyboard(message, head, "" + minBet, betListener, true);
			} else {
				Game.Instance.showInputAucDialog(message, head, betListener);
			}
		}
	}

	/**
	 * Final bet: offline games walk the seats through doAskOfflineBet; other games ask the local
	 * player alone, showing the allowed range only after a rejected entry.
	 */
	private void doAskBet(final int player, final boolean notice) {
		if (mType == G.GameType.Offline) {
			doAskOfflineBet(0);
		} else {
			Game.Instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Game.Instance.showInputNameDialog(
							notice
									? String.format(Game.r.getString(R.string.enter_digit), 0, mScores[player].score())
									: null,
							Game.r.getString(R.string.your_bet), new ITextEntered() {

								@Override
								public void enterTextDone(String text) {
									int bet = 0;
									try {
										bet = Integer.parseInt(text);
									} catch (Exception e) {
									}
									// A bet from 1 to the local seat's score opens the final
									// question; anything else asks again with the range shown.
									if (bet > 0 && bet <= mScores[mThisPlayer].score()) {
										mBets[mThisPlayer] = bet;
										mStage = 26;
									} else {
										doAskBet(player, true);
									}
								}
							});
				}
			});
		}
	}

	/**
	 * Creates the shared panel once, or detaches and resets the existing one, and gives it the
	 * full play-area geometry.
	 */
	private void initTextQuestion() {
		if (bTextQuestion != null) {
			removeObject(bTextQuestion);
			bTextQuestion.mSlowRemoveSpeed = 0;
			bTextQuestion.alphaBlink = 1;
		} else {
			bTextQuestion = new SButton(-1, -1, "", this, true, 10);
		}
		bTextQuestion.noTextScale = true;
		bTextQuestion.x = 34 * AngleSurfaceView.rScaleX;
		bTextQuestion.y = 30 * AngleSurfaceView.rScaleX;
		bTextQuestion.width = 740;
		bTextQuestion.height = 540;
	}

	/**
	 * Grade passed to the last showCorrectAnswer; stage 9 plays applause when it is 1.
	 */
	private int mAnswerIsCorrect;
	/**
	 * The one final subject left after six are struck out.
	 */
	private Subject sPlayTo;
	/**
	 * mFinalPlayerShow is the seat being revealed in stages 28 and 29; lightFinalChoose is the
	 * highlighted final-menu row, -1 for none.
	 */
	private int mFinalPlayerShow = -1, lightFinalChoose = -1;
	private float mChooseChance = .9f;
	/**
	 * Last server state and chosen question id read by checkServerState; -1 until the first reply.
	 */
	private int mCurrentOnlineState = -1, mLastQuestionSelected = -1;
	/**
	 * The cat-bag question and subject being played; stage 46 copies the question into the
	 * selected cell.
	 */
	Question mCatQuestion;
	Subject mCatSubject;
	private int mSwitchCorrectAnswer = 0;
	/**
	 * Seat whose answer won the current online question, -1 until found.
	 */
	private int mOnlineTurnWinner = -1;

	/**
	 * Set by release(); step and checkServerState then do nothing.
	 */
	boolean releasing = false;
	/**
	 * Seat holding the highest auction bid, -1 when nobody has bid.
	 */
	private int mMaxBetPlayer;

	/**
	 * Strikes one final subject; at most six of the seven can go. After each strike the turn
	 * passes to the next finalist in seat order, and the sixth strike goes to stage 22 after 3 s.
	 */
	private void removeFinalSubject(int id) {
		if (totalRemoved >= 6) {
			sndWrong.play(1f);
			return;
		}
		mFinalChoose.getSButton(id).setVisible(false);
		mFinalSubjects.get(id).finalRemoved = true;
		totalRemoved++;
		speed = 3;
		if (totalRemoved == 6) {
			mStage = 22;
		} else {
			// The seat that just struck leaves; the loop skips non-finalists, wrapping from the
			// last seat to 0.
			mScores[mFinalChooser].remove(0, 5, true);
			do {
				mFinalChooser++;
				if (mFinalChooser >= mScores.length) {
					mFinalChooser = 0;
				}
			} while (!mPlayFinal[mFinalChooser]);
			if (mType == G.GameType.Offline) {
				mThisPlayer = mFinalChooser;
			}
			showFinalChooser();
		}

	}

	private int totalRemoved;

	/**
	 * Puts the striking seat's table bottom-right, lit when it is the local player.
	 */
	private void showFinalChooser() {
		mScores[mFinalChooser].setPosition(AngleSurfaceView.roWidth - mScores[mFinalChooser].getWidth() - 20 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight
				- mScores[mFinalChooser].getHeight());
		mScores[mFinalChooser].doLight = mThisPlayer == mFinalChooser;
		mScores[mFinalChooser].mSlowRemoveSpeed = 0;

		if (getParent() != null && mScores[mFinalChooser] != null)
			getParent().addObject(mScores[mFinalChooser]);
	}

	public void start() {

	}

	/**
	 * Grades text against the current question's accepted answers, or the final's: 1 if the best
	 * score is at least 0.65, otherwise 2 if some answer reported the text as a partial match,
	 * else 0.
	 */
	public int isAnswerCorrect(String a) {
		int accept = 0;
		float maxResult = 0;
		boolean refine = false;

		if (mRoundNumber < 4) {
			if (mSelQuestion == null) {
				return accept;
			}
			for (String answer : mSelQuestion.q.mAnswers) {
				// Entries starting with "wg" are wrong-answer seeds and never count as accepted.
				if (!answer.startsWith("wg")) {
					// Online spell suggestions are used only for a human's answer: any offline
					// answer, or the local seat's in computer and online games.
					boolean onlineSpellCheck = (mType == G.GameType.Offline) || (mType == G.GameType.AI && mAnswerPlayer == mThisPlayer)
							|| (mType == G.GameType.Online && mAnswerPlayer == mThisPlayer);
					float res = compareAnswer(a, answer, onlineSpellCheck);
					if (res == 2) {
						refine = true;
						continue;
					}
					if (maxResult < res) {
						maxResult = res;
					}
				}
			}
		} else {
			for (String answer : sPlayTo.questions.get(0).mAnswers) {
				if (!answer.startsWith("wg")) {
					boolean onlineSpellCheck = (mType == G.GameType.Offline) || (mType == G.GameType.AI && mAnswerPlayer == mThisPlayer)
							|| (mType == G.GameType.Online && mAnswerPlayer == mThisPlayer);
					float res = compareAnswer(a, answer, onlineSpellCheck);
					if (res == 2) {
						refine = true;
						continue;
					}
					if (maxResult < res) {
						maxResult = res;
					}
				}
			}
		}
		accept = maxResult >= .65f ? 1 : 0;

		if (accept == 0 && refine) {
			accept = 2;
		}

		return accept;
	}

	/**
	 * Scores one typed text against one accepted answer: 1 for a match, 2 when the typed words are
	 * a proper subset, otherwise a similarity in [0,1] from compareTokens, or 0.
	 */
	public static float compareAnswer(String a, String answer, boolean useOnlineCheck) {
		String s = preprocess(answer);
		String s1 = preprocess(a);

		float ret = 0;

		// Exact match ignoring case and everything except Latin and Cyrillic letters, digits and
		// '?': "Mt. Everest" and "mount everest" both become "mounteverest".
		if (s1.replaceAll("[^A-Za-z0-9А-Яа-яЁё\\?]", "").trim().equalsIgnoreCase(s.replaceAll("[^A-Za-z0-9А-Яа-яЁё\\?]", "").trim())) {
			ret = 1;
		} else {
			// The accepted answer counts as a number unless parsing gives 0 for text other than
			// "0"; numbers must then be equal in value.
			double digAnswer = DBUtil.parseDouble(s);
			if (digAnswer == 0 && !s.equals("0")) {
				// Short answers of three characters or fewer must match exactly after
				// preprocessing.
				if (s.length() <= 3) {
					ret = s1.equals(s) ? 1 : 0;
				} else {

					String[] stokens = getTokens(s);
					String[] atokens = getTokens(s1);

					ret = 0;

					try {
						ret = compareTokens(atokens, stokens);

						if (!(ret >= .65f)) {
							// If the typed words contain every answer word, it is a match; if
							// every typed word is in the answer but some answer words are missing,
							// the caller may ask for more: "vinci" against "leonardo da vinci"
							// gives 2.
							if (contain(atokens, stokens)) {
								return 1;
							} else if (contain(stokens, atokens)) {
								return 2;
							} else if ((stokens.length > 1) && (atokens.length == 1) && atokens[0].startsWith(stokens[0])) {
								String newTok = "";
								for (String stok : stokens) {
									newTok += stok;
								}
								String[] newStokens = new String[] { newTok };
								ret = compareTokens(atokens, newStokens);
							} else if ((atokens.length > 1) && (stokens.length == 1) && stokens[0].startsWith(atokens[0])) {
								String newTok = "";
								for (String stok : atokens) {
									newTok += stok;
								}
								String[] newStokens = new String[] { newTok };
								ret = compareTokens(stokens, newStokens);
							}
						}
						// If still below 0.65, the tokens are compared again with spell-check
						// suggestions for the typed words.
						if (useOnlineCheck && ret < .65f) {
							ret = compareTokens(atokens, stokens, true);
						}

					} catch (Exception e) {
						DBUtil.postError(e);
					}
				}
			} else {
				double inputNumber = DBUtil.parseDouble(s1);
				ret = (inputNumber == digAnswer) ? 1 : 0;

			}
		}
		return ret;
	}

	/**
	 * Lowercases and trims, drops a trailing dot, expands some abbreviations and strips one
	 * leading article or question phrase, checked in this order, so "the st. louis" keeps "st.
	 * louis" unexpanded.
	 */
	private static String preprocess(String answer) {
		String s = answer.toLowerCase().trim();

		if (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		if (s.startsWith("the ")) {
			s = s.substring(4, s.length());
		}
		if (s.startsWith("st. ")) {
			s = "Saint " + s.substring(4, s.length());
		}
		if (s.startsWith("st ")) {
			s = "Saint " + s.substring(3, s.length());
		}
		if (s.startsWith("mt. ")) {
			s = "Mount " + s.substring(4, s.length());
		}
		if (s.startsWith("mr. ")) {
			s = "Mister " + s.substring(4, s.length());
		}
		if (s.startsWith("mt ")) {
			s = "Mount " + s.substring(3, s.length());
		}
		if (s.startsWith("dr. ")) {
			s = "Doctor " + s.substring(4, s.length());
		}
		if (s.startsWith("dr ")) {
			s = "Doctor " + s.substring(3, s.length());
		}
		if (s.startsWith("an ")) {
			s = s.substring(3, s.length());
		}
		if (s.startsWith("a ")) {
			s = s.substring(2, s.length());
		}
		if (s.startsWith("what is ")) {
			s = s.substring(8, s.length());
		}
		if (s.startsWith("who is ")) {
			s = s.substring(7, s.length());
		}
		if (s.startsWith("who are ")) {
			s = s.substring(8, s.length());
		}
		return s;
	}

	/**
	 * True when every token of input equals some token of answer ignoring case; an empty input is
	 * always contained.
	 */
	private static boolean contain(String[] answer, String[] input) {
		for (String s : input) {
			boolean yes = false;
			for (String a : answer) {
				if (a.equalsIgnoreCase(s)) {
					yes = true;
					break;
				}
			}
			if (!yes) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same comparison without spell-check suggestions.
	 */
	public static float compareTokens(String[] atokens, String[] stokens) {
		return compareTokens(atokens, stokens, false);
	}

	/**
	 * For each typed token, takes the best match over the expected tokens; the sum is divided by
	 * the larger token count, so [leonardo, vinci] against [leonardo, da, vinci] scores 2/3, about
	 * 0.67.
	 */
	public static float compareTokens(String[] atokens, String[] stokens, boolean useOnline) {
		float overall = 0;

		for (String atz : atokens) {

			String[] results = null;
			// Tokens longer than two characters may be replaced by the spell checker's
			// suggestions, each tried in turn; with none, the token itself is used.
			if (useOnline && atz.length() > 2) {
				results = DBUtil.doSpellCheck(atz);
			}
			if (results == null) {
				results = new String[1];
				results[0] = atz;
			}
			float final_match = 0;
			for (int c = 0; c < results.length; c++) {
				char[] a = results[c].toCharArray();
				float max_match = 0;
				for (String st : stokens) {
					char[] s = st.toCharArray();
					float matches = 0;
					// First measure: characters equal at the same position, with '?' in the
					// expected token matching anything, divided by the longer length.
					float len = a.length > s.length ? a.length : s.length;

					for (int i = 0; i < s.length; i++) {
						if (i >= a.length) {
							break;
						}
						if (s[i] != a[i] && s[i] != '?') {
							continue;
						}
						matches++;
					}
					matches /= len;
					if (matches >= 1) {

					} else {
						// Treats doubled letters in the expected token as single: "cofe" against
						// "coffee" scores 4 of 4 and counts as a full match.
						float collapsedMatches = 0;
						float l = len;
						int spos = 0;
						for (int i = 0; i < s.length; i++) {
							if (spos >= s.length) {
								continue;
							}
							if (i >= a.length) {
								break;
							}
							if (s[spos] == a[i]) {
								collapsedMatches++;
							}
							while ((spos + 1 < s.length) && s[spos] == s[spos + 1]) {
								spos++;
								l--;
							}
							spos++;
						}
						collapsedMatches /= l;
						if (matches < collapsedMatches) {
							matches = collapsedMatches;
						}
					}

					if (matches >= 1) {

					} else {
						// The same collapse applied to doubled letters in the typed token.
						float collapsedMatches = 0;
						float l = len;
						int spos = 0;
						for (int i = 0; i < a.length; i++) {
							if (spos >= a.length) {
								continue;
							}
							if (i >= s.length) {
								break;
							}
							if (a[spos] == s[i]) {
								collapsedMatches++;
							}
							while ((spos + 1 < a.length) && a[spos] == a[spos + 1]) {
								spos++;
								l--;
							}
							spos++;
						}
						collapsedMatches /= l;
						if (matches < collapsedMatches) {
							matches = collapsedMatches;
						}
					}

					// The typed token misses one letter: matching prefix plus matching suffix must
					// cover it, so "colr" against "color" gives 3 + 1 = 4, a match.
					if (matches >= 1) {

					} else if ((s.length - a.length) == 1) {
						float left = 0;
						float right = 0;

						for (int i = 0; i < s.length; i++) {
							if (i >= a.length) {
								break;
							}
							if (s[i] == a[i]) {
								left++;
							} else {
								break;
							}
						}
						int dif = s.length - a.length;
						for (int i = s.length - 1; i > 0; i--) {
							if (s[i] == a[i - dif]) {
								right++;
							} else {
								break;
							}
						}
						if (left + right == a.length) {
							matches = 1;
						}
					}

					// The typed token has one extra letter: the expected token must appear in it
					// in order, so "colour" contains "color" and matches.
					if (matches >= 1) {

					} else if ((a.length - s.length) == 1) {
						float mtot = 0;
						int spos = 0;
						for (int i = 0; i < a.length; i++) {
							if (spos >= s.length) {
								continue;
							}
							if (s[spos] == a[i]) {
								spos++;
								mtot++;
							}
						}
						if (mtot == s.length) {
							matches = 1;
						}
					}

					// Same lengths above three with exactly one differing letter count as a match.
					if (matches >= 1) {

					} else if (len > 3 && s.length == a.length) {
						int wrongCount = 0;
						for (int i = 0; i < a.length; i++) {
							if (s[i] != a[i]) {
								wrongCount++;
							}
						}
						if (wrongCount == 1) {
							matches = 1f;
						}
					}

					// Last chance: equal after stripping common endings, so "jumping" and "jumped"
					// both become "jum".
					if (matches >= 1) {

					} else {
						String atm = cutIng(results[c]);
						String stm = cutIng(st);

						if (atm.length() > 0 && atm.equals(stm)) {
							matches = 1;
						}
					}

					if (max_match < matches) {
						max_match = matches;
					}
				}
				if (final_match < max_match) {
					final_match = max_match;
				}
				// A perfect suggestion ends the search for this token.
				if (final_match == 1) {
					break;
				}
			}
			overall += final_match;

		}
		return overall / (atokens.length > stokens.length ? atokens.length : stokens.length);
	}

	/**
	 * Strips the first matching ending in this order, so longer endings win: "ping" before "ing",
	 * and "red" and "ped" are tried only after "s".
	 */
	private static String cutIng(String src) {
		String atm = src;
		if (src.endsWith("ping") && src.length() > 4) {
			atm = src.substring(0, src.length() - 4);
		} else if (src.endsWith("ring") && src.length() > 4) {
			atm = src.substring(0, src.length() - 4);
		} else if (src.endsWith("ling") && src.length() > 4) {
			atm = src.substring(0, src.length() - 4);
		} else if (src.endsWith("ying") && src.length() > 4) {
			atm = src.substring(0, src.length() - 4);
		} else if (src.endsWith("ing") && src.length() > 3) {
			atm = src.substring(0, src.length() - 3);
		} else if (src.endsWith("ie") && src.length() > 2) {
			atm = src.substring(0, src.length() - 2);
		} else if (src.endsWith("y") && src.length() > 1) {
			atm = src.substring(0, src.length() - 1);
		} else if (src.endsWith("s") && src.length() > 1) {
			atm = src.substring(0, src.length() - 1);
		} else if (src.endsWith("red") && src.length() > 3) {
			atm = src.substring(0, src.length() - 3);
		} else if (src.endsWith("ped") && src.length() > 3) {
			atm = src.substring(0, src.length() - 3);
		} else if (src.endsWith("ed") && src.length() > 2) {
			atm = src.substring(0, src.length() - 2);
		}

		return atm;
	}

	/**
	 * Splits text into comparison tokens: cut at a '(' after index 1, filler words dropped,
	 * abbreviations expanded, punctuation turned into spaces, and ё and й folded to е and и.
	 */
	private static String[] getTokens(String answer) {

		if (answer.indexOf("(") > 1) {
			answer = answer.substring(0, answer.indexOf("(")).trim();
		}
		// Only inner words match these patterns; preprocess already removed leading articles.
		answer = answer.replace(" the ", " ");
		answer = answer.replace(" an ", " ");
		answer = answer.replace(" and ", " ");
		answer = answer.replace(" of ", " ");
		answer = answer.replace(" st.", " Saint ");
		answer = answer.replace(" st ", " Saint ");
		answer = answer.replace(" mt.", " Mount ");
		answer = answer.replace(" mt ", " Mount ");
		answer = answer.replace(" mr ", " Mister ");
		answer = answer.replace(" mr. ", " Mister ");
		answer = answer.replace(" dr.", " Doctor ");
		answer = answer.replace(" dr ", " Doctor ");
		answer = answer.replace(" or ", " ");
		answer = answer.replaceAll("[^A-Za-z0-9А-Яа-яЁё\\?]", " ");
		answer = answer.replace("ё", "е").replace("й", "и").trim();

		String[] split = answer.split(" ");
		// Words mixing letters and digits are split where G.inclusiveSplit on digit runs gives two
		// or more non-blank parts; the text is re-split only if its length changed.
		try {
			int alength = answer.length();
			for (String s : split) {
				String[] ss = G.inclusiveSplit(s, "[0-9][0-9]*", 0);
				String newword = "";
				int count = 0;
				for (String ns : ss) {
					if (ns.trim().length() > 0) {
						count++;
					}
				}
				if (count > 1) {
					for (String ns : ss) {
						newword += ns + " ";
					}
					answer = answer.replace(s, newword);
				}
			}
			if (answer.length() != alength) {
				split = answer.split(" ");
			}
		} catch (Exception ignored) {

		}

		int count = 0;
		String[] ret;

		// Keeps tokens longer than one character or single digits, and drops a trailing 's' from
		// tokens of three or more characters, so "cats" becomes "cat".
		for (String s : split) {
			if (s.length() > 1 || s.matches("\\d")) {
				count++;
			}
		}
		// If no token qualifies, the whole text is one token.
		if (count == 0) {
			ret = new String[] { answer.length() >= 3 && answer.endsWith("s") ? answer.substring(0, answer.length() - 1) : answer };
		} else {
			ret = new String[count];
			int idx = 0;
			for (String s : split) {
				if (s.length() > 1 || s.matches("\\d")) {
					if (s.length() >= 3 && s.endsWith("s")) {
						s = s.substring(0, s.length() - 1);
					}
					ret[idx] = s;
					idx++;
				}
			}
		}

		return ret;
	}

	/**
	 * Static, so the answer-entry tip is shown once per process.
	 */
	private static boolean info_shown;

	Menu mPauseMenu;
	/**
	 * Per-seat flag for the current question: the seat answered, or may not answer (auction
	 * losers, cat-bag non-receivers, non-finalists).
	 */
	boolean[] mAnswered;
	private String pname;
	private int portrait;

	private boolean isWiFiConnected;
	private boolean isConnectionOnline;
	/**
	 * Time of the last accepted tap, for itemPressed's one-second guard.
	 */
	private long mPressDelay;
	/**
	 * Seconds until the next server poll; it starts at 0, so the first poll is immediate.
	 */
	private float onlineCheckInterval = 0;
	/**
	 * Last grade of the local answer, posted online in stage 104.
	 */
	private int mLastAnswerCorrect = -1;
	/**
	 * Index into the time-sorted tables during the online result walk.
	 */
	private int mPOnlineResult;

	private boolean mDrawRipples;
	/**
	 * Ripple marks, indexed [column][row] over the 5 by 6 board.
	 */
	private byte[][] mRipples = new byte[5][6];
	private int numRipples;
	private int rippleSize;
	
	/**
	 * Closes the screen: sets releasing so step stops, tells the server this seat disconnected
	 * (any error ignored), and removes the sounds, tables, panels and pause button from the UI.
	 */
	public void release() {
		releasing = true;
		try {
			if (mType == G.GameType.Online) {
				DBUtil.postLocation(new String[] { "o", "k" },
						new String[] {
								"i",
								DBUtil.getKey(new Object[] { Game.DeviceID(), mScores[mThisPlayer].OnlineID, mOnlineGameID, G.OnlineStage.Disconnected.id }) });
			}
		} catch (Exception e) {

		}
		removeObject(sndRound);
		removeObject(sndTime);
		if (mScores != null && mParentUI != null) {
			for (int i = 0; i < mScores.length; i++) {
				mParentUI.removeObject(mScores[i]);
			}
		}
		removeObject(mNotAgree);
		removeObject(bRound);
		removeObject(bTextQuestion);
		mParentUI.modal = null;
		mParentUI.removeObject(mPause);
	}

	/**
	 * Whole second last handled by the computer logic in stage 8.
	 */
	private int aiSecLeft;

	AngleRotatingSprite mWatchArrow;
	SButton bAuction, bCat;
	public AngleSound sndRound, sndTime, sndApplaud, sndWrong, sndAuction, sndCat;

}
