/*
 * Mutable holder for one post as the lists build it. It holds row display strings (header,
 * thumbnail, time, category), boxed ids, reader fields (maintitle, title, content) and the raw
 * JSON objects the row came from. id, catObject and image_url have setters but no getters. Their
 * values can be read only through the package-private fields, from inside this package.
 */
package com.calvilio.news.utilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post row. The JSON parts (post, category, author, the list it was opened from) are stored
 * by reference.
 */
public class Posts {
    /**
     * Boxed: an id that is never set stays null rather than 0. Unboxing getCatid's null into an
     * int throws a NullPointerException.
     */
    Integer id;
    String header;
    String thumbimage;
    String time;
    String category;
    Integer catid;
    /**
     * Rows built from one reply can share the same array. A change made through one row is then
     * seen through all of them.
     */
    JSONArray newsarray;
    JSONObject catObject;
    JSONObject postObject;
    JSONObject author;
    String maintitle;
    String title;
    String content;
    String image_url;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getThumbimage() {
        return thumbimage;
    }

    public void setThumbimage(String thumbimage) {
        this.thumbimage = thumbimage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getCatid() {
        return catid;
    }

    public void setCatid(Integer catid) {
        this.catid = catid;
    }

    public JSONArray getNewsarray() {
        return newsarray;
    }

    public void setNewsarray(JSONArray newsarray) {
        this.newsarray = newsarray;
    }

    public void setCatObject(JSONObject catObject) {
        this.catObject = catObject;
    }

    public JSONObject getPostObject() {
        return postObject;
    }

    public void setPostObject(JSONObject postObject) {
        this.postObject = postObject;
    }

    public JSONObject getAuthor() {
        return author;
    }

    public void setAuthor(JSONObject author) {
        this.author = author;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public void setMaintitle(String maintitle) {
        this.maintitle = maintitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
