/*
 * Draws a menu's backdrop: a top slice, one middle slice per line and a bottom slice, stacked
 * downward from y. When enabled, it also draws a full-screen dim layer whose alpha rises each
 * step. Menu sizes it with setNumLines and centres each item on pos(i).
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class MenuBG extends ScreenObject
{

	int[] top = new int[]{129 , 335 , 383 , -10};
	int[] mid = new int[]{129 , 405 , 383 , -68};
	int[] bot = new int[]{129 , 414 , 383 , -9};
	int[] bg = new int[]{540 , 20 , 5 , -5};

	/**
	 * Slice heights are the negated last entries, 10, 68 and 9, so setNumLines(3) gives 68*3 + 10
	 * + 9 = 223 before scaling.
	 */
	int th = -top[3];
	int mh = -mid[3];
	int bh = -bot[3];
	
	int mNum = 0;
	boolean showBg = false;
	
	public MenuBG(int num, boolean bg)
	{
		showBg = bg;
		width = top[2];
		setNumLines(num);
	}
	
	public MenuBG(int num, boolean bg, int midH, int wdth)
	{
		showBg = bg;
		width = wdth;
		mh = midH;
		setNumLines(num);
	}
	
	public void setNumLines(int numLines)
	{
		mNum = numLines;
		height = mh * mNum + th + bh; 
		doDraw = true;
	}
	
	@Override
	public void draw(GL10 gl) 
	{
		if(!isVisible())
		{
			super.draw(gl);
			return ;
		}

		G.bindTexture(Game.mDataTexture, gl, GL10.GL_LINEAR);

		
		if(showBg)
		{
			gl.glColor4f(1, 1, 1, bg_alpha);
			G.draw(gl, bg, 0,0, (int)(AngleSurfaceView.roWidth), (int)(AngleSurfaceView.roHeight));
		}
		// Without the dim layer, the panel itself is drawn at 0.7 alpha.
		gl.glColor4f(1, 1, 1, (!showBg) ? 0.7f : 1);

		
		float sy = AngleSurfaceView.rScaleY;
		// Slice heights are rounded to whole pixels before stacking, so each slice starts on a
		// pixel boundary exactly where the previous one ends.
		float nmh = ((int)(mh * sy + 0.5f));
		float nth = ((int)(th * sy + 0.5f));
		float nbh = ((int)(bh * sy + 0.5f));
		G.draw(gl, top, x, y, getWidth(), nth);
		for(int i = 0; i < mNum; i++)
			G.draw(gl, mid, x, y + i * nmh + nth, getWidth(), nmh);
		G.draw(gl, bot, x, y + mNum *  nmh + nth, getWidth(), nbh);
		doDraw = false;
		super.draw(gl);
	}

	@Override
	public float getWidth()
	{
		return width*AngleSurfaceView.rScaleX;
	}
	
	@Override
	public float getHeight()
	{
		return height*AngleSurfaceView.rScaleY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While visible, touches on the panel are reported as handled.
		return isVisible();
	}
	
	public float pos(int i)
	{
		return (y + (th + ((float)mh) / 2 + mh * i) * AngleSurfaceView.rScaleY);
	}
	
	public float posTop(int i)
	{
		return (y + (th + mh * i) * AngleSurfaceView.rScaleY);
	}
	
	public float bg_alpha = 0f;
	
	@Override
	public void step(float time)
	{
		// Alpha rises by 0.05 per step rather than per second, reaching 0.6 about twelve steps
		// after Menu.show resets it.
		if(showBg && bg_alpha < 0.6f)
		{
			bg_alpha += (0.05f);
			doDraw = true;
		}
		super.step(time);
	}
}
