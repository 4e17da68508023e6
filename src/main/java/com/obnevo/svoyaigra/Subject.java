/*
 * Holds one subject's id, position and questions, and formats its name for display: trimmed, one
 * trailing period dropped, and split onto two lines when longer than 15 characters.
 */
package com.obnevo.svoyaigra;

import java.util.ArrayList;

public class Subject {
	int mId;
	String mName;
	int mPosition;
	public Subject(int id, int position,  String sName) {
		mId=id;
		String name = sName.trim();
		if (name.endsWith(".")) name=name.substring(0, name.length()-1);
		mName=name;
		
		boolean gotSpaceIndex = false;
		int wordPos=14;
		// split long names into two lines
		if (name.length()>15 && !name.contains("\n")) {
			// Words fill the first line until it exceeds wordPos characters, so "History of
			// ancient Rome" becomes "History of ancient\nRome". With no second line the limit
			// drops by one and the split retries.
			do {
				String[] words=name.split(" ");
				String firstLine=""; String secondLine="";
				for (String word : words) {
					if (word.trim().length()>0) {
						if (firstLine.length()>wordPos) {
							secondLine+="".equals(secondLine)?word:" "+word;
						} else {
							firstLine+="".equals(firstLine)?word:" "+word;
						}
					}
				}
				gotSpaceIndex=secondLine.length()>0;
				wordPos--;
				if (gotSpaceIndex || wordPos<=1) {
					mName = firstLine+(secondLine.length()>0?"\n"+secondLine:"");
				}
			} while (!gotSpaceIndex && wordPos>1);
		}
		
		mPosition=position;
		questions=new ArrayList<Question>();
	}
	
	ArrayList<Question> questions;
    public boolean finalRemoved;

}
