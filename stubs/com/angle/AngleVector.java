// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a 2D point.
package com.angle;

public class AngleVector {
	public float mX, mY;

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}
}
