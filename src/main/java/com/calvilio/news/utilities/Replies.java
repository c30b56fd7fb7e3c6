package com.calvilio.news.utilities;

/**
 * One reply to a comment; parentID is the id of the comment it answers.
 */
public class Replies extends Comments {
    int parentID;

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }
}
