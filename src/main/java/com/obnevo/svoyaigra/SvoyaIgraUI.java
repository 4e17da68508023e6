/*
 * Runs the game's top-level screen on an Angle UI: it waits until the font textures are linked to
 * GL, lays out the logo and bottom buttons once the screen scale is known, and builds the main
 * menu after four seconds or a tap on the logo. Presses from this screen's widgets and menus
 * arrive as integer ids in itemPressed, which starts rounds, opens player setup, or toggles
 * settings kept in SharedPreferences and in static fields of G. The running round lives in gr:
 * startRound creates it only when none exists, while stopGame and nextRound release it under
 * mSync. saveState writes round progress and the board to preferences, and loadState reads the
 * round and game type back to resume it.
 */
package com.obnevo.svoyaigra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleObject;
import com.angle.AngleSound;
import com.angle.AngleSurfaceView;
import com.angle.AngleUI;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Also acts as the press listener for most of its own buttons and menus, so those widgets report
 * to itemPressed here.
 */
public class SvoyaIgraUI extends AngleUI implements IPressButton {
	
	/**
	 * Null when no round is running; startRound refuses to create a second round while set, and
	 * the back key and keyboard routing branch on it.
	 */
	public GameRoundScreen gr;
	
	int[] addText = new int[] {486, 551, 263, -40};
	
	/**
	 * Created in init; stopGame clears its drawGrid flag when a round ends.
	 */
	public static GameBackground mGameBackground;
	/**
	 * Stays null until init runs, and step reads that null as "init still pending".
	 */
	SButton bLogo = null;
	SButton bInet = null;
	SButton bOnlineWait = null;
	SButton bOnlineMessage = null;
	/**
	 * Held while stopGame and nextRound release gr and while saveState reads it, so a save never
	 * overlaps a release.
	 */
	private final Object mSync = new Object();
	SButton bSettings = null;
	SButton bRules = null;
	SButton bAbout = null;
	SButton bDonate = null;
	SButton bTxtAbout = null;
	/**
	 * Set to 1 when a new game starts and raised by nextRound; saveState treats 0 or 4 as nothing
	 * to resume.
	 */
	private int mCurrentRound = 0;
	public Menu mMenu;
	/**
	 * Seconds the logo stays up; step calls beginGame when it first crosses zero, and beginGame
	 * zeroes it so a tap on the logo cancels the timed call.
	 */
	private float mWaitLogo = 4f;
	/**
	 * Counts down in step; once below -30 it is reset to 10 and a redraw is requested, so this
	 * fires roughly every 40 seconds.
	 */
	private float showAdText = 10;
	Keyboard mKeyboard;
	/**
	 * Set by draw only when all three fonts have GL texture ids; until then step does nothing but
	 * forward to super.
	 */
	private boolean fontInited;
	public PlayerList mPlayersOnline;
	public PlayerList mPlayersOffline;
	/**
	 * shouldLoad and mGameType keep the arguments of a deferred startRound, so that setUpPlayer's
	 * OK button can start the same round later.
	 */
	protected boolean shouldLoad;
	private G.GameType mGameType;
	private AudioManager audio;
	AngleSound sndStartFinal;
	AngleSound sndBegin;
	/**
	 * Difficulty levels; case 22 and createMenu compare G.difficulty to these with ==, so any
	 * other value is shown as hard and is cycled back to low.
	 */
	public static float dif_low = 0.5f;
	public static float dif_mid = 0.7f;
	public static float dif_high = 1.0f;
	
