/*
 * Vertical button menu centred over a MenuBG panel, with one level of submenus. Items with id -1
 * open the submenu stored at their own index, items with id -2 return to the top level, and any
 * other id goes straight to the outside listener. The menu also sends that listener -1 when a
 * submenu opens and -2 when it returns. createMenus rebuilds the buttons for the current level, so
 * a submenu shows only if setSubMenus registered it before its item was pressed.
 */
package com.obnevo.svoyaigra;

import com.angle.AngleObject;
import com.angle.AngleSurfaceView;

import java.util.ArrayList;

public class Menu extends ScreenObject implements IPressButton
{
	MenuBG mMainMenuBG = null;
	ArrayList<SButton> mToRender = new ArrayList<SButton>(); 
	IPressButton iListener;
	
	String mMenus[];
	int mIds[];
	String mSubMenus[][];
	int mSubMenuIds[][];
	
	/**
	 * -1 shows the top-level lists; any other value is the index of the open submenu.
	 */
	int level = -1;
	
	boolean show_bg ;
	
	/**
	 * A value of 0 means the panel is centred vertically.
	 */
	float menuBgY = 0f;
	
	AngleObject mPrnt;
	public Menu(String[] names, int[] ids, IPressButton listener, AngleObject parent, boolean bg, float posY)
	{
		iListener = listener;
		show_bg = bg; 
		menuBgY = posY;
		mPrnt = parent;
		mMenus = names;
		mIds = ids;
		mSubMenus  = new String[names.length][];
		mSubMenuIds = new int[names.length][];
		width = 540;
		doDraw = false;
		createMenus(posY);
	}
	
	public void createMenus(float posY)
	{
		String[] srender = mMenus;
		int[] ids = mIds;
		// If the level has no registered submenu, nothing is rebuilt and the current buttons stay.
		if(level >= mSubMenus.length)
			return;
		if(level != -1)
		{
			srender = mSubMenus[level];
			ids = mSubMenuIds[level];
		}
		if(srender == null)
			return;
		
		for(SButton sb: mToRender )
			removeObject(sb);
		
		mToRender.clear();
		
		// The panel is created once and only resized afterwards, so show and hide always handle
		// the same object.
		if(mMainMenuBG == null)
			mMainMenuBG = new MenuBG(srender.length, show_bg);
		
		mMainMenuBG.setNumLines(srender.length);
		
		// The panel is centred horizontally on 400 scaled units. With posY 0 it is also centred on
		// 300 scaled units vertically, which is always the case for submenus, since itemPressed
		// passes 0 for them.
		if(posY != 0)
			mMainMenuBG.setPosition(400*AngleSurfaceView.rScaleX - (mMainMenuBG.getWidth())/2, posY);
		else
			mMainMenuBG.setPosition(400*AngleSurfaceView.rScaleX - (mMainMenuBG.getWidth())/2, 300*AngleSurfaceView.rScaleY - (mMainMenuBG.getHeight())/2);
		
		SButton s;
		for(int i = 0; i < srender.length; i++)
		{
			
			// Id -1 becomes a button whose id is its own index, handled here to open that submenu;
			// -2 becomes id -1, handled here to go back.
			if(ids[i] == -1)
				s = new SButton(-1, i,srender[i], this, true, 10);
			else if(ids[i] == -2)
				s = new SButton(-1, -1,srender[i], this, true, 10);
			else
				s = new SButton(-1, ids[i],srender[i], iListener, true, 10);
			
			s.isMenu = true;
			s.noTextScale = true;
			s.width = mMainMenuBG.width - 30;
			s.setPosition(400*AngleSurfaceView.rScaleX - (s.getWidth())/2,
					mMainMenuBG.pos(i) - (s.getHeight())/2);
			
			// -99 only greys the label; the button still reports its id to the listener.
			if(ids[i] == -99)
				s.aText.color(0.5f, 0.5f, 0.5f, 0.7f);
				
			if(srender[i].startsWith(Game.r.getStringArray(R.array.mainMenuL1)[0]) )
				s.aText.color(0.5f, 1f, 0.5f, 1f);
			
			addObject(s);
			mToRender.add(s);
		}
	}

	@Override
	public void itemPressed(int id, SButton s) {
		level = id;
		if(iListener != null)
			iListener.itemPressed((id==-1) ? -2: -1,s);
		createMenus((level >= 0) ? 0: menuBgY);
	}
	
	public SButton getSButton(int i)
	{
		return mToRender.get(i);
	}
	
	/**
	 * Rewrites the label of item i of the shown submenu, on screen and for its next showing.
	 */
	public void setLabel(int i, String text)
	{
		mSubMenus[level][i] = text;
		getSButton(i).aText.set(text);
	}
	
	public void setSubMenus(int id, String[] names, int[] ids)
	{
		mSubMenuIds[id] = ids;
		mSubMenus[id] = names;
	}
	
	@Override
	public float getWidth()
	{
		// width is kept unscaled (540) and scaled on read.
		return width*AngleSurfaceView.rScaleX; 
	}
	
	@Override
	public float getHeight()
	{
		return height*AngleSurfaceView.rScaleY;
	}

	public void show()
	{
		// Resetting the alpha makes the dim layer fade in again each time the menu is shown.
		mMainMenuBG.bg_alpha = 0f;
		mPrnt.addObject(mMainMenuBG);
		mPrnt.addObject(this);
	}
	
	public void hide()
	{
		mPrnt.removeObject(this);
		mPrnt.removeObject(mMainMenuBG);
	}

}
