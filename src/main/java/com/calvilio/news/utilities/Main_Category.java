package com.calvilio.news.utilities;

/**
 * One category or menu entry: its id, the menu id its children point to, title, object type
 * ("category", "page" or "custom"), page url, and whether it is among the saved topics.
 */
public class Main_Category {
    int id;
    int parent;
    String tittle;
    String object;
    String pageurl;
    boolean added;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getPageurl() {
        return pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public boolean getAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
