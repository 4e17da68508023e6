/*
 * Wraps the MobFox ad view so that an exception raised during touch dispatch is printed and
 * swallowed rather than propagated.
 */
package com.obnevo.svoyaigra.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mobfox.sdk.MobFoxView;

public class MyMobFoxView extends MobFoxView
{
	public MyMobFoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Stays false if dispatch throws, so the event counts as unhandled.
		boolean ret = false;
		try
		{
			ret = super.dispatchTouchEvent(event);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

}
