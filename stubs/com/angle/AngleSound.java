// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a sound that keeps its
// playing state only; a sound that does not loop plays for two seconds of stepped time.
package com.angle;

import android.content.Context;

public class AngleSound extends AngleObject {
	private static final float LENGTH = 2f;
	private float mLeft;
	private boolean mLoop;

	public AngleSound(Context context, int resourceId) {
	}

	public void play(float volume) {
		play(volume, false);
	}

	public void play(float volume, boolean loop) {
		mLoop = loop;
		mLeft = LENGTH;
	}

	public void stop() {
		mLoop = false;
		mLeft = 0;
	}

	public boolean isPlaying() {
		return mLoop || mLeft > 0;
	}

	@Override
	public void step(float secondsElapsed) {
		mLeft -= secondsElapsed;
		super.step(secondsElapsed);
	}
}
