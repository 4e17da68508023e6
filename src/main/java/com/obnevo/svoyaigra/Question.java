/*
 * Holds one question's id, text, answers, position and subject id, set by the constructor, plus a
 * subject link, isCatBag, isAuction and show flags and x, y coordinates.
 */
package com.obnevo.svoyaigra;

import java.util.ArrayList;

public class Question {
    int mId;
    String mText;
    ArrayList<String> mAnswers;
    int mPos;
    int mSubjectId;
    public Subject subject;
    public boolean isCatBag;
    public boolean isAuction;
    public boolean show = true;
    int x, y;
    public Question(int id, int subjId, String text, ArrayList<String> answers, int pos){
        mId = id;
        mText = text;
        mAnswers = answers;
        mPos = pos;
        mSubjectId = subjId;
    }
}
