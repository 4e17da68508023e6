package com.obnevo.svoyaigra;

import java.util.ArrayList;

public class Subject {
	int mId;
	String mName;
	int mPosition;
	public Subject(int id, int position,  String sName) {
		mId=id;
		String name = sName.trim();
		// Only one trailing dot is removed, after trimming.
		if (name.endsWith(".")) name=name.substring(0, name.length()-1);
		mName=name;
		
		boolean gotSpaceIndex = false;
		int wordPos=14;
		// split long names into two lines
		if (name.length()>15 && !name.contains("\n")) {
			do {
				String[] words=name.split(" ");
				String string1=""; String string2="";
				for (String word1 : words) {
					// Runs of spaces are collapsed to single spaces in the result.
					if (word1.trim().length()>0) {
						if (string1.length()>wordPos) {
							string2+="".equals(string2)?word1:" "+word1;
						} else {
							string1+="".equals(string1)?word1:" "+word1;
						}
					}
				}
				gotSpaceIndex=string2.length()>0;
				wordPos--;
				if (gotSpaceIndex || wordPos<=1) {
					mName = string1+(string2.length()>0?"\n"+string2:"");
				}
			} while (!gotSpaceIndex && wordPos>1);
		}
		
		mPosition=position;
		questions=new ArrayList<Question>();
	}
	
	ArrayList<Question> questions;
    public boolean finalRemoved;

}
