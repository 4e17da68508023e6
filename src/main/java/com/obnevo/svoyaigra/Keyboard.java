/*
 * On-screen text entry panel drawn along the bottom of the screen. It shows a grid of KButton keys
 * built from one of the key tables, a text line with a blinking cursor above it, and an optional
 * caption and message over a note background. Key presses come back through itemPressed, which
 * edits mText around mCursorPos or, for Done and Cancel, removes the panel from its parent and
 * hands the text or null to the ITextEntered listener. Switching tables runs relayoutKeys and
 * calcSize on the UI thread while draw repositions the buttons every frame, and the mSync lock
 * keeps the two from touching mKeys at once.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Keyboard extends ScreenObject implements IPressButton
{
	/**
	 * Static, so one lock is shared by every Keyboard. relayoutKeys holds it while replacing the
	 * buttons and draw holds it while walking mKeys, so neither sees a half-rebuilt list.
	 */
	static final Object mSync = new Object();
	
	/**
	 * In each entry, the first two numbers are the column and row given to the KButton. The third
	 * is the code: above 20 it is the character typed, otherwise it picks an action in
	 * itemPressed. The fourth is a width in hundredths of a key, so 200 spans two keys, and the
	 * last is 1 for control keys. Entries must be grouped by row and listed left to right, because
	 * draw places each key after the previous one and restarts only when the row changes. In this
	 * table, row 0 is 12 + 1 + 2 = 15 keys, matching the divisor calcSize uses.
	 */
	public int[][] keysRus = 
			{
			{0,  0,  1049,  100,  0},//Й
			{1,  0,  1062,  100,  0},//Ц
			{2,  0,  1059,  100,  0},//У
			{3,  0,  1050,  100,  0},//К
			{4,  0,  1045,  100,  0},//Е
			{5,  0,  1053,  100,  0},//Н
			{6,  0,  1043,  100,  0},//Г
			{7,  0,  1064,  100,  0},//Ш
			{8,  0,  1065,  100,  0},//Щ
			{9,  0,  1047,  100,  0},//З
			{10, 0,  1061,  100,  0},//Х
			{11, 0,  1066,  100,  0},//Ъ
			{12, 0,  0,  100,  1},   //DELETE
			{13, 0,  1, 200,  1},   //BACKSPACE
			{0,  1,  1060,  100,  0},//Ф
			{1,  1,  1067,  100,  0},//Ы
			{2,  1,  1042,  100,  0},//В
			{3,  1,  1040,  100,  0},//А
			{4,  1,  1055,  100,  0},//П
			{5,  1,  1056,  100,  0},//Р
			{6,  1,  1054,  100,  0},//О
			{7,  1,  1051,  100,  0},//Л
			{8,  1,  1044,  100,  0},//Д
			{9,  1,  1046,  100,  0},//Ж
			{10, 1,  1069,  100,  0},//Э
			{11, 1,  5,  350,  1},   //DONE
			{0,  2,  2,  100,  1},   //CANCEL
			{1,  2,  1071,  100,  0},//Я
			{2,  2,  1063,  100,  0},//Ч
			{3,  2,  1057,  100,  0},//С
			{4,  2,  1052,  100,  0},//М
			{5,  2,  1048,  100,  0},//И
			{6,  2,  1058,  100,  0},//Т
			{7,  2,  1068,  100,  0},//Ь
			{8,  2,  1041,  100,  0},//Б
			{9,  2,  1070,  100,  0},//Ю
			{10, 2,  7,  200,  1},   //SPACE
			{12, 2,  4,  100,  1},   //LEFT
			{13, 2,  3,  100,  1},   //RIGHT
			{14, 2,  6,  100,  1}    //123
			
	};
	public int[][] keysEng = 
			{
			{0,  0,  81,  100,  0},//Q
			{1,  0,  87,  100,  0},//W	
			{2,  0,  69,  100,  0},//E	
			{3,  0,  82,  100,  0},//R	
			{4,  0,  84,  100,  0},//T	
			{5,  0,  89,  100,  0},//Y	
			{6,  0,  85,  100,  0},//U	
			{7,  0,  73,  100,  0},//I	
			{8,  0,  79,  100,  0},//O	
			{9,  0,  80,  100,  0},//P	
			{10, 0,  0,  100,  1},   //DELETE
			{11, 0,  1, 200,  1},   //BACKSPACE
			{0,  1,  65,  100,  0},//A
			{1,  1,  83,  100,  0},//S
			{2,  1,  68,  100,  0},//D
			{3,  1,  70,  100,  0},//F
			{4,  1,  71,  100,  0},//G
			{5,  1,  72,  100,  0},//H
			{6,  1,  74,  100,  0},//J
			{7,  1,  75,  100,  0},//K
			{8,  1,  76,  100,  0},//L
			{9, 1,  5,  350,  1},   //DONE
			{0,  2,  2,  100,  1},   //CANCEL
			{1,  2,  90,  100,  0},//Z
			{2,  2,  88,  100,  0},//X
			{3,  2,  67,  100,  0},//C
			{4,  2,  86,  100,  0},//V
			{5,  2,  66,  100,  0},//B
			{6,  2,  78,  100,  0},//N
			{7,  2,  77,  100,  0},//M
			{8,  2,  7,  200,  1},   //SPACE
			{9,  2,  4,  100,  1},   //LEFT
			{10, 2,  3,  100,  1},   //RIGHT
			{11, 2,  6,  100,  1},    //123
			
    };
    /**
     * Each row here adds up to 13 key widths (row 0: ten symbols, Delete, and a two-wide
     * Backspace), matching the divisor calcSize uses for any table other than keysRus.
     */
    public int[][] keysD = 
   			{
    		{0,  0,  33,  100,  0},//!
    		{1,  0,  64,  100,  0},//@
    		{2,  0,  35,  100,  0},//#
    		{3,  0,  36,  100,  0},//$
    		{4,  0,  37,  100,  0},//%
    		{5,  0,  94,  100,  0},//^
    		{6,  0,  38,  100,  0},//&
    		{7,  0,  42,  100,  0},//*
    		{8,  0,  45,  100,  0},//-
    		{9,  0,  61,  100,  0},//=
    		{10, 0,  0,  100,  1},   //DELETE
    		{11, 0,  1, 200,  1},   //BACKSPACE
    		{0,  1,  49,  100,  0},// 1
    		{1,  1,  50,  100,  0},// 2
    		{2,  1,  51,  100,  0},// 3
    		{3,  1,  52,  100,  0},// 4
    		{4,  1,  53,  100,  0},// 5
    		{5,  1,  54,  100,  0},// 6
    		{6,  1,  55,  100,  0},// 7
    		{7,  1,  56,  100,  0},// 8
    		{8,  1,  57,  100,  0},// 9
    		{9,  1,  48,  100,  0},// 0
    		{10, 1,  5,  300,  1},   //DONE
    		{0,  2,  2,  100,  1},   //CANCEL
    		{1,  2,  46,  100,  0},//.
    		{2,  2,  44,  100,  0},//,
    		{3,  2,  63,  100,  0},//?
    		{4,  2,  58,  100,  0},//:
    		{5,  2,  60,  100,  0},//<
    		{6,  2,  62,  100,  0},//>
    		{7,  2,  47,  100,  0},///
    		{8,  2,  7,  200,  1},   //SPACE
    		{9,  2,  4,  100,  1},   //LEFT
    		{10, 2,  3,  100,  1},   //RIGHT
    		{11, 2,  6,  100,  1},    //123
   			
    } ;
	
	/**
	 * draw and calcSize compare this by reference with keysRus to choose 15 keys per row and the
	 * row-1 offset.
	 */
	private int[][] mCurrentKeys = keysRus;
	
	float keyWidth = 81f;
	 
	int[] bg  = new int[]{3, 3 , 1 , 1};
	int[] bgw = new int[]{ 1, 428 , 1 , 1};
	 
	ArrayList<KButton> mKeys = new ArrayList<KButton>();
	
	AngleString mText;
	AngleString mInfo;
	AngleString mCaption;
	/**
	 * Index before which typed characters are inserted; the cursor keys clamp it to between 0 and
	 * the text length.
	 */
	private int mCursorPos;
	
	public Keyboard(SvoyaIgraUI gameUI, ITextEntered textEnter)
	{
		mUI = gameUI;
		iTextEnter = textEnter;
		// Only the buttons are built here; sizes and positions depend on the screen and are set
		// later by calcSize and draw.
		relayoutKeys(mCurrentKeys);
	
		mText = new AngleString(Game.mainFont, "", 10,0, 0);
		mInfo = new AngleString(Game.midFont, "", 0,0, 0);
		mCaption = new AngleString(Game.mainFont, "", 10,0, 1);
		addObject(mText);
		addObject(mInfo);
		addObject(mCaption);
	}
	
	private void relayoutKeys(int[][] mkeys)
	{
		synchronized (mSync) {
			mCurrentKeys = mkeys;
			// The old buttons are detached from the object tree first; otherwise the previous
			// table's keys would stay drawn next to the new ones.
			for(KButton k: mKeys)
				removeObject(k);
			mKeys.clear();
			KButton key;
			int[] k;
			int[] icon;
			for(int i = 0; i < mkeys.length; i++)
			{
				k = mkeys[i];
				icon = null;
				// Control codes 0 to 6 each get an icon array, with code 5 twice as wide; code 7
				// and all character codes get no icon.
				switch(k[2])
				{
				case 0: icon = new int[]{ 162, 552, 40, -40};	break;
				case 1: icon = new int[]{ 202, 552, 40, -40};	break;
				case 2: icon = new int[]{ 242, 592, 40, -40};	break;
				case 3: icon = new int[]{ 202, 592, 40, -40};	break;
				case 4: icon = new int[]{ 162, 592, 40, -40};	break;
				case 5: icon = new int[]{ 242, 552, 80, -40};	break;
				case 6: icon = new int[]{ 282, 592, 40, -40};	break;
				
				}
				
				// codes above 20 are characters, the rest are control keys with icons
				key = new KButton( (k[2] > 20) ? new String(new char[]{(char)k[2]}) : null ,k[4], k[2], this,
						k[0], k[1], k[3], icon);
				mKeys.add(key);
				addObject(key);
			}
		}
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if(!isVisible())
			return;
		float sc = AngleSurfaceView.rScaleX;
		G.bindTexture(Game.mDataTexture, gl, GL10.GL_NEAREST);
		gl.glColor4f(0.2f, 0.2f, 0.2f, 1);
		G.draw(gl, bg, x, y, width, height);

		gl.glColor4f(1, 1, 1, 1);
		
		// The strip above the keys is drawn in three slices. The end pieces keep their own scaled
		// width, and the middle piece stretches across the rest of the screen width. The arrays
		// store height as a negative number, hence the negation.
		int bh = (int)Math.ceil(-tl[3]*sc);
		G.draw(gl, tl, x, y - bh, tl[2]*sc, bh);
		G.draw(gl, tm, (float)Math.floor(x + tl[2]*sc), y - bh,
				(float)Math.ceil(AngleSurfaceView.roWidth - (tl[2]+tr[2])*sc), bh);
		G.draw(gl, tr, AngleSurfaceView.roWidth - tr[2]*sc, y - bh, tr[2]*sc, bh);
		
		// The cursor bar uses the blink alpha from step. It is as wide as the character under the
		// cursor, or as an 'O' after the last character. Example: text "abc" with cursor 1 starts
		// the bar at the width of "a" and sizes it to "b".
		gl.glColor4f(1, 1, 1, cBlink);
		int curX, curW;
		
		if(mCursorPos > 0)
			curX = mText.getWidth(mText.mString.substring(0, mCursorPos));
		else 
			curX = 0;
			
		if( mCursorPos< mText.mString.length())
			curW = mText.mFont.charWidth(mText.mString.charAt(mCursorPos));
		else
			curW = mText.mFont.charWidth('O');
		G.draw(gl, bgw, curX + (x + mText.mPosition.mX), mText.mPosition.mY + mText.getHeight() - 13* sc, curW , 5 * sc);

		// mInfo is offset by 10% of the screen width, which centres it within the 80% display
		// width set in setListenerInfo. On an 800-wide screen it is 640 wide and starts at x 80.
		if(mInfo.mString != null && mInfo.mString.length() > 0)
		{
			gl.glColor4f(1, 1, 1, 1);
			int w = AngleSurfaceView.roWidth;
			int h = (int)(AngleSurfaceView.roHeight-height-bh);
			G.draw(gl, note_bg, 0, 20 * sc, w, h);
			
			mCaption.mPosition.mX = width/ 2;
			mCaption.mPosition.mY = 0;
			mInfo.mPosition.mX = (AngleSurfaceView.roWidth - (AngleSurfaceView.roWidth * 0.8f) )  / 2;
			mInfo.mPosition.mY = 80 * sc;
		}
		float sx = 0;
		int prevRow = 0;
		synchronized (mSync) {
			// Each key starts where the previous key in its row ended and advances by its size in
			// hundredths of keyWidth. On an 800-wide screen with keysRus, keyWidth is about 53.3,
			// so a size-200 Backspace advances about 106.7. The second keysRus row, 14.5 keys
			// wide, is pushed right by half the first key's width.
			if(mKeys != null && mKeys.size() > 0)
			{
				// The first key is scaled before its width is read, so shift reflects the current
				// keyWidth.
				mKeys.get(0).mBaseScale = keyWidth / mKeys.get(0).width;
				float shift = (mKeys.get(0).getWidth()  / 2);
				float nx,ny;
				for(KButton k: mKeys)
				{
					if(prevRow != k.my)
						sx = 0;
					nx  = x + sx;
					ny  =y + k.my * keyWidth + 2;
					sx += k.msize / 100f  * keyWidth;
					k.mBaseScale = keyWidth / k.width;
					k.x = nx;
					k.y = ny;
					if(k.my == 1 && mCurrentKeys == keysRus)
					{
						k.x += shift;
					}
					prevRow = k.my; 
				}
			}
		}
		doDraw = false;
		super.draw(gl);
		
	}

	 int[] note_bg = new int[]{133, 508, 370, -92};
	 
	 int[] tl = new int[]{0,659,25,-67};
	 int[] tm = new int[]{25,659,18,-67};
	 int[] tr = new int[]{43,659,14,-67};
	 ITextEntered iTextEnter = null;
	 
	 private SvoyaIgraUI mUI;
	 
	@Override
	public void added()
	{
		// Sizes depend on the screen and on mText's height, so they are computed when the panel
		// enters the scene.
		calcSize();
		doDraw = true;
		super.added();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches still reach the keys through super, but every event is reported as handled
		// whatever super returns.
		super.onTouchEvent(event);
		return true;
	}
	 
	 @Override
	public void surfaceChanged() {
		// After a surface change, the buttons are rebuilt and the key size, panel size and text
		// position are recomputed for the new screen.
		relayoutKeys(mCurrentKeys);
		calcSize();
		super.surfaceChanged();
	}
	 
	 private void calcSize()
	{
		// Example: a 960-wide screen with keysRus gives keyWidth 64 and a panel 192 high at the
		// bottom; mText sits just above it.
		float f = ((mCurrentKeys == keysRus) ? 15f : 13f );
		keyWidth = AngleSurfaceView.roWidth / f;
		width = AngleSurfaceView.roWidth;
		height = keyWidth * 3;
		x = 0;
		y = AngleSurfaceView.roHeight - height;
		mText.mPosition.mX = 10 * AngleSurfaceView.rScaleX;
		mText.mPosition.mY = AngleSurfaceView.roHeight - height - mText.getHeight(); 
	}
	 
	private  float cBlink;
	private float cBlinkStep = 0;
	@Override
	public void step(float passed)
	{
		// Every 0.2 seconds of passed time, the cursor alpha flips between 0 and 1 and a redraw is
		// requested.
		cBlinkStep -=passed;
		if(cBlinkStep <= 0)
		{
			cBlinkStep = 0.2f;
			cBlink = (cBlink == 1f ? 0f : 1f);
			doDraw = true;
		}
		super.step(passed);
	}
	
	@Override
	public void itemPressed(int code, SButton b) {
		// Codes 3 and 4 move the cursor; 2 (Cancel) and 5 (Done) close the panel and report null
		// or the text; 0 and 1 delete; 6 toggles between keysRus and keysD; 7 falls through to
		// type a space.
		switch(code)
		{
			case 3:
				mCursorPos++;
				mCursorPos = mCursorPos > mText.mString.length() ? mText.mString.length() : mCursorPos;
				break;
				
			case 4:
				mCursorPos--;
				mCursorPos = mCursorPos < 0 ? 0 : mCursorPos;
				break;
			
			case 2:
				getParent().removeObject(this);
				if(mUI.gr != null)
					mUI.gr.mPause.setVisible(true);
				Game.adMoveUp(false);
				
				if(iTextEnter != null)
					iTextEnter.enterTextDone(null);
				break;
			case 5:
				getParent().removeObject(this);
				if(mUI.gr != null)
					mUI.gr.mPause.setVisible(true);
				Game.adMoveUp(false);
				
				if(iTextEnter != null)
					iTextEnter.enterTextDone(mText.mString);
				
				break;
			case 0:
				
				// Delete removes the character under the cursor and leaves the cursor where it is.
				// Example: "abc" with cursor 1 becomes "ac". At the end of the text, nothing
				// changes.
				String ns = mText.mString;
				if(ns.length() > 0 && mCursorPos < ns.length())
					ns = ((mCursorPos <= 0) ? "" : ns.substring(0, mCursorPos))+ ns.substring(mCursorPos + 1, ns.length());
				mText.set(ns);
				break;
			
			case 6:
				// The table swap is posted to the UI thread, where the new table is laid out and
				// measured.
				Game.Instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						relayoutKeys(mCurrentKeys == keysRus ? keysD : keysRus);
						calcSize();
					}
				});
				
				break;
			case 1:
				
				// Backspace removes the character before the cursor and moves back one. Example:
				// "abc" with cursor 1 becomes "bc" with cursor 0. At cursor 0 the text is
				// unchanged.
				ns = mText.mString;
				if(ns.length() > 0 && mCursorPos > 0)
					ns=ns.substring(0, mCursorPos - 1) + (mCursorPos < ns.length() ? ns.substring(mCursorPos,ns.length()) : "");
				mCursorPos--;
				mCursorPos = (mCursorPos < 0 ? 0 : mCursorPos);
				mText.set(ns);
				break;
			
			case 7:
				code = 32;
			// Characters are added at the cursor, which moves past them.
			default:
				// The whole string goes through G.capitalize after insertion, and the cursor is
				// clamped to the resulting length.
				String text = G.capitalize(mText.mString.substring(0, mCursorPos)+(char)code+mText.mString.substring(mCursorPos));
				mText.set(text);
				mCursorPos = Math.min(mCursorPos + 1, mText.mString.length());
				break;
		}
		doDraw = true;
	}

	public void switchKeyboard(final boolean dig)
	{
		// Returns early if the requested table is already showing; true selects keysD and false
		// selects keysRus.
		if((dig && mCurrentKeys == keysD) || ((!dig) && mCurrentKeys == keysRus))
			return;
		Game.Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				relayoutKeys(dig ? keysD : keysRus);
				calcSize();
			}
		});
	}

	public void setListenerInfo(String msg, String cap, String initText, ITextEntered textEnter)
	{
		mText.set(initText);
		// The cursor starts after the last character of the initial text.
		mCursorPos = initText.length();
		
		mCaption.set(cap);

		mInfo.mDisplayWidth = (int)(AngleSurfaceView.roWidth * 0.8f);
		mInfo.set(msg);
		
		iTextEnter = textEnter;
	}

}
