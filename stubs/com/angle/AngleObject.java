// Stand-in for the 2D OpenGL engine com.angle (served by no registry): the object tree.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node of the scene. Children are kept in an array that is replaced on every change, so a
 * child may remove itself or others while the tree is stepped or drawn.
 */
public class AngleObject {
	public AngleObject[] mChilds = new AngleObject[0];
	public AngleObject mParent;
	public boolean doDraw = true;

	public AngleObject getParent() {
		return mParent;
	}

	public AngleObject addObject(AngleObject child) {
		synchronized (this) {
			for (AngleObject c : mChilds)
				if (c == child)
					return child;
			if (child.mParent != null && child.mParent != this)
				child.mParent.removeObject(child);
			AngleObject[] n = new AngleObject[mChilds.length + 1];
			System.arraycopy(mChilds, 0, n, 0, mChilds.length);
			n[mChilds.length] = child;
			mChilds = n;
			child.mParent = this;
		}
		child.added();
		doDraw = true;
		return child;
	}

	public void removeObject(AngleObject child) {
		if (child == null)
			return;
		synchronized (this) {
			int idx = -1;
			for (int i = 0; i < mChilds.length; i++)
				if (mChilds[i] == child)
					idx = i;
			if (idx < 0)
				return;
			AngleObject[] n = new AngleObject[mChilds.length - 1];
			System.arraycopy(mChilds, 0, n, 0, idx);
			System.arraycopy(mChilds, idx + 1, n, idx, n.length - idx);
			mChilds = n;
			child.mParent = null;
		}
		doDraw = true;
	}

	public void added() {
	}

	public void surfaceChanged() {
		for (AngleObject c : mChilds)
			c.surfaceChanged();
	}

	public void step(float secondsElapsed) {
		for (AngleObject c : mChilds)
			if (c.mParent == this)
				c.step(secondsElapsed);
	}

	public boolean hasDraw() {
		if (doDraw)
			return true;
		for (AngleObject c : mChilds)
			if (c.hasDraw())
				return true;
		return false;
	}

	public void draw(GL10 gl) {
		for (AngleObject c : mChilds)
			c.draw(gl);
	}
}
