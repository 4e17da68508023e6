/*
 * Draws one player's score panel: a portrait above a table showing the score and name, plus an
 * optional speech bubble with the player's answer, a blinking light and a gray or green marker.
 * The constructor takes a portrait from a static pool that all panels share, so each new panel
 * gets a different one. For unnamed players it also picks a name and ai_rank from that portrait.
 * step drives the light blink and a per-call fade, which can bring the panel in or, after remove,
 * take it out of its parent. draw reads that alpha and state every frame, scaling sizes by
 * mBaseScale times the surface scale.
 */
package com.obnevo.svoyaigra;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ScoreTable extends ScreenObject {

    /**
     * Rectangles passed to G.draw, laid out as {x, y, width, negated height}. draw negates the
     * fourth value back into a positive height, and init uses the table's 190 by 236 as the
     * unscaled panel size.
     */
    int[] table={513, 236, 190, -236};
    int[] light={705, 32, 110, -32};
    int[] gray={706, 180, 93, -20};
    int[] green={706, 203, 93, -20};
    /**
     * One portrait rectangle per index. mFreePortraits holds these indices, so the pool starts
     * with 18 entries.
     */
    int[][] mPlayers={
    		{0, 155, 160, -154},
        	{160, 155, 160, -154},
        	{320, 155, 160, -154},
        	
        	{0, 310, 160, -154},
        	{160, 310, 160, -154},
        	{320, 310, 160, -154},

        	{0, 467, 160, -154},
        	{160, 467, 160, -154},
        	{320, 467, 160, -154},
        	
        	{480, 155, 160, -154},
        	{640, 155, 160, -154},
        	{800, 155, 160, -154},
        	
        	{480, 310, 160, -154},
        	{640, 310, 160, -154},
        	{800, 310, 160, -154},
        	
        	{480, 467, 160, -154},
        	{640, 467, 160, -154},
        	{800, 467, 160, -154}

    };
    /**
     * The bubble is a left cap, a middle piece one unit wide that draw stretches to the answer
     * text's width, and a right cap.
     */
    int[] bubble_l={705, 159, 137, -124};
    int[] bubble_m={840, 159,   1, -124};
    
    
    int[]       bubble_r = {840, 159, 30, -124};
    int         portrait = 2;
    AngleString aAnswer;
    AngleString aText;
    AngleString aName;
    String      mAnswer;
    String      name = Game.r.getString(R.string.you);
    /**
     * Created once, holding every index into mPlayers, and shared by all panels. Each constructor
     * removes the entry it used, and nothing in this class puts one back.
     */
    public static ArrayList<Integer> mFreePortraits;
    private IPressButton mPressListener;
    public int OnlineID;

    public G.OnlineStage OnlineState=G.OnlineStage.Login;
    public boolean isOnline = true;
    float mSlowRemoveSpeed;

    /**
     * A non-null sPlayer keeps its name and takes the first free portrait if the lowercased name
     * ends with "а", otherwise the second. A null sPlayer takes a random free portrait and gets
     * its name and ai_rank from it. A non-zero showtime starts the panel transparent and fades it
     * in.
     */
    public ScoreTable(int playerId, int showtime, String sPlayer) {
    	super();

        if (mFreePortraits==null) {
        	mFreePortraits=new ArrayList<Integer>();
        	for (int i=0; i<mPlayers.length; i++) {
        		mFreePortraits.add(i);
        	}
        }

        name=sPlayer;
        id=playerId;
        // randindex is a position in the pool list, not a portrait number; the removal below uses
        // it, so each branch sets it to the position it took.
        int randindex = (int)(Math.random() * mFreePortraits.size());
        if (sPlayer!=null) {
        	if (name.toLowerCase().endsWith("а")) {
        		randindex = 0;
            	portrait=mFreePortraits.get(0);        		
        	} else {
        		randindex = 1;
        		portrait=mFreePortraits.get(1);
        	}        	
        } else { // random name
        	portrait=mFreePortraits.get(randindex);
        	// Portraits 0 and 1 keep the default ai_rank of 0.8; the other listed portraits set
        	// both name and ai_rank.
        	switch (portrait) {
			case 0:
				name=GameRoundScreen.getRandomText(GameRoundScreen.she_names);
				break;
			case 1:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				break;
			case 2:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.99F;
				break;
			case 3:
				name=GameRoundScreen.getRandomText(GameRoundScreen.bird_names);
				ai_rank=0.7F;
				break;
			case 4:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.99F;
				break;
			case 5:
				name=GameRoundScreen.getRandomText(GameRoundScreen.she_names);
				ai_rank=0.9F;
				break;
			case 6:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.8F;
				break;
			case 7:
				name=GameRoundScreen.getRandomText(GameRoundScreen.band_names);
				ai_rank=0.6F;
				break;
			case 8:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.7F;
				break;
			case 9:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.7F;
				break;
			case 10:
				name="Watson";
				ai_rank=0.99F;
				break;
			case 11:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.6F;
				break;
			case 12:
				name=GameRoundScreen.getRandomText(GameRoundScreen.she_names);
				ai_rank=0.6F;
				break;
			case 13:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.85F;
				break;
			case 14:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.6F;
				break;
			case 15:
				name=GameRoundScreen.getRandomText(GameRoundScreen.she_names);
				ai_rank=0.8F;
				break;
			case 16:
				name=GameRoundScreen.getRandomText(GameRoundScreen.she_names);
				ai_rank=0.3F;
				break;
			case 17:
				name=GameRoundScreen.getRandomText(GameRoundScreen.he_names);
				ai_rank=0.3F;
				break;
			default:
				break;
			}
        }
        mFreePortraits.remove(randindex);
        
        aText=new AngleString(Game.crystal, ""+score, 0, 0, 2);
        aName=new AngleString(Game.naming, name, 0, 0, 1);
        aAnswer=new AngleString(Game.naming, "", 0, 0, 0);
        aAnswer.color(0.1f, 0.15f, 0.3f, 1f);
        // draw overwrites these scales every frame with the base-scaled values.
        aText.mScale=AngleSurfaceView.rScaleX;
        aName.mScale=AngleSurfaceView.rScaleX/2;
        aAnswer.mScale=AngleSurfaceView.rScaleX;
        
        // With showtime 20, step raises alpha by 0.05 per call and stops the fade at 1 after 20
        // calls.
        if (showtime!=0) {
        	alphaBlink=0f;
        	mSlowRemoveSpeed=1/(float)showtime;
        }
        init();
    }

    @Override
    public void draw(GL10 gl) {
    	if (!isVisible()) {
    		super.draw(gl);
    		return;
    	}
        // With mBaseScale 1 and rScaleX 1.5, the 190-wide table draws 285 wide.
        float prSx=mBaseScale*AngleSurfaceView.rScaleX;
        float prSy=mBaseScale*AngleSurfaceView.rScaleY;

        G.bindTexture(Game.mSiluetsTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1f, 1f, 1f, alphaBlink);
        try {
            // GL_ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending for the portrait.
            // The standard mode is restored right after, and the catch lets the frame go on if the
            // portrait draw throws.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        if (isOnline) {
	        	// The y adds the negative fourth value, so at scale 1 the portrait spans from 154
	        	// units above the table's y down to it; onTouchEvent extends its touch area upward
	        	// to match.
	        	G.draw(gl, mPlayers[portrait], x+14*prSx, y+mPlayers[portrait][3]*prSy, mPlayers[portrait][2]*prSx, -mPlayers[portrait][3]*prSy);
	        }
	        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        G.bindTexture(Game.mDataTexture, gl, GL10.GL_LINEAR);
        // draw table
        G.draw(gl, table, x, y, getWidth(), getHeight());
        
        if (displayAnswer && isOnline) {
	        // At scale 1, currY is y - 154 - 124 + 30, which is y - 248, so the bubble sits above
	        // the portrait.
	        float currY=y+mPlayers[portrait][3]*prSy+bubble_l[3]*prSx+30*prSx;
	        
	        // bubble
	        G.draw(gl, bubble_l, x, currY , bubble_l[2]*prSx,  -bubble_l[3]*prSy);
	        // The left cap's width is floored before the middle starts there, and LPos then moves
	        // on by the text width so the right cap follows the stretched middle.
	        float LPos = (float)Math.floor(bubble_l[2]*prSx);
	        G.draw(gl, bubble_m, x+LPos,   currY, aAnswer.getWidth(),  -bubble_m[3]*prSy);
	        LPos+=aAnswer.getWidth();
	        G.draw(gl, bubble_r, x+LPos, currY,  bubble_r[2]*prSx,  -bubble_r[3]*prSy);
        }

        // The light shows only once the panel is fully faded in, with lightBlink from step as its
        // alpha. The marker shows only while the light is off, and doColor -1 shows neither.
        if (doLight && alphaBlink==1f) {
        	gl.glColor4f(1f, 1f, 1f, lightBlink);
        	G.draw(gl, light, x+40*prSx, y+65*prSy, light[2]*prSx,  -light[3]*prSy);
        } else if (!doLight && doColor>-1) {
        	gl.glColor4f(1f, 1f, 1f, 1f);
            if (doColor==0) {
            	G.draw(gl, gray, x+48*prSx, y+71*prSy, gray[2]*prSx,  -gray[3]*prSy);
            } else if (doColor==1) {
            	G.draw(gl, green, x+48*prSx, y+71*prSy, green[2]*prSx,  -green[3]*prSy);
            }
        }
        // At full opacity the score, name and answer texts are drawn with premultiplied blending,
        // and the standard mode is restored after them.
        if (alphaBlink==1f) {
        	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        aText.mAlpha=alphaBlink;
        aText.mScale=prSx;
        aText.mPosition.mX=x+162*prSx;
        aText.mPosition.mY=y+12*prSy;
        
        aText.draw(gl);

        aName.mAlpha=alphaBlink;
        aName.mScale=prSx/2f;
        aName.mPosition.mX=x+96*prSx;
        // Centres the name vertically on the point 145 units below the table's y.
        aName.mPosition.mY=y+145*prSy-aName.getHeight()/2f*prSy;
        
        aName.draw(gl);
        
        if (displayAnswer && isOnline) {
	        // At scale 1 this currY is y - 278, putting the text at y - 221, inside the bubble
	        // drawn from y - 248 to y - 124.
	        float currY=y+mPlayers[portrait][3]*prSy+bubble_l[3]*prSx;
        	aAnswer.mAlpha=alphaBlink;
        	aAnswer.mScale=prSx;
        	aAnswer.mPosition.mX=x+bubble_l[2]*prSx;
        	aAnswer.mPosition.mY=currY+57*prSx;
        	aAnswer.draw(gl);
        }
        if (alphaBlink==1f) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } 
        doDraw=false;
        super.draw(gl);
    }    
    
    @Override
    public void added() {
    	// A table still fading in keeps its alpha.
    	if (mSlowRemoveSpeed<=0f)
    		alphaBlink=1f;
    	super.added();
    }

    boolean doLight=false;
    int     doColor=-1; // 1 - green, 0 - gray
    boolean displayAnswer=false;
    public int  mAnswerCorrect=-1;
    public int  mAnswerTime   =-1;

    /**
     * Forces full opacity because draw shows the light only when alphaBlink is exactly 1. A
     * running fade keeps its speed and moves alpha again on the next step.
     */
    public void lightOn(boolean yes) {
        alphaBlink=1f;
        doLight=yes;
        doDraw=true;
    }
    
    /**
     * A null answer hides the bubble but leaves the last text in aAnswer.
     */
    public void showAnswer(String answer) {
    	if (answer!=null) {
        	displayAnswer=true;
        	aAnswer.set(answer);
    	} else {
    		displayAnswer=false;
    	}
    }
    
    
    /**
     * lightBlink bounces between 0 and 1 by 0.1 per step call, about ten calls each way, whatever
     * the frame time.
     */
    private float lightBlinkStep=0.1f;
    float lightBlink=1f;

    /**
     * Set by an accepted ACTION_DOWN so later MOVE and UP events are claimed until UP clears it.
     */
    boolean hookEvent=false;

    @Override
    public boolean onTouchEvent(MotionEvent msg) {
    	if (!isVisible()) {
    		return false;
    		
    	}
        float prSy=mBaseScale*AngleSurfaceView.rScaleY;

        // Row 0's height is used, but every row has 154, so the area extends the same distance
        // above the table for any portrait.
        float portraitHeight = -mPlayers[0][3]*prSy;
        if (msg.getAction()==MotionEvent.ACTION_DOWN) {
            // the touch area also covers the portrait above the table
            if (!(msg.getX()>=x && msg.getX()<=x+getWidth() && msg.getY()>=y-portraitHeight && msg.getY()<=y+getHeight())) {
                return false;
            }
            hookEvent=true;
            if (mPressListener!=null) {
            	// The listener hears the press on ACTION_DOWN with this panel's id. ACTION_UP only
            	// ends the capture and returns true.
            	mPressListener.itemPressed(id, null);
            }
        } else if (hookEvent && msg.getAction()==MotionEvent.ACTION_UP) {
            hookEvent=false;
            
            if (in(msg.getX(), msg.getY())) {
                
            }
            return true;
        } else if (hookEvent && msg.getAction()==MotionEvent.ACTION_MOVE) {
        }
        return hookEvent;
    }
    
    int id;


    /**
     * Stays 0.8 for named players and for portraits 0 and 1; the constructor sets it for the other
     * portraits.
     */
    float ai_rank=0.8f;

    public void addListener(IPressButton mL) {
    	mPressListener=mL;
   	
    }
    
    public void removeListener() {
    	mPressListener=null;
   	
    }

    @Override
    public float getWidth() {
        float prSx=mBaseScale*AngleSurfaceView.rScaleX;
    	return width*prSx;
    }    
    
    @Override
    public float getHeight() {
        float prSy=mBaseScale*AngleSurfaceView.rScaleY;
    	return height*prSy;
    }

    float mBaseScale=1f;
	float alphaBlink=1f;
	float waitSeconds;
	
	@Override
	public void step(float secondsPassed) {
		if (!isVisible()) {
			super.step(secondsPassed);
			return;
		}
		// A zero width, such as after setBounds with w 0, is restored from the table size.
		if (width==0) {
			init();
			doDraw=true;
		}
		if (doLight) {
		    lightBlink+=lightBlinkStep;
		    
		    if (lightBlink>1f) {
		    	lightBlink=1f;
		    	lightBlinkStep=-lightBlinkStep;
		    } else if (lightBlink<0f) {
		    	lightBlink=0f;
		    	lightBlinkStep=-lightBlinkStep;
		    }
		    doDraw=true;
		}
		// Frames over one second do not count down waitSeconds, but the fade still moves by one
		// step.
		float dt=secondsPassed;
		if (secondsPassed>1f) {
			dt=0; // Ignore super frames
		}
		
		// Zero means no fade is running; a positive speed fades in and a negative one fades out.
		if (mSlowRemoveSpeed == 0) {
            
		} else {
			
			// fade in or out, remove when fully faded out
			waitSeconds-=dt;
			if (waitSeconds<0f) {
		    	// Alpha moves by a fixed amount per call, not per second: remove with steps 10
		    	// takes 10 calls to go from 1 to 0.
		    	alphaBlink+=mSlowRemoveSpeed;
		    	// Reaching zero while fading out detaches the panel and clears its light and
		    	// answer.
		    	if (alphaBlink<=0f && mSlowRemoveSpeed<0f && getParent()!=null) {
		    		getParent().removeObject(this);
		    		doLight=false;
		    		displayAnswer=false;
		    	} else if (alphaBlink>=1f && alphaBlink>0f) {
		    		alphaBlink=1f;
		    		mSlowRemoveSpeed=0f;
		    	}
			}
	    	doDraw=true;
		}
		
		super.step(secondsPassed);
	}	
    
    public void init() {
        width = Math.abs(table[2]);
        height= Math.abs(table[3]);
    }
    
    /**
     * Ignored unless the panel has a parent or force is set. Alpha restarts at 1, so a panel still
     * fading in jumps to full before it fades out.
     */
    public void remove(float after_seconds, int steps, boolean force) {
    	if (getParent()!=null || force) {
	        waitSeconds = after_seconds;
	        mSlowRemoveSpeed=-1/(float)steps;
	        alphaBlink=1f;
    	}
    }
    
    /**
     * Also reports the change to mPlayersOffline under this panel's name when that record exists;
     * setScore changes only this panel.
     */
    public void addScore(int scr) {
    	score+=scr;
    	if (Game.mUI.mPlayersOffline!=null ) {
    		Game.mUI.mPlayersOffline.addScore(name, scr);
    	}
        aText.set(""+score);
    }


    public void setScore(int scr) {
    	score=scr;
        aText.set(""+score);
    }
    
    public int score() {
    	return score;
    }
    
    private int score;

}
