package com.obnevo.svoyaigra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.angle.AngleActivity;
import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;

import java.util.UUID;

/**
 * The activity and the program's start: builds the surface, fonts, textures, the database, the ad
 * module and the UI, and shows the dialogs the screens ask for.
 */
public class Game extends AngleActivity {
	public static final String TAG = "SvoyaIgra";
	public static final int MAX_SUBJECTS = 20;
	public static final int mVersion = 12;
	public static final String ANDROID_KEY = "com.obnevo.svoyaigra";
	/** Initialisation vector of the request keys (AES/CBC). */
	public static final byte[] IV = "SvoyaIgraObnevo1".getBytes();

	public static Game Instance;
	public static Resources r;
	public static AngleFont mainFont, midFont, mid2Font, smallFont, crystal, naming;
	public static AngleTexture mDataTexture, mSiluetsTexture;
	public static AngleSurfaceView mGLSurfaceView;
	public static DBUtil mDB;
	public static SvoyaIgraUI mUI;
	public static AdModule adManager;
	public static Vibrator mVibrator;
	public static boolean oldVersion;
	public static boolean should_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		r = getResources();
		oldVersion = false;
		should_exit = false;
		// The server the game talks to; the run of the program sets it, else the code's host stays.
		String server = System.getProperty("svoyaigra.server");
		if (server != null)
			DBUtil.mDownloadURL = server;
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		setContentView(R.layout.main);
		mGLSurfaceView = new AngleSurfaceView(this);
		((FrameLayout) findViewById(R.id.AngleArea)).addView(mGLSurfaceView);
		mainFont = new AngleFont(32);
		midFont = new AngleFont(26);
		mid2Font = new AngleFont(24);
		smallFont = new AngleFont(20);
		crystal = new AngleFont(34);
		naming = new AngleFont(40);
		mDataTexture = new AngleTexture(R.drawable.data);
		mSiluetsTexture = new AngleTexture(R.drawable.gamers);
		mDB = new DBUtil(this);
		if (mDB.myDB != null)
			mDB.checkUpdates();
		adManager = new AdModule(this, findViewById(R.id.adView));
		mUI = new SvoyaIgraUI(mGLSurfaceView, this);
		setUI(mGLSurfaceView, mUI);
		DBUtil.checkVersion();
		if (mDB.myDB != null)
			mDB.cacheHidden();
	}

	/** ANDROID_ID, or an id made once and kept in the preferences where the device has none. */
	public static String DeviceID() {
		String id = Settings.Secure.getString(Instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null)
			return id;
		SharedPreferences p = Instance.getPreferences(Context.MODE_PRIVATE);
		id = p.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			p.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static void adMoveUp(boolean up) {
		adManager.moveUp(up);
	}

	public static void hideAd() {
		adManager.hideAdMainThread();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public void errorClose() {
		Toast.makeText(this, r.getString(R.string.error_close), Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * 101 shows title and text (type 5: the game closes after OK); 103 the licence, 104 the info
	 * notes, 105 the rules, 106 the online notes (OK starts the online game, cancel goes back to
	 * the menu), 107 the obsolete-version warning.
	 */
	public void showDialog(int id, String title, String text, int type) {
		switch (id) {
		case 103:
			title = r.getString(R.string.license_cap);
			text = r.getString(R.string.chlic);
			break;
		case 104:
			title = r.getString(R.string.info_cap);
			text = r.getString(R.string.info_notes);
			break;
		case 105:
			title = r.getString(R.string.app_name);
			text = r.getString(R.string.rules);
			break;
		case 106:
			title = r.getString(R.string.app_name);
			text = r.getString(R.string.online_notes);
			break;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title).setMessage(text);
		if (id == 106) {
			b.setPositiveButton(R.string.ok, (d, w) -> mUI.startOnlineGame());
			b.setNegativeButton(R.string.cancel, (d, w) -> mUI.showMenu());
			b.setOnCancelListener(d -> mUI.showMenu());
		} else if (type == 5) {
			b.setCancelable(false);
			b.setPositiveButton(R.string.ok, (d, w) -> finish());
		} else {
			b.setPositiveButton(R.string.ok, null);
		}
		b.show();
	}

	/** A text dialog: OK hands the text to the listener, cancel or Back hands it null. */
	public void showInputDialog(String msg, String title, ITextEntered listener, boolean check) {
		input(msg, title, listener, InputType.TYPE_CLASS_TEXT, R.string.ok, R.string.cancel);
	}

	public void showInputNameDialog(String msg, String title, ITextEntered listener) {
		input(msg, title, listener, InputType.TYPE_CLASS_TEXT, R.string.ok, R.string.cancel);
	}

	/** An auction bet: OK hands the number typed, pass hands null. */
	public void showInputAucDialog(String msg, String title, ITextEntered listener) {
		input(msg, title, listener, InputType.TYPE_CLASS_NUMBER, R.string.ok, R.string.skip);
	}

	/** Va-bank or pass: va-bank hands an empty text, pass hands null. */
	public void showInputAucDialogVaBank(String msg, String title, ITextEntered listener) {
		input(msg, title, listener, 0, R.string.va_bank, R.string.skip);
	}

	/** Nominal or pass: nominal hands an empty text, pass hands null. */
	public void showInputAucDialogNominal(String msg, String title, ITextEntered listener) {
		input(msg, title, listener, 0, R.string.nominal, R.string.skip);
	}

	/** inputType 0 shows no text field. */
	private void input(String msg, String title, final ITextEntered listener, int inputType, int yes, int no) {
		final EditText field = new EditText(this);
		field.setInputType(inputType);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title).setMessage(msg);
		if (inputType != 0)
			b.setView(field);
		b.setPositiveButton(yes, (d, w) -> listener.enterTextDone(field.getText().toString()));
		b.setNegativeButton(no, (d, w) -> listener.enterTextDone(null));
		b.setOnCancelListener((DialogInterface d) -> listener.enterTextDone(null));
		b.show();
	}
}
