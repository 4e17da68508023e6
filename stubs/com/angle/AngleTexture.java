// Stand-in for the 2D OpenGL engine com.angle (served by no registry): a texture that is only
// given a handle when linked, since the stand-in renderer draws nothing.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public class AngleTexture {
	private static int sNextId = 1;
	public int mHWTextureID;

	public AngleTexture(int resourceId) {
	}

	public void linkToGL(GL10 gl) {
		synchronized (AngleTexture.class) {
			mHWTextureID = sNextId++;
		}
	}
}
