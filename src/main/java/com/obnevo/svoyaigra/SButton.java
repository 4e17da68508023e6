/*
 * A tappable on-screen button that draws a textured rectangle with an optional text label, fades
 * in or out, blinks, and grows slightly while held. The constructor picks a rectangle from the
 * type code, builds the label and calls init to size the object. Each frame, step advances the
 * fade, timed removal, blink and scale animations, and draw renders at the current scale and
 * alpha. onTouchEvent follows a press from ACTION_DOWN inside the bounds to ACTION_UP, then calls
 * the listener. alphaBlink is shared by all of these, and a fully transparent button ignores
 * touches.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class SButton extends ScreenObject
{
    int[] signFactors = { 1, 1, 1, -1 };
    int[] btn;
    float mBaseScale = 1.0f;
    float mTextScale = 1.0f;
    /**
     * Current draw scale. Touches set scaleStep and step moves scale within 1.0 to 1.1; added()
     * resets it to 1.0.
     */
    float scale = 0.8f;
    float scaleStep = 0.2f;
    IPressButton pressListener;
	AngleString aText;
	/**
	 * Alpha change per step: positive fades in, negative fades out and then removes the button.
	 * Presses fire only while it is zero.
	 */
	float mSlowRemoveSpeed;
	float mSlowRemoveTime = 0.0f;
	float alphaBlink = 1.0f;
	float alphaBlinkStep = 0.05f;
	float alphaMod = 1.0f;
	public boolean drawLight;
	public boolean noTextScale = false;
	public boolean isMenu = false;
	public int vAlign = 1; // 0 top, 1 center, 2 bottom
	public Question q;
	private boolean mBlinking;
	int id;

    public SButton(int type, int id, String text, IPressButton press, boolean drawLight, int mSlowRemoveSpeed) {
    	this(type,id, text, press, drawLight, mSlowRemoveSpeed,1.0f,null,Game.mainFont, false);    	
    }    

    public SButton(int type, int id, String text, IPressButton press, boolean drawLight, int mSlowRemoveSpeed, float scale, Question q) {
    	this(type,id, text, press, drawLight, mSlowRemoveSpeed,scale,q,Game.mainFont, false);    	
    }
    
    /**
     * An unknown type leaves btn null, so init sizes the button from its text instead.
     */
    public SButton(int type, int id, String text, IPressButton press, boolean drawLight, int mSlowRemoveSpeed, float scale, Question q, AngleFont font, boolean preserveScale) {
        this.pressListener = press;
        this.drawLight = drawLight;
    	this.id = id;
    	this.q = q;
    	noTextScale = preserveScale;
        switch (type) {
            case 0:
                btn = new int[]{129, 300, 215, -170};
                break;
            case 1:
                btn = new int[]{133, 508, 370, -92};
                break;
            case 2:
                btn = new int[]{513, 355, 125, -125};
                break;
            case 3:
                btn = new int[]{640, 355, 125, -125};
                break;
            case 4:
                btn = new int[]{767, 355, 125, -125};
                break;
            case 5:
                btn = new int[]{894, 355, 125, -125};
                break;
            case 6:
                btn = new int[]{870, 92, 92, -92};
                break;
            case 7:
                btn = new int[]{646, 467, 300, -111};
                break;
            case 8:
                btn = new int[]{344, 230, 164, -98};
                break;
            case 9:
                btn = new int[]{322, 637, 125, -125};
                break;
            case 10:
                btn = new int[]{513, 652, 90, -90};
                break;
            case 11:
                btn = new int[]{603, 652, 90, -90};
                break;
            case 12:
                btn = new int[]{693, 652, 90, -90};
                break;
            case 13:
            	btn = new int[]{783, 652, 90, -90};
            	break;
            default:
                break;
        }
        mTextScale = scale;
        if(text!=null) {
        	aText = new AngleString(font, text, 0, 0, 1);
        }
        if(mSlowRemoveSpeed!=0) {
            // fade in over the given number of steps
            alphaBlink = 0.0f;
            // A value of 20 gives 0.05 per step, so alpha reaches 1 after 20 calls to step.
            this.mSlowRemoveSpeed = 1.0f/mSlowRemoveSpeed;
        }
        init();
    }

	@Override
	public void draw(GL10 gl) {
		if(!isVisible()) {
			super.draw(gl);
			return;
		}
        G.bindTexture(Game.mDataTexture, gl, GL10.GL_LINEAR);
        // The scaled quad stays centred in the unscaled bounds: width 200 at scale 1.1 gives nw
        // 220 and px -10, so it grows equally on both sides.
        float nw = this.getWidth()*scale;
        float nh = this.getHeight()*scale;
        float px = this.getWidth()/2-nw/2;
        float py =this.getHeight()/2-nh/2;
        gl.glColor4f(1,1,1,alphaBlink*alphaMod);
		// The alternate blend is used only when fully opaque and is restored after drawing.
		if(drawLight&&alphaBlink==1.0)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if (btn!=null) G.draw(gl, btn, px+x, py+y, nw, nh);
        if(aText!=null) {
        	aText.mAlpha = alphaBlink*alphaMod;
        	float textScale = noTextScale ? 1.0f :AngleSurfaceView.rScaleX;
        	aText.mScale = mBaseScale*scale*mTextScale*textScale;
            // A height of exactly 540 is multiplied by rScaleX; any other height is used raw.
            float maxHeight = height==540? height*AngleSurfaceView.rScaleX : height;
        	// Text is shrunk to fit only at rest scale. mTextScale keeps the reduced factor, so
        	// later frames start from it.
        	if(aText.getHeight()>maxHeight*mBaseScale*textScale && scale==1.0f) {
        		mTextScale = maxHeight*mBaseScale*textScale/aText.getHeight();
            	aText.mScale = aText.mScale*mTextScale;
        	}
        	// Menu buttons also shrink their text to fit the width.
        	if(isMenu) {
        		aText.mScale = mBaseScale*scale*mTextScale*textScale;
	        	if(aText.getWidth()>getWidth()) {
		    		mTextScale = getWidth()*mBaseScale/aText.getWidth();
		        	aText.mScale = aText.mScale*mTextScale;
	        	}
        	}
        	aText.mPosition.mX = x+getWidth()/2;
            switch (vAlign)
            {
                case 0:
                	aText.mPosition.mY = y;
                    break;
                case 1:
                	aText.mPosition.mY = y+getHeight()/2-aText.getHeight()/2;
                    break;
                case 2:
                	aText.mPosition.mY = y+getHeight();
                    break;
            }
        	aText.draw(gl);
        }
		if(drawLight&alphaBlink==1.0)
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Cleared after drawing; step sets it again whenever an animation changes something.
        doDraw = false;
        super.draw(gl);
        
	}
    @Override
	public void added() {
		// Resets all animations, cancelling pending fades or timed removal, so a re-added button
		// shows opaque at rest size.
		scale = 1.0f;
		scaleStep = 0.0f;
		alphaBlink= 1.0f;
		mSlowRemoveSpeed = 0.0f;
		mSlowRemoveTime = 0.0f;
		super.added();
	}
    
	/**
	 * True from an ACTION_DOWN inside the bounds until the next ACTION_UP. While true, the button
	 * consumes the gesture.
	 */
	boolean hookEvent = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(!isVisible())
    		return false;
    	if(alphaBlink==0)
    		return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The bounds check is inclusive, and a press needs a listener. Starting the grow
            // animation marks the button as held.
            if (pressListener != null && event.getX() >= x && event.getX() <= x + getWidth() && event.getY() >= y && event.getY() <= y + getHeight()) {
                scaleStep = 0.02f;
                hookEvent = true;
            } else
                return false;
        }else if (hookEvent && event.getAction() == MotionEvent.ACTION_UP) {
            scaleStep = -0.02f;
            hookEvent = false;
            if (pressListener != null&& in(event.getX(), event.getY())) {
    			// Fires only if more than 100 ms have passed since the last release inside, no
    			// fade or timed removal is pending, and the button is still attached. mPressDelay
    			// is updated even when the press is suppressed.
    			if(System.currentTimeMillis()-mPressDelay>100&&mSlowRemoveSpeed==0&&mSlowRemoveTime==0&&getParent()!=null) {
    		        DBUtil.mLastErrInfo = "SButton Press: "+(aText!=null?aText.mString:id);
                  pressListener.itemPressed(id, this);    				
    			}
    			mPressDelay = System.currentTimeMillis();
            }
            return true;
        }else if(hookEvent && event.getAction() == MotionEvent.ACTION_MOVE) {
        	// Dragging back inside grows the button again, and dragging outside shrinks it, but
        	// only when no scale animation is running.
        	if(in(event.getX(), event.getY())&&scale<=1.0f&&scaleStep==0.0f) {
                scaleStep = 0.02f;        		
        	} else if(!in(event.getX(), event.getY())&&scale>=1.1f&&scaleStep==0.0f)
                scaleStep = -0.02f;        		
        } 
        return hookEvent;
    }

    private long mPressDelay;
	@Override
	public float getWidth() { return width*mBaseScale*AngleSurfaceView.rScaleX; }

	@Override
	public float getHeight() {  return height*mBaseScale*AngleSurfaceView.rScaleY; }

	@Override
	public void step(float dx) {
		if(!isVisible()) {
			super.step(dx);
			return;
		}
		// Sizing is retried each step while width is still zero.
		if(width==0)
			init();
		// Fading takes priority over timed removal, and timed removal over blinking. At most one
		// of them advances per step.
		if(mSlowRemoveSpeed!=0) {
			alphaBlink += mSlowRemoveSpeed;
	        // A finished fade-out detaches the button; a finished fade-in stops the fade.
	        if (alphaBlink <= 0&&mSlowRemoveSpeed<0&&getParent()!=null)
	        	getParent().removeObject(this);
	        else if (alphaBlink >= 1&&alphaBlink>0)
	        	mSlowRemoveSpeed = 0;
	        doDraw = true;
		} else if(mSlowRemoveTime>0) {
			// Counts down by dx until removal.
			mSlowRemoveTime -= dx;
			if(mSlowRemoveTime<=0) {
				mSlowRemoveTime = 0;
				getParent().removeObject(this);
			}
		} else if(mBlinking) {
			// Alpha bounces between 0 and 1 at 0.05 per step, so one full blink cycle takes about
			// 40 steps.
			alphaBlink += alphaBlinkStep;
	        if (alphaBlink > 1) {
	        	alphaBlink = 1;
	        	alphaBlinkStep = -alphaBlinkStep;
	        } else if (alphaBlink < 0) {
	        	alphaBlink = 0;
	        	alphaBlinkStep = -alphaBlinkStep;
	        }
	        doDraw = true;			
		}
        if(scaleStep==0)
        	super.step(dx);
        else {
            // Starting from 1.0 with step 0.02, scale clamps at 1.1 after five steps and stops.
            scale += scaleStep;
            if (scale > 1.1) { scaleStep = 0.0f; scale = 1.1f; }
            if (scale < 1.0) { scaleStep = 0.0f; scale = 1.0f; }
            doDraw = true;
        	super.step(dx);
        }
	}
	
	/**
	 * Rectangle buttons take their size from the absolute rectangle dimensions. Text-only buttons
	 * use the label size, divided by rScaleX when noTextScale is set.
	 */
	public void init() {	
		if (btn!=null) {
			width = Math.abs(btn[2]);
			height = Math.abs(btn[3]);
		}
		else if(aText!=null) {
			width = aText.getWidth()/(noTextScale ? AngleSurfaceView.rScaleX : 1.0f);
			height = aText.getHeight()/(noTextScale ? AngleSurfaceView.rScaleX : 1.0f);
		}
	}
	
	/**
	 * Ignored when the button was built without a label. Otherwise it resizes from the new text.
	 */
	public void setText(String text) {
		if(aText!=null) {
			aText.set(text);
			init();
			doDraw =true;
		}
	}
	
	/**
	 * Fades out from full alpha over the given number of steps, then removes the button. It does
	 * nothing if the button is not attached.
	 */
	public void remove(int mSlowRemoveSpeed) {
		if(this.getParent()!=null) {
			this.mSlowRemoveSpeed = -1.0f / mSlowRemoveSpeed;
			alphaBlink = 1.0f;
		}
	}
	
	/**
	 * Restores full alpha and schedules removal once step has consumed the given amount of dx.
	 */
	public void removeAfter(float seconds) {
		if(this.getParent()!=null) {
			this.mSlowRemoveTime = seconds;
			alphaBlink = 1.0f;
		}
	}
	
	/**
	 * Blinking only advances while no fade or timed removal is active.
	 */
	public void setBlink(boolean setBlink) {
		mBlinking = setBlink;
	}
}
