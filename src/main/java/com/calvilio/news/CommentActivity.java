package com.calvilio.news;

import android.os.Bundle;

/**
 * Opens the post's page ("URL"), where its comment thread and form are, as Terms_and_Privacy
 * does. "ID" (the post id) is not needed for that.
 */
public class CommentActivity extends Terms_and_Privacy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("NAME", "Comments");
        super.onCreate(savedInstanceState);
    }
}
