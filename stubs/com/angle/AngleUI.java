// Stand-in for the 2D OpenGL engine com.angle (served by no registry): the root of a screen,
// which receives the activity's keys and the surface's touches.
package com.angle;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class AngleUI extends AngleObject {
	public AngleActivity mActivity;
	public AngleObject modal;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
