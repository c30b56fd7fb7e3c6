package com.calvilio.news;

/**
 * Shows the "NAME" title and loads the "URL" page, as Terms_and_Privacy does.
 */
public class CommonWebView_Activity extends Terms_and_Privacy {
}
