// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a sprite turned about its
// pivot; the stand-in renderer draws nothing.
package com.angle;

public class AngleRotatingSprite extends AngleObject {
	public final AngleVector mPivot = new AngleVector();
	public float mRotation;
	public float mAlpha = 1;

	public AngleRotatingSprite(int x, int y, AngleSpriteLayout layout) {
	}
}
