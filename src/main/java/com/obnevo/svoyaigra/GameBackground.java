/*
 * Draws the full-screen backdrop in layers: a blue-tinted fill, optional rotating ray and cloud
 * sprites, a pulsing dark overlay, a side decoration, an optional grid, and a frame assembled from
 * regions of the Game.mDataTexture atlas. step advances the rotations and the overlay alpha and
 * sets doDraw; draw renders the current state and clears it. Sizes live in an 800x600 design
 * space, scaled by AngleSurfaceView.rScaleX and rScaleY.
 */
package com.obnevo.svoyaigra;

import com.angle.AngleRotatingSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class GameBackground extends ScreenObject {
    /**
     * Crop rectangles {x, y, width, height} into the atlas: 64-texel frame corners, plus 1-texel
     * edge strips that draw stretches along the sides.
     */
    int[] mf_l_t = {0, 64, 64, -64};
    int[] mf_l_c = {0, 64, 64, -1};
    int[] mf_l_b = {0, 128, 64, -64};
    int[] mf_r_t = {64, 64, 64, -64};
    int[] mf_r_c = {64, 64, 64, -1};
    int[] mf_r_b = {64, 128, 64, -64};
    int[] mf_t_c = {64, 64, 1, -64};
    int[] mf_b_c = {64, 128, 1, -64};
    
    int[] decor = {0, 425, 128, -298};
    int[] dark = {384, 96, 128, -96};
    public boolean drawGrid = false;
    int[] bg = {2, 435, 8, -8};
    
    
    /**
     * Overlay alpha and its change per step; the initial step raises the alpha to the 0.6 cap
     * until step picks a new rate.
     */
    private float dalpha = 0.5f, dalphaStep = 0.01f;
    float tick = 0;
    int raysDirection = 1;    
    
    AngleRotatingSprite sRays, sClouds;  
    
public GameBackground()
  {
      width = 800;
      height = 600;
    float sx = AngleSurfaceView.rScaleX;
    float sy = AngleSurfaceView.rScaleY;
    if(G.anim) {
    // Each sprite uses a 128x128 atlas region drawn at 1000*sy pixels and centred on design point
    // (400, 300), with its pivot at the region centre so it spins in place.
    AngleSpriteLayout layout = new AngleSpriteLayout(  Game.Instance.mGLSurfaceView,  (int)(1000*sy), (int)(1000*sy), R.drawable.data, 129, 0, 128, 128);
    sRays = new AngleRotatingSprite( (int)(400*sx), (int)(300 *sy), layout );
    sRays.mPivot.mX = 64;
    sRays.mPivot.mY = 64;
    
    layout = new AngleSpriteLayout(  Game.Instance.mGLSurfaceView,  (int)(1000*sy), (int)(1000*sy), R.drawable.data, 256, 0, 128, 128);
    sClouds = new AngleRotatingSprite( (int)(400*sx), (int)(300 *sy), layout );
    sClouds.mPivot.mX = 64;
    sClouds.mPivot.mY = 64;
    }
  }

  public void draw( GL10 gl)
  {
      float sx = AngleSurfaceView.rScaleX;
      float sy = AngleSurfaceView.rScaleY;
	  G.bindTexture(Game.mDataTexture, gl, GL10.GL_LINEAR);
	  
      // Rounded up so corners and edge strips meet without a gap; with rScaleX 1.3 the width is
      // ceil(83.2) = 84.
      float cwidth  = (float) Math.ceil(mf_l_t[2] * AngleSurfaceView.rScaleX); // corner width
      
      // Draws the background
      gl.glColor4f(0, 0.05f, 0.6f, 1);

      G.draw(gl, bg, 0, 0, getWidth(), getHeight());
      
      // Premultiplied-alpha blending for the sprites; the call after them restores ordinary alpha
      // blending for the remaining layers.
      gl.glBlendFunc(GL10.GL_ONE,  GL10.GL_ONE_MINUS_SRC_ALPHA);
      if(G.anim) {
      sRays.draw(gl);      
      sClouds.draw(gl);      
      }
      
      gl.glBlendFunc(GL10.GL_SRC_ALPHA,  GL10.GL_ONE_MINUS_SRC_ALPHA);
      
      // Rebinding switches the atlas to nearest filtering for the overlay, decor, grid and frame.
      G.bindTexture(Game.mDataTexture, gl, GL10.GL_NEAREST);
      gl.glColor4f(1, 1, 1, dalpha);

      G.draw(gl, dark, 0, 0, 800*sx, 600*sy);
      
      // Draws the decor
      gl.glColor4f(1,1,1,1);
      // The decor starts at design x 800, to the right of the backdrop, is twice its texel width
      // wide and spans the full surface height.
      G.draw(gl, decor, 800*sx, 0, 2*(decor[2]*sx), AngleSurfaceView.roHeight);
      
      // Draws grid
      if(drawGrid) {
    	  gl.glColor4f(1, 1, 1, 0.7f);
    	  // Six equal rows fit inside a 30-unit margin, and the columns use the same size, aligned
    	  // to the right. At scale 1, rHeight is 90, horizontal lines fall at y 120 through 480
    	  // and vertical lines at x 320, 410 through 680, each offset by the object's x and y.
    	  float rHeight = (getHeight()-60*sx)/6;
    	  for(int r=1;r<6;r++)
    		  G.draw(gl, bg, 30*sx+x, r*rHeight+(y+30*sx), getWidth()-60*sx, 2);
    	  for(int c=0;c<5;c++)
    		  G.draw(gl, bg, c*rHeight+(x+30*sx+(getWidth()-60*sx-5*rHeight)), 30*sx+y, 2, getHeight()-60*sx);
      }

      gl.glColor4f(1,1,1,1);
      // Draws the frame
      G.draw(gl, mf_l_t, 0, 0, cwidth, cwidth);
      G.draw(gl, mf_l_b, 0, getHeight()-cwidth, cwidth, cwidth);
      G.draw(gl, mf_r_t, getWidth()-cwidth, 0, cwidth, cwidth);
      G.draw(gl, mf_r_b, getWidth()-cwidth, getHeight()-cwidth, cwidth, cwidth);
      
      G.draw(gl, mf_l_c, 0, cwidth, cwidth, getHeight()-2*cwidth);
      G.draw(gl, mf_r_c, getWidth()-cwidth, cwidth, cwidth, getHeight()-2*cwidth);
      
      // The +1 widens the top and bottom strips by one pixel so that no seam remains beside the
      // right corners.
      G.draw(gl, mf_t_c, cwidth, 0, getWidth()-2*cwidth+1, cwidth);
      G.draw(gl, mf_b_c, cwidth, getHeight()-cwidth, getWidth()-2*cwidth+1, cwidth);

      // Cleared after drawing; step sets it again while animation is on.
      doDraw = false;
  }
  
	public float getWidth() {
		return width*AngleSurfaceView.rScaleX;
	}

	public float getHeight() {
		return height*AngleSurfaceView.rScaleY;
	}  
	
	@Override
	public void step(float passed) {
	  if(G.anim) {
		  // About once per thousand steps, the rays reverse direction and the overlay drift gets a
		  // new random rate.
		  if(Math.random()*1000 > 999) {
			  raysDirection = -raysDirection;
			  dalphaStep = (float) ((Math.random() - 0.5f)/100);// [-0.005; 0.005)
		  }
	    // Builds the sprites here when anim was false at construction and was switched on later.
	    if(sRays == null) {
	    	float sx = AngleSurfaceView.rScaleX;
	        float sy = AngleSurfaceView.rScaleY;
	      AngleSpriteLayout layout = new AngleSpriteLayout(  Game.Instance.mGLSurfaceView,  (int)(1000*sy), (int)(1000*sy), R.drawable.data, 129, 0, 128, 128);
	      sRays = new AngleRotatingSprite( (int)(400*sx), (int)(300 *sy), layout );
	      sRays.mPivot.mX = 64;
	      sRays.mPivot.mY = 64;
	      
	      layout = new AngleSpriteLayout(  Game.Instance.mGLSurfaceView,  (int)(1000*sy), (int)(1000*sy), R.drawable.data, 256, 0, 128, 128);
	      sClouds = new AngleRotatingSprite( (int)(400*sx), (int)(300 *sy), layout );
	      sClouds.mPivot.mX = 64;
	      sClouds.mPivot.mY = 64;
	    }
	    // Rotation changes per call, not per elapsed time: the rays turn 0.1 each step, and the
	    // clouds turn a random amount below 1.
	    sRays.mRotation += 0.1f*raysDirection;
	    sRays.mAlpha = 1;
	    sClouds.mRotation += Math.random();
	    
	    dalpha += dalphaStep;
	    // Keeps the overlay alpha within [0.2, 0.6].
	    if(dalpha >= 0.6f) dalpha = 0.6f;
	    if(dalpha < 0.2f) dalpha = 0.2f;

	    doDraw = true;
	  }
	  
	  super.step(passed);
	}
}