	public SvoyaIgraUI(AngleSurfaceView avs, AngleActivity aa) {
		super(aa);
		audio = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
		sndStartFinal = new AngleSound(mActivity, R.raw.start_final);
		sndBegin = new AngleSound(mActivity, R.raw.begin);
		addObject(sndStartFinal);
		addObject(sndBegin);
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		G.muted = p.getBoolean("muted", false);
		// A silent or vibrate ringer forces mute for this session whatever the stored choice;
		// saveState writes the choice back only under a normal ringer.
		if(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
				audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
			G.muted = true;
		mute(G.muted);
	}

	@Override
	public void step(float secondPassed) {
		if(!fontInited) {
			super.step(secondPassed);
			return;
		}
		try {
			// Positions in init are scaled by rScaleX and rScaleY, so init waits until the surface
			// has a positive scale.
			if(bLogo == null && AngleSurfaceView.rScaleX > 0) {
				init();
			}
			
			showAdText -= secondPassed;
			if(showAdText < -30) {
				showAdText = 10;
				doDraw = true;
			}
			if(mWaitLogo > 0) {
				mWaitLogo -= secondPassed;
				if(mWaitLogo <= 0) {
					// beginGame opens dialogs, so it is posted to the UI thread rather than run
					// inside the step loop.
					Game.Instance.runOnUiThread(new Runnable() {
						public void run() {
							beginGame();
						}
					});
				}
			}
			super.step(secondPassed);
		}
		catch(Exception e) {
			DBUtil.postError(e);
			Game.Instance.errorClose();
		}
	}
	
	/**
	 * Layout uses an 800x600 reference scaled to the screen, so 400 * sx - width / 2 centres a
	 * widget horizontally. Animation defaults to on only when the screen is wider than 480.
	 */
	private void init() {
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		G.anim = p.getBoolean("anim", 
				AngleSurfaceView.roWidth > 480);
		G.inkeyboard = p.getBoolean("inkeyboard", false);
		G.difficulty = p.getFloat("difficulty", dif_mid);
		float sx = AngleSurfaceView.rScaleX;
		float sy = AngleSurfaceView.rScaleY;

		mGameBackground = new GameBackground();
		addObject(mGameBackground);
		// Id 0 with this as listener, so tapping the logo runs beginGame at once.
		bLogo = new SButton(0, 0, null, this, true, 15);
		bLogo.mBaseScale = 1.7f;
		bLogo.setPosition(400 * sx - bLogo.getWidth() / 2, 300 * sy - bLogo.getHeight() / 2);
		addObject(bLogo);
		
		// Status label with no listener; showOnlineList shows it only while the online list loads.
		bInet = new SButton(-1, 0, Game.r.getString(R.string.inet_connect), null, true, 0, 1.0f, null, Game.smallFont, true);
		bInet.setPosition(40 * sx, AngleSurfaceView.roHeight - bInet.getHeight() - 40 * sy);
		
		bOnlineWait = new SButton(-1, 0, Game.r.getString(R.string.others_wait), null, true, 0, 1.0f, null, Game.smallFont, true);
		bOnlineWait.setPosition(30 * sx, 0);
		bOnlineWait.noTextScale = true;
		
		bOnlineMessage = new SButton(-1, 0, Game.r.getString(R.string.others_wait), null, true, 0, 1.0f, null, Game.smallFont, true);
		// Right-aligned with a 30-unit margin: its right edge lands at 770 reference units.
		bOnlineMessage.setPosition(800 * sx - bOnlineMessage.getWidth() - 30 * sx, 0);
		bOnlineMessage.noTextScale = true;
		
		bDonate = new SButton(13, 11, null, this, false, 10);
		bSettings = new SButton(10, 12, null, this, false, 10);
		bAbout = new SButton(11, 2, null, this, false, 10);
		bRules = new SButton(12, 9, null, this, false, 10);
		
		// With a key ad the donate button is never placed; showButtons checks the same flag and
		// leaves it out.
		if(!AdModule.hasKeyAd) {
			bDonate.setPosition(90 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
			bSettings.setPosition(275 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
			bAbout.setPosition(455 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
			bRules.setPosition(635 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
		} else {
			bSettings.setPosition(90 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
			bAbout.setPosition(355 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
			bRules.setPosition(635 * AngleSurfaceView.rScaleX, AngleSurfaceView.roHeight - 140 * AngleSurfaceView.rScaleX);
		}
		
		// Built once here, but only added to the screen by showKeyboard.
		mKeyboard = new Keyboard(this, null);
		
		// startRound stops this sound if it is still playing when a round begins.
		sndBegin.play(1, false);
	}
	
	/**
	 * The listener info is set before the keyboard is added, and the round's pause button is
	 * hidden while the keyboard is up; digital picks the layout.
	 */
	public void showKeyboard(String msg, String cap, String initText, ITextEntered tex, boolean digital) {
		mKeyboard.setListenerInfo(msg, cap, initText, tex);
		Game.adMoveUp(true);
		addObject(mKeyboard);
		if(gr != null)
			gr.mPause.setVisible(false);
		mKeyboard.switchKeyboard(digital);
	}
	
	/**
	 * The answer goes only to the round screen, so with no round running it is dropped here.
	 */
	public void keyboardAnswer(String answer) {
		removeObject(mKeyboard);
		if(gr != null)
			gr.enterTextDone(answer);
	}
	
	/**
	 * Divides the music stream's volume index by 100.
	 */
	public float volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC) / 100f;
	}
	
	/**
	 * Sets only the shared flag; case 20 and saveState write it to preferences.
	 */
	public void mute(boolean mt) {
		G.muted = mt;
	}
	
	/**
	 * Volume keys change the music stream on key down but are consumed on both down and up. Back
	 * acts on key up: during a round the first press opens the pause menu, and a second press
	 * while it is open saves and stops the game.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		try {
			switch(ev.getKeyCode())
	        {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        	if(ev.getAction() == KeyEvent.ACTION_DOWN)
	        		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        	return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if(ev.getAction() == KeyEvent.ACTION_DOWN)
	        		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	        	return true;
			case KeyEvent.KEYCODE_BACK:
				if(ev.getAction() == KeyEvent.ACTION_UP) {
					// With ad network 17, Exit (case 3) sets should_exit and shows an ad, and this
					// back press then closes the activity.
					if(AdModule.useAdNetwork == 17) {
						Game.adManager.hideAdMainThread();
						if(Game.should_exit) {
							Game.Instance.finish();
						}
					} else if(AdModule.useAdNetwork == 7) {
						Game.adManager.hideAdMainThread();
					}
					if(gr != null) {
						if(gr.mPauseMenu.getParent() != null) {
							gr.mPauseMenu.hide();
							saveState();
							stopGame();
						} else {
							gr.mPauseMenu.show();
						}
					} else if(bTxtAbout != null && bTxtAbout.mParent != null) {
						itemPressed(0, bTxtAbout);
					} else {
						Game.Instance.finish();
					}
				}
				return true;
			}
			return super.dispatchKeyEvent(ev);
		}
		catch(Exception e) {
			DBUtil.postError(e);
			Game.Instance.finish();
		}
		return false;
	}
	
	/**
	 * A modal object gets the first chance at the touch; then children are tried from the last
	 * added to the first, and the first one that consumes the event ends the dispatch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if(modal != null) {
				if(((ScreenObject)modal).onTouchEvent(ev))
					return true;
			}
			for(int i = mChilds.length - 1; i >= 0 ; i--) {
				if(! (mChilds[i] instanceof ScreenObject))
					continue;
				boolean ate = ((ScreenObject)mChilds[i]).onTouchEvent(ev);
				if(ate)
					return ate;
			}
		}
		catch(Exception e) {
			DBUtil.postError(e);
			Game.Instance.finish();
		}
		return false;
	}
	
	/**
	 * Fonts must be linked to GL here because only draw has the GL context; the linking is retried
	 * on every frame until all three have ids.
	 */
	@Override
	public void draw(GL10 gl) {
		if(!fontInited) {
			if(Game.smallFont.mTexture.mHWTextureID <= 0)
				Game.smallFont.mTexture.linkToGL(gl);
			if(Game.midFont.mTexture.mHWTextureID <= 0)
				Game.midFont.mTexture.linkToGL(gl);
			if(Game.mid2Font.mTexture.mHWTextureID <= 0)
				Game.mid2Font.mTexture.linkToGL(gl);

			fontInited = Game.smallFont.mTexture.mHWTextureID > 0 && Game.midFont.mTexture.mHWTextureID > 0 && Game.mid2Font.mTexture.mHWTextureID > 0;
		}
		// Redraws are requested on every frame until the fonts are ready; after that the flag is
		// cleared on each frame and stays up only when other code raises it.
		doDraw = !fontInited;
		super.draw(gl);
	}

	/**
	 * Ids -1 and -2 also appear in the menu id arrays of createMenu, where they hide or show the
	 * bottom buttons; id 0 clears the logo or the about text.
	 */
	@Override
	public void itemPressed(int id, SButton sender) {
		switch(id) {
		case -2:
			showButtons();
			break;
		case -1:
			hideButtons();
			break;
		case 0: //Clear Logo
			beginGame();
			break;
		case 1: //New Game
			// mScores is static; new games clear it, and nextRound leaves it as it is between
			// rounds.
			mCurrentRound = 1;
			GameRoundScreen.mScores = null;
			startRound(G.GameType.AI);
			// startRound may open player setup instead of a round; setUpPlayer hides the menu
			// itself as well.
			hideMenu(10);
			break;
		case 2: //About
			hideMenu(5);
			// Uses id 0 with this as listener, so tapping the about text dismisses it through
			// beginGame.
			bTxtAbout = new SButton(-1, 0, Game.r.getString(R.string.about), this, true, 50);
			bTxtAbout.setPosition(400 * AngleSurfaceView.rScaleX - bTxtAbout.getWidth() / 2, 
					300 * AngleSurfaceView.rScaleY - bTxtAbout.getHeight() / 2);
			bTxtAbout.noTextScale = true;
			addObject(bTxtAbout);
			break;
		case 3: // Exit
			// With ad network 17 the exit is deferred: an ad is shown and the back-key handler
			// finishes once should_exit is set.
			Game.should_exit = true;
			if(AdModule.useAdNetwork == 17) {
				Game.adManager.showAd();
			} else {
				Game.Instance.finish();
			}
			break;
		case 4:
			// The fact box appears only for a non-empty reply; on an empty or null reply the press
			// does nothing but request a redraw.
			String fact = DBUtil.postLocation(new String[]{"g"}, new String[]{"f"});
			if(fact != null && fact.length() > 0) {
				hideMenu(5);
				bTxtAbout = new SButton(-1, 0, "", this, true, 50);
				bTxtAbout.noTextScale = true;
				bTxtAbout.aText.mDisplayWidth = (int) (700 * AngleSurfaceView.rScaleX);
				bTxtAbout.aText.set(fact);
				bTxtAbout.setPosition(34 * AngleSurfaceView.rScaleX, 
						 30 * AngleSurfaceView.rScaleX);
				bTxtAbout.width = 740;
				bTxtAbout.height = 540;
				addObject(bTxtAbout);
			}
			break;
		case 5: // Online Game
			GameRoundScreen.mScores = null;
			hideMenu(10);
			showOnlineList();
			break;
		case 6: // Offline Game
			// Online games (cases 5 and 10) leave the round here; startOnlineGame sets it to 1
			// when the game really starts.
			mCurrentRound = 1;
			GameRoundScreen.mScores = null;
			hideMenu(10);
			showOfflineList();
			break;
		case 7: // Local Game
			mCurrentRound = 1;
			GameRoundScreen.mScores = null;
			startRound(G.GameType.Single);
			hideMenu(10);
			break;
		case 8: // Continue Game
			hideMenu(10);
			// Offered only by the longer menu that createMenu builds when a saved round of 1 to 3
			// exists.
			loadState();
			break;
		case 9: // Rules
			Game.Instance.showDialog(105, "", "", 0);
			break;
		case 10: // Online Game
			GameRoundScreen.mScores = null;
			hideMenu(10);
			showOnlineList();
			break;
		case 11: // Advertising/Donate
			Intent pro = new Intent(Intent.ACTION_VIEW);
			pro.setData(Uri.parse("market://details?id=com.obnevo.svoyaigrafull"));
			Game.Instance.startActivity(pro);
			break;
		case 12: // Settings
			// The settings submenu sits at index 3 in the menu with Continue and at index 2
			// without it, matching the two layouts in createMenu.
			if(mMenu.mSubMenus[3] != null)
				mMenu.itemPressed(3, null);
			else if(mMenu.mSubMenus[2] != null)
				mMenu.itemPressed(2, null);
			break;

		case 20:
			SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor e = p.edit();
			// Each settings case toggles the value, commits it and rewrites its row label in
			// place; row indices 0 to 4 follow the settings submenu order.
			mute(!G.muted);
			e.putBoolean("muted", G.muted);
			e.commit();
			mMenu.setLabel(0, Game.r.getString(R.string.sound)
					+ (G.muted ? Game.r.getString(R.string.off)
					: Game.r.getString(R.string.on)));
			break;
		case 21:
			p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
			e = p.edit();
			G.anim = !G.anim;
			e.putBoolean("anim", G.anim);
			e.commit();
			mMenu.setLabel(1, Game.r.getString(R.string.animation)
					+ (G.anim ? Game.r.getString(R.string.on)
							: Game.r.getString(R.string.off)));
			break;
		case 22:
			// Cycles low to mid to high and back, for example 0.7 becomes 1.0 and 1.0 becomes 0.5.
			if(G.difficulty == dif_low) {
				G.difficulty = dif_mid;
			} else if(G.difficulty == dif_mid) {
				G.difficulty = dif_high;
			} else {
				G.difficulty = dif_low;
			}
			String difflevel;
			if(G.difficulty == dif_low) {
				difflevel = Game.r.getString(R.string.dif_low);
			} else if(G.difficulty == dif_mid) {
				difflevel = Game.r.getString(R.string.dif_norm);
			} else {
				difflevel = Game.r.getString(R.string.dif_hard);
			}
			p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
			e = p.edit();
			e.putFloat("difficulty", G.difficulty);
			e.commit();
			mMenu.setLabel(2, Game.r.getString(R.string.difficulty)
					+ ": " + difflevel);
			break;
		case 23:
			p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
			e = p.edit();
			G.inkeyboard = !G.inkeyboard;
			e.putBoolean("inkeyboard", G.inkeyboard);
			e.commit();
			mMenu.setLabel(3, Game.r.getString(R.string.use_keyboard)
					+ " : " + (G.inkeyboard ? Game.r.getString(R.string.on)
							: Game.r.getString(R.string.off)));
			break;
		case 24:
			 // The dialog is shown on the calling thread; both caches fill on a worker thread that
			 // reports progress to it, and the closing info dialog is posted back to the UI
			 // thread.
			 final ProgressDialog dialog = new ProgressDialog(Game.Instance);
			 dialog.setTitle(Game.r.getString(R.string.loading));
			 dialog.setMessage(Game.r.getString(R.string.please_wait));
			 dialog.setIndeterminate(false);
			 dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			 dialog.show();
			 Thread thread = new Thread(new Runnable() {
				public void run() {
					Game.mDB.cacheSubjects(10, Game.MAX_SUBJECTS, dialog);
					Game.mDB.cacheFinals(10, Game.MAX_SUBJECTS, dialog);
					dialog.dismiss();
					mMenu.setLabel(4, Game.r.getString(R.string.cached)
								+ " : " + Game.mDB.numCached());
					Game.Instance.runOnUiThread(new Runnable() {

						public void run() {
							Game.Instance.showDialog(101, 
									Game.r.getString(R.string.info_cap), Game.r.getString(R.string.info_precache), 0);							
						}
						
					});
				}
			 });
			 thread.start();
			 break;
		case 25: // Setup Me
			setUpPlayer(0);
			break;
		default:
		}
		
		// Any press, known id or not, requests a redraw.
		doDraw = true;
	}
	
	/**
	 * back 0 returns to a rebuilt menu after OK; back 1 starts the round that startRound deferred,
	 * using the stored mGameType and shouldLoad. Cancel always returns to the menu without
	 * starting a round. mObjects gathers every widget so that both buttons can remove them all.
	 */
	private void setUpPlayer(final int back) {
		hideMenu(10);
		final ArrayList<AngleObject> mObjects = new ArrayList<AngleObject>();
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		int portrait = p.getInt("player_portrait", 0);
		final ScoreTable stable = new ScoreTable(0, 5, p.getString("player_name", Game.r.getString(R.string.click_name)));
		stable.portrait = portrait;
		stable.addListener(new IPressButton() {
			@Override
			public void itemPressed(int id, SButton sender) {
				showKeyboard(Game.r.getString(R.string.enter_name_info), Game.r.getString(R.string.enter_name_cap), "", new ITextEntered() {
					@Override
					public void enterTextDone(String answer) {
						// A null answer leaves the name unchanged; longer names are cut to 20
						// characters.
						if(answer == null)
							return;
						if(answer.length() > 20)
							answer = answer.substring(0, 20);
						stable.name = answer;
						stable.aName.set(answer);
					}
				}, false);				
			}
		});
		addObject(stable);
		mObjects.add(stable);
		// Centred horizontally and placed flush with the bottom edge.
		stable.setPosition(400 * AngleSurfaceView.rScaleX - stable.getWidth() / 2, 
				AngleSurfaceView.roHeight - stable.getHeight());
		IPressButton iPressInterface = new IPressButton() {
			@Override
			public void itemPressed(int id, SButton sender) {
				switch(id) {
				case 0: // OK
					SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor e = p.edit();
					e.putString("player_name", stable.name);
					e.putInt("player_portrait", stable.portrait);
					e.commit();
					for(AngleObject ao : mObjects)
						removeObject(ao);
					if(back == 0) {
						// The menu is rebuilt so that the game submenu's first row shows the new
						// name, which createMenu appends.
						createMenu();
						showMenu();
					} else if(back == 1)
						startRound(mGameType, shouldLoad, null);
					break;
				case 1: // Cancel
					for(AngleObject ao : mObjects)
						removeObject(ao);
					showMenu();
					break;
				case 2: // Portrait Right
					// The portrait index stays within 0 to mPlayers.length - 1; with 6 portraits,
					// pressing right at 5 leaves it at 5.
					if(stable.portrait < stable.mPlayers.length - 1)
						stable.portrait++;
					break;
				case 3: // Portrait Left
					if(stable.portrait > 0)
						stable.portrait--;
					break;
				}
			}
		};
		SButton done = new SButton(-1, 0, Game.r.getString(R.string.done), iPressInterface, true, 50);
		done.aText.color(0, 1, 0, 1);
		// 450 * sx + w / 2 sits 50 reference units right of the table, since its right edge is at
		// 400 * sx + w / 2; cancel and left mirror this 50 units to its left.
		done.setPosition(450 * AngleSurfaceView.rScaleX + stable.getWidth() / 2,
				AngleSurfaceView.roHeight - done.getHeight() * 3);
		done.noTextScale = true;
		addObject(done);
		mObjects.add(done);
		SButton cancel = new SButton(-1, 1, Game.r.getString(R.string.cancel), iPressInterface, true, 50);
		cancel.aText.color(1, 0, 0, 1);
		cancel.setPosition(350 * AngleSurfaceView.rScaleX - stable.getWidth() / 2 - cancel.getWidth(),
				AngleSurfaceView.roHeight - cancel.getHeight() * 3);
		cancel.noTextScale = true;
		addObject(cancel);
		mObjects.add(cancel);
		SButton right = new SButton(-1, 2, ">>", iPressInterface, true, 50);
		right.setPosition(450 * AngleSurfaceView.rScaleX + stable.getWidth() / 2, 300 * AngleSurfaceView.rScaleX);
		right.noTextScale = true;
		addObject(right);
		mObjects.add(right);
		SButton left = new SButton(-1, 3, "<<", iPressInterface, true, 50);
		left.setPosition(350 * AngleSurfaceView.rScaleX - stable.getWidth() / 2 - left.getWidth(),
				300 * AngleSurfaceView.rScaleX);
		left.noTextScale = true;
		addObject(left);
		mObjects.add(left);
	}
	
	/**
	 * Zeroing the timer keeps step from calling this a second time. Each one-time dialog appears
	 * only if its resource text is non-empty and its flag is not yet stored, and both can be
	 * queued on the same call.
	 */
	private void beginGame() {
		mWaitLogo = 0;
		bLogo.remove(15);
		if(bTxtAbout != null)
			bTxtAbout.remove(15);
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		if(Game.r.getString(R.string.chlic).length() > 0 && !p.getBoolean("lic_shown", false)) {
			Game.Instance.showDialog(103, "", "", 0);
			SharedPreferences.Editor e = p.edit();
			e.putBoolean("lic_shown", true);
			e.commit();
		} 
		
		if(Game.r.getString(R.string.info_notes).length() > 0 && !p.getBoolean("info_shown1", false)) {
			Game.Instance.showDialog(104, "", "", 0);
			SharedPreferences.Editor e = p.edit();
			e.putBoolean("info_shown1", true);
			e.remove("info_shown");
			e.commit();
		}
		createMenu();
		showMenu();
	}
	
	/**
	 * Round 1 is set here, because the online menu cases leave mCurrentRound unchanged.
	 */
	public void startOnlineGame() {
		mCurrentRound = 1;
		startRound(G.GameType.Online);
		hideMenu(10);
	}
	
	/**
	 * Downloads pages of subjects starting after the stored lastid. Records are split on \r and
	 * fields on \t; the first field is id~name, and each later field is a question id~text
	 * followed by #-separated parts whose answer is the text after ~. For example, 12~History then
	 * 34~Who?#1~Paris#2~wgLondon gives subject 12 and question 34 with the answers Paris and
	 * wgLondon.
	 */
	private void crossCheck() {
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		int mlastid = p.getInt("lastid", 0);

		while(true) {
			String subjData = DBUtil.downloadFileString(
					DBUtil.mDownloadURL
							+ "g=t&c=10&i="
							+ mlastid);
			
			String[] inf = subjData.split("\r");
			for(int subjIndex = 0; subjIndex < inf.length; subjIndex++) {
				String[] sparts = inf[subjIndex].split("\t");
					
				String subjInfo = sparts[0];
				String[] sfinal = subjInfo.split("~");
				int subjId = Integer.parseInt(sfinal[0]);
				String subjName = sfinal[1];
				Subject subject = new Subject(subjId, 0, subjName);
				int qpos = 1;
				for(int i = 1; i < sparts.length; i++) {
					String[] qparts = sparts[i].split("#");
					String[] qfinal = qparts[0].split("~");
					ArrayList<String> answers = new ArrayList<String>();
					try {
						for(int k = 1; k < qparts.length; k++) {
							answers.add(qparts[k].split("~")[1]);
						}
					}
					catch(Exception e) {
						Log.e(Game.TAG, e.getMessage(), e);
					}
					try {
						int questId = Integer.parseInt(qfinal[0]);
						String questText = qfinal[1];
						Question q = new Question(questId, subject.mId, questText, answers, qpos++);
						subject.questions.add(q);
						mlastid = subject.mId;
						// Each answer not starting with wg is scored against every such answer of
						// the same question, itself included, and the best score is kept.
						for(String mainAnswer : q.mAnswers) {
							if(mainAnswer.startsWith("wg"))
								continue;
							float maxResult = 0.0f;
							for(String answer : q.mAnswers) {
								if(answer.startsWith("wg"))
									continue;
								float res = GameRoundScreen.compareAnswer(mainAnswer, answer, false);
								if(maxResult < res)
									maxResult = res;
							}
							if(maxResult < 1) {
								System.out.println();
								for(String answer : q.mAnswers) {
									if(answer.startsWith("wg"))
										continue;
									GameRoundScreen.compareAnswer(mainAnswer, answer, false);
								}
							}
						}
	
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				// lastid is committed after each subject, so the next download resumes after the
				// last subject parsed.
				SharedPreferences.Editor e = p.edit();
				e.putInt("lastid", mlastid);
				e.commit();
			}
		}	
	}
	
	/**
	 * A saved round of 1 to 3 means there is a game to resume: the longer top menu starts with
	 * Continue (id 8), which shifts the game and settings submenus from indices 0 and 2 to 1 and
	 * 3. A top entry with id -1 sits at the same index as its submenu.
	 */
	private void createMenu() {
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		int round = p.getInt("round", 0);
		String name = p.getString("player_name", "No Name");
		if(mMenu != null)
			mMenu.hide();
		String difflevel;
		if(G.difficulty == dif_low) {
			difflevel = Game.r.getString(R.string.dif_low);
		} else if(G.difficulty == dif_mid) {
			difflevel = Game.r.getString(R.string.dif_norm);
		} else {
			difflevel = Game.r.getString(R.string.dif_hard);
		}
		if(round > 0 && round < 4) {
			String[] menus = Game.r.getStringArray(R.array.mainMenuL0);
			mMenu = new Menu(menus, new int[] {8, -1, 4, -1, 3}, this, this, false, 80 * AngleSurfaceView.rScaleY);
			String[] smenus = Game.r.getStringArray(R.array.mainMenuL1);
			smenus[0] += " " + name;
			mMenu.setSubMenus(1, smenus, new int[] {25, 1, 6, 7, 10, -1, -2});
			// Row order here must match setLabel(0..4) in cases 20 to 24, which rewrite these
			// labels on screen and in this submenu.
			mMenu.setSubMenus(3, new String[] {Game.r.getString(R.string.sound) + (G.muted ? Game.r.getString(R.string.off)
					: Game.r.getString(R.string.on)), 
					Game.r.getString(R.string.animation) + (G.anim ? Game.r.getString(R.string.on)
							: Game.r.getString(R.string.off)),
							Game.r.getString(R.string.difficulty) + ": " + difflevel,
							Game.r.getString(R.string.use_keyboard)
							+ " : " + (G.inkeyboard ? Game.r.getString(R.string.on)
							: Game.r.getString(R.string.off)),
							Game.r.getString(R.string.cached) + " : " + Game.mDB.numCached(),
				 			"", Game.r.getString(R.string.back)}, new int[] {20, 21, 22, 23, 24, -1, -2});
		} else {
			String[] menus = Game.r.getStringArray(R.array.mainMenuL00);
			mMenu = new Menu(menus, new int[] { -1, 4, -1, 3}, this, this, false, 80 * AngleSurfaceView.rScaleY);
			String[] smenus = Game.r.getStringArray(R.array.mainMenuL1);
			smenus[0] += " " + name;
			mMenu.setSubMenus(0, smenus, new int[] {25, 1, 6, 7, 10, -1, -2});
			mMenu.setSubMenus(2, new String[] {Game.r.getString(R.string.sound) + (G.muted ? Game.r.getString(R.string.off)
					: Game.r.getString(R.string.on)), 
					Game.r.getString(R.string.animation) + (G.anim ? Game.r.getString(R.string.on)
							: Game.r.getString(R.string.off)),
							Game.r.getString(R.string.difficulty) + ": " + difflevel,
							Game.r.getString(R.string.use_keyboard)
							+ " : " + (G.inkeyboard ? Game.r.getString(R.string.on)
							: Game.r.getString(R.string.off)),
							Game.r.getString(R.string.cached) + " : " + Game.mDB.numCached(),
				 			"", Game.r.getString(R.string.back)}, new int[] {20, 21, 22, 23, 24, -1, -2});
		}
	}
	
	public void hideMenu(int time) {
		mMenu.hide();
		hideButtons();
	}
	
	private void hideButtons() {
		removeObject(bDonate);
		removeObject(bSettings);
		removeObject(bAbout);
		removeObject(bRules);
	}
	
	/**
	 * The bottom buttons appear only at the top menu level.
	 */
	public void showMenu() {
		mMenu.show();
		if(mMenu.level <= 0)
			showButtons();
	}
	
	/**
	 * The null checks let this run before init has built the buttons.
	 */
	private void showButtons() {
		if(!AdModule.hasKeyAd && bDonate != null) {
			addObject(bDonate);
		}
		if(bSettings != null) {
			addObject(bSettings);
		}
		if(bAbout != null) {
			addObject(bAbout);
		}
		if(bRules != null) {
			addObject(bRules);
		}
	}
	
	/**
	 * The first call builds the list and loads the players; later calls reuse it and rebuild only
	 * its controls.
	 */
	private void showOfflineList() {
		if(mPlayersOffline == null) {
			mPlayersOffline = new PlayerList(this, false);
			mPlayersOffline.loadPlayers();
		} else {
			mPlayersOffline.initControls();
		}
		mPlayersOffline.show();
	}
	
	private void showOnlineList() {
		if(mPlayersOnline == null) {
			mPlayersOnline = new PlayerList(this, true);
		}
		// The connecting label is added and a redraw requested before loading; the posted task
		// removes it once the list is shown.
		addObject(bInet);
		doDraw = true;
		Game.Instance.runOnUiThread(new Runnable() {
			public void run() {
				mPlayersOnline.loadOnlinePlayers();
				mPlayersOnline.initControls();
				mPlayersOnline.show();
				removeObject(bInet);
			}
		});
	}
	
	public void startRound(G.GameType t) {
		startRound(t, false, null);
	}
	
	/**
	 * Does nothing while a round exists. Before the first game other than offline, with no player
	 * list given and no saved name, it opens player setup instead, keeping type and load for
	 * setup's OK button. For example, New Game on a fresh install leads to setup, and OK then
	 * calls this again with AI, which now starts the round.
	 */
	public void startRound(G.GameType t, boolean load, ArrayList<OfflinePlayer> offPlayers) {
		if(gr == null) {
			if(sndBegin.isPlaying())
				sndBegin.stop();
			shouldLoad = load;
			mGameType = t;
			SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
			boolean setupMe = !p.contains("player_name");
			if(setupMe && offPlayers == null && t != G.GameType.Offline)
				setUpPlayer(1);
			else {
				gr = new GameRoundScreen(mCurrentRound, this, mGameType, load, offPlayers);
				addObject(gr);
				gr.start();
				doDraw = true;
			}
		}
	}
	
	/**
	 * Round 0 makes createMenu drop the Continue entry.
	 */
	public void resetSave() {
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putInt("round", 0);
		e.commit();
	}
	
	/**
	 * Clears the static round stores so the next game starts empty, then rebuilds the menu so that
	 * Continue reflects any state saveState just stored.
	 */
	public void stopGame() {
		Game.adMoveUp(true);
		synchronized(mSync) {
			if(gr != null) {
				removeObject(gr);
				gr.release();
				gr = null;
			}
		}
		if(mGameBackground != null)
			mGameBackground.drawGrid = false;
		GameRoundScreen.mScores = null;
		GameRoundScreen.subjects_store = null;
		GameRoundScreen.final_store = null;
		sndStartFinal.stop();
		createMenu();
		showMenu();
	}
	
	public void nextRound() {
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		// The flag is written even when the note text is empty, so this check passes only once per
		// install.
		if(!p.contains("ask_note")) {
			if(Game.r.getString(R.string.ask_notes) != null
					&& Game.r.getString(R.string.ask_notes).length() > 0) {
				Game.Instance.runOnUiThread(new Runnable() {
					public void run() {
						Game.Instance.showDialog(101, "Hello", Game.r.getString(R.string.ask_notes), 0);
					}
				});
				
			}
			SharedPreferences.Editor e = p.edit();
			e.putInt("ask_note", 0);
			e.commit();
		}
		synchronized(mSync) {
			removeObject(gr);
			gr.release();
			gr = null;
		}
		// gr is released before the round number rises; an ad is scheduled from round 2 on. Rounds
		// up to 4 start, and offline games reuse the chosen players, so after round 4 the number
		// becomes 5 and the error dialog is shown instead.
		mCurrentRound++;
		if(mCurrentRound > 1)
			Game.adManager.showAdLater(1);
		if(mCurrentRound <= 4) {
			if(mGameType == G.GameType.Offline && mPlayersOffline != null) {
				startRound(mGameType, false, mPlayersOffline.mGamePlayers);
			} else {
				startRound(mGameType);	
			}
		} else
			Game.Instance.runOnUiThread(new Runnable() {
				public void run() {
					Game.Instance.showDialog(101, "Error", 
							"This should not happen, if do write to developer please.", 2);
				}
			});
	}
	
	public void saveState() {
		synchronized(mSync) {
		// Nothing is saved without a board, and an online game clears any save rather than storing
		// one.
		if(gr == null || gr.mStrings.size() <= 0)
			return;
		if (mGameType == G.GameType.Online) {
			resetSave();
    		return;
    	}
		// Waits at most 100 tries of 5 ms, about half a second, for a running step to finish
		// before the board is read.
		int x = 100;
		// wait a little for a running step to finish
		while(gr.stepInProgress && x > 0) {
			x--;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				break;
			}
		}
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		long stime = p.getLong("time", 0l);
		// Skips the save when the last full save was less than a second ago; only saves that reach
		// the time write below reset this window.
		if(stime != 0 && System.currentTimeMillis() - stime < 1000)
			return;
		SharedPreferences.Editor e = p.edit();
		e.putInt("round", mCurrentRound);
		// Round 4, round 0 or stage 25 is stored as round 0, so nothing is offered to resume.
		if(mCurrentRound == 4 || mCurrentRound == 0 ||  gr != null && gr.mStage == 25) {
			e.putInt("round", 0);
			e.commit();
			return;
		}
		e.putLong("time", System.currentTimeMillis());
		e.putString("game_type", mGameType.name());
		// Stored as id,flag# entries: question 7 shown and question 9 hidden give 7,1#9,0#;
		// auctions and cats are plain id, lists.
		String hiddenq = "";
		for(SButton sb : gr.mStrings) {
			if(sb.q != null) { 
				hiddenq += sb.q.mId + "," + (sb.q.show ? "1" : "0") + "#";
	    	} 
	    }
		e.putString("questions", hiddenq);
		String aucs = "";
    	for(SButton sb : gr.mStrings) {
    		if(sb.q != null) { 
    			if(sb.q.isAuction)
    				aucs += sb.q.mId + ",";
    		} 
    	}
    	e.putString("auctions", aucs);
    	String cats = "";
    	for(SButton sb : gr.mStrings) {
    		if(sb.q != null) { 
	    		if(sb.q.isCatBag)
	    			cats += sb.q.mId + ",";
    		} 
    	}
    	e.putString("cats", cats);
    	// Scores, portraits and names are stored under keys ending in the player's index, one set
    	// for each entry in mScores.
    	for(int i = 0; i < GameRoundScreen.mScores.length; i++) {
    		e.putInt("player_score_" + i, GameRoundScreen.mScores[i].score());
    		e.putInt("player_portrait_" + i, GameRoundScreen.mScores[i].portrait);
    		e.putString("player_name_" + i, GameRoundScreen.mScores[i].name);
    	}
    	e.putInt("this_player", gr.mThisPlayer);
    	e.putInt("ans_player", gr.mAnswerPlayer);
    	e.putInt("rounds_done", gr.roundsDone);
    	// A ringer that forces mute for this session leaves the stored choice as it is.
    	if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
    		e.putBoolean("muted", G.muted);
    	e.putBoolean("anim", G.anim);
    	e.putFloat("difficulty", G.difficulty);
    	e.commit();
		}
	}
	
	/**
	 * Expects game_type to be present, since Enum.valueOf throws on null; saveState writes it
	 * whenever it stores a round of 1 to 3, the only case in which Continue is offered. Passing
	 * load as true makes startRound keep it in shouldLoad and hand it to the new GameRoundScreen.
	 */
	public void loadState() {
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
    	mCurrentRound = p.getInt("round", -1);
    	G.GameType t = G.GameType.valueOf(p.getString("game_type", null));
    	startRound(t, true, null);
	}
	
}
