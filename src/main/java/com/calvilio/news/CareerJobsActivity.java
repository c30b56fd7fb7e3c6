package com.calvilio.news;

import android.os.Bundle;
import android.widget.TextView;

import com.calvilio.news.fragment.CareerPostFragment;

/**
 * Shows the job list. The fragment is added once, not paged, so it loads once.
 */
public class CareerJobsActivity extends Cyprus_Main {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Careers Express");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_replace, new CareerPostFragment()).commit();
        }
    }
}
