package com.calvilio.news.utilities;

/**
 * One reply to a comment; parentID is the id of the comment it answers.
 */
public class Replies {
    int id;
    int parentID;
    String name;
    String content;
    String date;

    public void setId(int id) {
        this.id = id;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
