/*
 * Plain holder for one comment: an int id plus author name, content and date as strings, each with
 * a getter and setter. Replies extends it with the id of the comment answered.
 */
package com.calvilio.news.utilities;

/**
 * One top-level comment of a post.
 */
public class Comments {
    int id;
    String name;
    String content;
    String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
