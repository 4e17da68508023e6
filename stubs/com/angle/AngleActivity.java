// Stand-in for the 2D OpenGL engine com.angle (served by no registry): the activity that runs
// the game loop on the main looper (step(seconds), then draw) while it is resumed, and hands
// keys to the current UI.
package com.angle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

public class AngleActivity extends Activity {
	private static final long FRAME_MS = 33;
	private final Handler mLoop = new Handler(Looper.getMainLooper());
	private AngleSurfaceView mSurface;
	private long mLastFrame;
	private boolean mRunning;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning)
				return;
			long now = SystemClock.uptimeMillis();
			mSurface.frame((now - mLastFrame) / 1000f);
			mLastFrame = now;
			mLoop.postDelayed(this, FRAME_MS);
		}
	};

	/** Makes the UI the one the surface steps, draws and sends touches to. */
	public void setUI(AngleSurfaceView surface, AngleUI ui) {
		mSurface = surface;
		surface.mUI = ui;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRunning = true;
		mLastFrame = SystemClock.uptimeMillis();
		mLoop.removeCallbacks(mFrame);
		mLoop.postDelayed(mFrame, FRAME_MS);
	}

	@Override
	protected void onPause() {
		mRunning = false;
		mLoop.removeCallbacks(mFrame);
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mSurface != null && mSurface.mUI != null && mSurface.mUI.dispatchKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}
}
