/*
 * Holds one JSONObject, read and replaced through its getter and setter with no copying or checks.
 */
package com.calvilio.news.utilities;

import org.json.JSONObject;

public class SwipeNews {
    JSONObject jObject;

    public JSONObject getjObject() {
        return jObject;
    }

    public void setjObject(JSONObject jObject) {
        this.jObject = jObject;
    }
}
