// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a text line or block,
// wrapped at mDisplayWidth, measured with its font's metrics; drawing hands it to the renderer's
// record of the frame.
package com.angle;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class AngleString extends AngleObject {
	public static final int aCenter = 1, aRight = 2;
	public AngleFont mFont;
	public String mString = "";
	public final AngleVector mPosition = new AngleVector();
	public int mAlignment;
	public int mDisplayWidth;
	public float mScale = 1;
	public float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;

	public AngleString(AngleFont font, String text, int x, int y, int align) {
		mFont = font;
		mAlignment = align;
		mPosition.set(x, y);
		set(text);
	}

	public AngleString(AngleFont font, String text, int x, int y, int align, float red, float green, float blue, float alpha) {
		this(font, text, x, y, align);
		color(red, green, blue, alpha);
	}

	public void set(String text) {
		mString = text == null ? "" : text;
		doDraw = true;
	}

	public void color(float red, float green, float blue, float alpha) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
	}

	/** Width of a single line of text at the current scale. */
	public int getWidth(String text) {
		float w = 0;
		for (int i = 0; i < text.length(); i++)
			w += mFont.charWidth(text.charAt(i));
		return (int) (w * mScale);
	}

	/** The lines the text is drawn in: its own line breaks, then words wrapped at mDisplayWidth. */
	public ArrayList<String> lines() {
		ArrayList<String> out = new ArrayList<String>();
		for (String line : mString.split("\n", -1)) {
			if (mDisplayWidth <= 0 || getWidth(line) <= mDisplayWidth) {
				out.add(line);
				continue;
			}
			String cur = "";
			for (String word : line.split(" ")) {
				String next = cur.length() == 0 ? word : cur + " " + word;
				if (cur.length() > 0 && getWidth(next) > mDisplayWidth) {
					out.add(cur);
					cur = word;
				} else
					cur = next;
			}
			out.add(cur);
		}
		return out;
	}

	public int getWidth() {
		int w = 0;
		for (String line : lines())
			w = Math.max(w, getWidth(line));
		return w;
	}

	public int getHeight() {
		return (int) (lines().size() * mFont.lineHeight() * mScale);
	}

	@Override
	public void draw(GL10 gl) {
		float w = getWidth();
		float left = mPosition.mX - (mAlignment == aCenter ? w / 2 : mAlignment == aRight ? w : 0);
		AngleSurfaceView.recordText(mString, left, mPosition.mY, w, getHeight(), mAlpha);
		doDraw = false;
		super.draw(gl);
	}
}
