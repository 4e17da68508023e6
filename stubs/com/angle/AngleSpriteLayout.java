// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a sprite's size and its
// crop of a texture resource; the stand-in renderer draws nothing, so nothing of it is kept.
package com.angle;

public class AngleSpriteLayout {

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, int resourceId, int cropX, int cropY, int cropW, int cropH) {
	}
}
