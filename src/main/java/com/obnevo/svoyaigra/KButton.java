/*
 * Implements a touchable button drawn from an 81x81 atlas sprite, which can be stretched
 * horizontally to msize percent and can carry an icon and a shadowed text label. onTouchEvent
 * starts a press on a down event inside the bounds by setting scaleStep, and on release reports
 * the click to the IPressButton listener. step calls doStepCalc every frame to move scale between
 * 0.9 and 1.0, and draw renders at that scale. A disabled button draws dimmed and ignores touches.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class KButton extends ScreenObject {
	  int[] btn ;
	  int[] left, mid, right;
	    float  mBaseScale = 1.0f;
	    float scale = 0.8f;
	    float scaleStep = 0.2f;
	    public boolean drawLight;
	    int id;
	    boolean isEnabled = true;
	    public int mx = 0;
	    public int my = 0;
	    public int msize = 1;

	    IPressButton pressListener;
	    
	    /**
	     * mode must be 0 or 1; any other value leaves btn null, and the width assignment then
	     * throws NullPointerException.
	     */
	    public KButton(String text, int mode, int id, IPressButton listener, int mx, int my, int msize, int[] c_icon)
	    {
	      super();

	      this.pressListener = listener;
	      this.id = id;
	      icon = c_icon;
	      switch(mode) {
	    case 0: btn = new int[]{0,593,81,-81}; break; 
	    case 1: btn = new int[]{81,593,81,-81}; break; 
	    }
	      this.mx = mx;
	      this.my = my;
	      this.msize = msize;
	      width = Math.abs(btn[2]);
	      height = Math.abs(btn[3]);
	      if(text != null) {
	          aText = new AngleString(Game.mainFont, text, 0, 0, 0);
	          aText.color(1f, 1f, 1f, 1);
	      }
	    }
	    
	    AngleString aText ;
	    int[] icon;
	    
	    @Override
	    public void draw(GL10 gl)
	    {
	      if(!isVisible()) {
	        super.draw(gl);
	        return;
	      }
	      G.bindTexture(Game.mDataTexture, gl, GL10.GL_LINEAR);

	      // The scaled button is centred in its unscaled box, so a press shrinks it toward its
	      // middle.
	      float nwidth = width*mBaseScale*scale;
	      float nheight = height*mBaseScale*scale;
	      float px = width*mBaseScale/2-nwidth/2;
	      float py = width*mBaseScale/2-nheight/2;
	      gl.glColor4f(1.0f,1.0f,1.0f,isEnabled ? 1 : 0.4f);
        if(drawLight)
      	  gl.glBlendFunc(GL10.GL_ONE,  GL10.GL_ONE_MINUS_SRC_ALPHA);
	      if(msize == 100) {
    		  G.draw(gl, btn, px+x, py+y, nwidth, nheight);
    	      if(icon != null) {
    	          float is = icon[2]*mBaseScale*scale;
    			  G.draw(gl, icon, x+px+(width-11)*mBaseScale*scale/2-is/2, y+py+(height-11)*mBaseScale*scale/2-is/2, is, is);    	    	  
    	      }
	      } else {
	    	  // Stretched button: left half, right half and a 1px middle strip
	    	  float s = msize/100.0f;
	    	  // Worked example at scale 1 with width 81 and msize 200: bw is 162, each half is
	    	  // 40.5 wide, the right half starts at 121.5, and the middle strip starts at
	    	  // floor(40.5) = 40 with width ceil(81.5) = 82, overlapping both halves.
	    	  float bw = nwidth*s;
		      // The half crops are built once from btn; btn[2]/2 is integer division, giving 40
		      // texels for the 81-wide sprite.
		      if(left == null) {
		    	  left = new int[] {btn[0], btn[1], btn[2]/2, btn[3]};
		    	  right = new int[] {btn[0]+btn[2]/2, btn[1], btn[2]/2, btn[3]};
		    	  mid = new int[] {btn[0]+btn[2]/2, btn[1], 1, btn[3]};
		      }

	    	  G.draw(gl, left, px+x, py+y, nwidth/2, nheight);
	    	  G.draw(gl, right, x+px+bw-nwidth/2, py+y, nwidth/2, nheight);
	    	  G.draw(gl, mid, (float)Math.floor(x+px+nwidth/2), py+y, (float)Math.ceil(bw-nwidth+0.5f), nheight);
    		  
    	      if(icon != null) {
    	          // The icon keeps its own texel size times scale; -icon[3] turns the negative
    	          // crop height into a positive draw height.
    	          float is = icon[2]*scale;
    	          float iy = -icon[3]*scale;
    			  G.draw(gl, icon, x+px+width*mBaseScale*scale*s/2-is/2, y+py+(height-11)*mBaseScale*scale/2-iy/2, is, iy);
    	      }
	      }

	      if(aText != null) {
	          // Shadow first, then the text shifted by one pixel
	          aText.color(0.0f, 0.0f, 0.0f, 0.5f);
	          // The label shrinks together with the pressed button.
	          aText.mScale = scale;
	          aText.mPosition.mX = x+px+(width-20)*mBaseScale*scale/2-aText.getWidth()/2;
	          // Lifts the label by 6 scaled units on surfaces up to 320 high, and by 1 unit
	          // otherwise.
	          float cshift = AngleSurfaceView.roHeight <= 320 ? 6 : 1;
	          aText.mPosition.mY = y-(AngleSurfaceView.rScaleX * cshift);
	          aText.draw(gl);
	          aText.color(1.0f, 1.0f, 1.0f, isEnabled ? 1: 0.4f);
	          aText.mPosition.mX += 1;
	          aText.mPosition.mY += 1;
	          aText.draw(gl);
	      }
	      // Restores ordinary alpha blending after the premultiplied mode set for drawLight.
	      if(drawLight)
	      	  gl.glBlendFunc(GL10.GL_SRC_ALPHA,  GL10.GL_ONE_MINUS_SRC_ALPHA);

	      doDraw = false;
	      super.draw(gl);
	    }

	    @Override
	    public void added() {
	      // Once added, the button shows at full size with no pending animation.
	      scale = 1.0f;
	      scaleStep = 0.0f;
	      super.added();
	    }

	    boolean hookEvent = false;

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	      if(!isVisible())
	        return false;
	      if(!isEnabled)
	        return false;
	      
	      // A press starts only when the down point lies within x..x+getWidth and y..y+getHeight,
	      // edges included.
	      if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        if(!(event.getX() >= x && event.getX() <= (x+getWidth()) &&
	           event.getY() >= y && event.getY() <= (y+getHeight())))
	          return false;
	        scaleStep = -0.1f;
	        hookEvent = true;
	        doStepCalc();
	      }
	      else if(hookEvent && event.getAction() == MotionEvent.ACTION_UP) {
	        scaleStep = 0.1f;
	        hookEvent = false;
	        // The listener fires, with null as the button object, only when in(...) holds for the
	        // release point; a null pressListener throws here.
	        if(in(event.getX(), event.getY())) {
        		pressListener.itemPressed(id, null);
	        } 

	        doStepCalc();
	        // Returns true explicitly because hookEvent has just been cleared.
	        return true;
	      }
	      else if(hookEvent && event.getAction() == MotionEvent.ACTION_MOVE) {
	        // While hooked and not animating, leaving in(...) regrows the button and moving back
	        // shrinks it again, so its look follows whether a release would click.
	        if(in(event.getX(), event.getY()) && scale >= 1.0f && scaleStep == 0.0f) {
	          scaleStep = -0.1f;
	        }
	        else if(!in(event.getX(), event.getY()) && scale <= 0.9f && scaleStep == 0.0f) {
	          scaleStep = 0.1f;
	        }
	      }
	      
	      // Consumes every later event of a gesture that began on this button.
	      return hookEvent;
	    }

	    @Override
	    public float getWidth() {
	      // The hit width follows the stretched width but ignores the press scale.
	      return width*mBaseScale*(msize/100.0f);
	    }

	    @Override
	    public float getHeight() {
	      return height*mBaseScale;
	    }

	    @Override
	    public void surfaceChanged() {
	      // Resets only the label scale; draw sets it back to scale on the next frame.
	      if(aText != null)
	        aText.mScale = 1.0f;
	    }

	    public void doStepCalc()
	    {
	      // Moves scale by scaleStep once per call; past 0.9 or 1.0 it clamps to that limit and
	      // clears scaleStep, which ends the animation.
	      if (scaleStep != 0.0f)
	      {
	    	scale = scale + scaleStep;
	        if (scale < 0.9) {
	          scaleStep = 0.0f;
	          scale = 0.9f;
	        }
	        if (scale > 1.0) {
	          scaleStep = 0.0f;
	          scale = 1.0f;
	        }
	        doDraw = true;
	      }
	    }

	    @Override
	    public void step(float timePassed) {
	      // A hidden button skips the scale animation.
	      if (!isVisible()) {
	        super.step(timePassed);
	        return;
	      }
	      doStepCalc();
	      super.step(timePassed);
	    }
	    
}
