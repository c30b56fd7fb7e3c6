package com.calvilio.news.utilities;

/**
 * One information-desk link: its title and the page it opens.
 */
public class InfoDesk {
    String title;
    String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
