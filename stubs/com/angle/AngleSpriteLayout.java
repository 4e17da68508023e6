// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a sprite's size and its
// crop of a texture resource.
package com.angle;

public class AngleSpriteLayout {
	public final int mWidth, mHeight, mResourceId;
	public final int[] mCrop;

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, int resourceId, int cropX, int cropY, int cropW, int cropH) {
		mWidth = width;
		mHeight = height;
		mResourceId = resourceId;
		mCrop = new int[] { cropX, cropY, cropW, cropH };
	}
}
