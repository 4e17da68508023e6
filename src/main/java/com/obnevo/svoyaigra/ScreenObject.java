/*
 * Base for on-screen elements that hold a position, an unscaled size and a visibility flag, and
 * that route touches to child elements. onTouchEvent picks the child under an ACTION_DOWN and
 * sends it every event until the gesture ends. hasDraw reports true while that capture lasts, and
 * the setters raise doDraw so the element is redrawn.
 */
package com.obnevo.svoyaigra;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;

import javax.microedition.khronos.opengles.GL10;

public class ScreenObject extends AngleObject {
    protected float width;
    protected float height;
    ScreenObject eReceiver;
    
    public ScreenObject() {
    }

    @Override
    public boolean hasDraw() {
    	// Keeps this object reported as drawable while a child holds the touch capture.
    	if (eReceiver!=null) return true;
    	return super.hasDraw();
    }
    
    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
    }
    
    /**
     * The child hit on ACTION_DOWN receives every later event until ACTION_UP or ACTION_CANCEL,
     * which releases the capture.
     */
    public boolean onTouchEvent(MotionEvent msg) {
    	if (eReceiver!=null) {
            if (msg.getAction()==MotionEvent.ACTION_UP || msg.getAction()==MotionEvent.ACTION_CANCEL) {
                boolean ret =eReceiver.onTouchEvent(msg);
                eReceiver=null;
                return ret;
            } else {
                return eReceiver.onTouchEvent(msg);
            }
    	}
    	if (msg.getAction()==MotionEvent.ACTION_DOWN) {
    		// Children are tested from last to first, so the last matching child in mChilds wins
    		// where bounds overlap. Hidden children are skipped, and a miss returns false.
    		for (int i=mChilds.length-1; i>=0; i--) {
    			if (mChilds[i] instanceof ScreenObject) {
    				ScreenObject sObj=(ScreenObject)mChilds[i];
    				if (sObj.isVisible() && msg.getX()>=sObj.x && msg.getX()<=sObj.x+sObj.getWidth() && msg.getY()>=sObj.y && msg.getY()<=sObj.y+sObj.getHeight()) {
    					eReceiver=sObj;
    					return sObj.onTouchEvent(msg);
    					
    				}
    			}
    		}
    	}
        return false;
    }

    public boolean in(float x, float y) {
    	// Edges count as inside. The size comes from getWidth and getHeight, so a subclass's
    	// scaling applies.
    	return (x>=this.x && x<=this.x+getWidth() && y>=this.y && y<=this.y+getHeight());
    	
    }
    
    public boolean keyPressed(KeyEvent msg) {
    	return false; // not consumed
    }

    public float getWidth() {
        return width;
    }
    
    public float getHeight() {
        return height;
    }
    
    public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
		doDraw=true;
	}

	public boolean isVisible() {
		return isVisible;
	}

	private boolean isVisible=true;

	public float x;
	public float y;

	public void setBounds(float x, float y, float w, float h) {
		this.x = x;
		this.y=y;
		width = w; 
		height=h;
		doDraw=true;
	}

	public void setPosition(float x, float y) {
        this.x = x;
        this.y=y;
        doDraw=true;
	}
}
