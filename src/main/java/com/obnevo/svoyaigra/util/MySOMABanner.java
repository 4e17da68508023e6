/*
 * A plain view that calls Game.hideAd on each dispatched touch, then runs the normal View
 * dispatch, printing and ignoring exceptions from either step.
 */
package com.obnevo.svoyaigra.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnevo.svoyaigra.Game;

public class MySOMABanner extends View 
{

	public MySOMABanner(Context context) 
	{
		super(context);
	}

	public MySOMABanner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public MySOMABanner(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		try
		{
			Game.hideAd();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A separate try block, so a failure while hiding the ad still lets the event reach the
		// view.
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
