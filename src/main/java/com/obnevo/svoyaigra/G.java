/*
 * Gathers static helpers and flags used across the game: settings that other screens read
 * (GameBackground checks anim), text utilities, an OnlineStage lookup by id, and thin wrappers
 * over the GL draw-texture extension. To draw a texture, the caller binds it with bindTexture and
 * then either sets a crop rectangle and calls draw, or passes the crop to the draw overload that
 * sets it. Screen y is measured from the top and flipped to GL's bottom-up y through
 * AngleSurfaceView.roHeight.
 */
package com.obnevo.svoyaigra;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class G {

	public static boolean muted = false;
	/**
	 * When false, GameBackground builds no ray or cloud sprites, and its step leaves the overlay
	 * alpha unchanged.
	 */
	public static boolean anim = true;
	public static boolean inkeyboard = false;
	public static float difficulty = SvoyaIgraUI.dif_mid;
	
	/**
	 * Returns false when the lowercased, trimmed text contains any listed substring, otherwise
	 * true; entries that start with a space can match only after an inner space, because trim
	 * removes leading ones.
	 */
	public static boolean matFilter(String s) {
		s = s.toLowerCase().trim();
		if(s.contains("хуй")) return false;
		if(s.contains("блядь")) return false;
		if(s.contains(" бля")) return false;
		if(s.contains("пизда")) return false;
		if(s.contains("сука")) return false;
		if(s.contains("пидор")) return false;
		if(s.contains(" ебу")) return false;
		if(s.contains("fuck")) return false;
		return true;
	}

	public enum GameType {
		Online (0),
		AI (1),
		Offline (2),
		Single (3);
		
		public int id = 0;

		GameType(int _id) {
			id = _id;
		}
		
	}

	
	public static enum OnlineStage {
		Login (0),
		DownloadReady (1),
		ChooseQuestion (2),
		WaitChooseQuestion (3),
		Disconnected (4),
		QuestionSelected(5),
		AnswerDone(6), ReadyNext(7);
		public int id = 0;

		OnlineStage(int _id) {
			id = _id;
			// Stores each constant in G.enums at the slot equal to its id, so ids must stay below
			// the array's 20 slots; the table fills only once this enum is initialised by the
			// first use of a constant.
			enums[_id] = this;
		}
	}

	public static OnlineStage[] enums = new OnlineStage[20];
	
	/**
	 * Title-cases words split on single spaces: an, the and of are lowercased even as the first
	 * word, longer words get one capital, one-letter words stay as given, and one trailing space
	 * is kept. Example: "the LORD of rings " becomes "the Lord of Rings ".
	 */
	public static String capitalize(String str) {
		String ret = "";
		String suff = "";
		if(str.endsWith(" ")) suff = " ";
		String[] nameparts = str.split(" ");
		for(String s : nameparts) {
			if(s.equalsIgnoreCase("an") || s.equalsIgnoreCase("the") || s.equalsIgnoreCase("of")) { 
				s = s.toLowerCase();
			} else {
				if(s.length() > 1) s = s.toUpperCase().substring(0, 1) + s.toLowerCase().substring(1, s.length());
			}
			ret = ret + s + " ";
		}
		return ret.trim() + suff;
	}
	
	/**
	 * Scans the registration table and returns null for an unknown id; it also returns null for
	 * every id before OnlineStage has been initialised.
	 */
	public static OnlineStage stateById(int id) {
		for(int i=0;i< enums.length;i++) {
			if(enums[i] != null && enums[i].id == id) return enums[i];
		}
		return null;
	}


	/**
	 * Scratch crop rectangle, overwritten by each call of the four-int specTexture.
	 */
	private static int[] mTextureIV = new int[4];
	
	  /**
	   * Links the texture to GL when its hardware id is not yet positive, binds it, then sets both
	   * filters; the filters apply to the bound texture, so binding comes first.
	   */
	  public static void bindTexture(AngleTexture tex, GL10 gl, int glScaleType) {
		  if(tex.mHWTextureID <= 0) 
			  tex.linkToGL(gl);
		  gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.mHWTextureID);
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, glScaleType);
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, glScaleType);
	  }	
	  
	  /**
	   * Sets the crop rectangle {x, y, width, height} in texels that later glDrawTexfOES calls
	   * use; the arrays in this program give a negative height.
	   */
	  public static void specTexture(int[] tiv, GL10 gl) {
		  ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, tiv, 0);
	  }
	  
	  public static void specTexture(int x, int y, int width, int height, GL10 gl) {
		  mTextureIV[0] = x;
		  mTextureIV[1] = y;
		  mTextureIV[2] = width;
		  mTextureIV[3] = height;
		  ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureIV, 0);
	  }
	  
	  /**
	   * Draws with the current crop; y becomes roHeight - y without subtracting the height, so
	   * here y marks the bottom edge, measured from the top.
	   */
	  public static void draw(GL10 gl, float x, float y, float width, float height) {
		  ((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight-y, 0, width, height);
	  }	 

	  /**
	   * Sets the crop, then treats y as the top edge: with roHeight 480, y 0 and height 64, the GL
	   * origin is 416, so the rectangle fills the top 64 rows.
	   */
	  public static void draw(GL10 gl, int[] tiv, float x, float y, float width, float height) {
		  specTexture(tiv, gl);
		  ((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight-y-height, 0, width, height);
	  }	  
	  
	  public static void drawString(GL10 gl, AngleString text, float x, float y) {
		  text.mPosition.set(x, y);
		  text.draw(gl);
	  }	 

	  /**
	   * Changes the filters of whichever texture is bound; it binds nothing itself.
	   */
	  public static void smooth(GL10 gl, int glSmooth) {
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, glSmooth);
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, glSmooth);		  
	  }


	/**
	 * Splits like String.split but keeps each match as its own element, so pieces and separators
	 * alternate. Example: "a,b,c" split on "," with limit 0 gives [a, ",", b, ",", c].
	 */
	public static String[] inclusiveSplit(String input, String re, int limit) {
	    int index = 0;
	    boolean matchLimited = limit > 0;
	    ArrayList<String> matchList = new ArrayList<String>();
	    
	    Pattern pattern = Pattern.compile(re);
	    Matcher m = pattern.matcher(input);
	    
	    // Add segments before each match found
	    while(m.find()) {
	    	int end = m.end();
	        // With a positive limit, piece and separator pairs are added while fewer than limit -
	        // 1 elements exist, and the next match appends the rest of the input as one element.
	        // Example: "a,b,c" with limit 3 gives [a, ",", "b,c"].
	        if (!matchLimited || matchList.size() < limit - 1) {
	            int start = m.start();
	            String match = input.subSequence(index, start).toString();
	            matchList.add(match);
	            matchList.add(input.subSequence(start, end).toString());
		        index = end;
	        } else if (matchList.size() == limit - 1) { // last one
	            String match = input.subSequence(index, input.length())
	                .toString();
	            matchList.add(match);
		        index = end;
	        }
	    }
	    String[] ss;
	    // If no match was found, return this
	    if (index == 0) {
	       // index is still 0 when nothing matched, or when only an empty match at position 0 was
	       // found; the whole input is then the single element.
	       ss= (new String[] {input.toString()});
	    } else {
	    
	    	// Add remaining segment
	        // unless the last one took it: pieces and separators come in pairs before it
	        if (!matchLimited || matchList.size() % 2 == 0)
	            matchList.add(input.subSequence(index, input.length()).toString());
	    
	    // Construct result
	    int resultSize = matchList.size();
	    // As in String.split, limit 0 drops trailing empty strings, so "a," yields [a, ","] rather
	    // than [a, ",", ""]; a negative limit keeps them.
	    if (limit == 0)
	        while (resultSize > 0 && (matchList.get(resultSize - 1)).equals(""))
	            resultSize--;
	    String[] result = new String[resultSize];
	    ss= (matchList.subList(0, resultSize).toArray(result));
	    }
	    return ss;
	}	
	

}
