// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a font with fixed-pitch
// text metrics (every character is 0.55 of the size wide, a line is the size high).
package com.angle;

public class AngleFont {
	public final AngleTexture mTexture = new AngleTexture(0);
	public final int mSize;

	public AngleFont(int size) {
		mSize = size;
	}

	public int charWidth(char c) {
		return Math.round(mSize * 0.55f);
	}

	public int lineHeight() {
		return mSize;
	}
}
