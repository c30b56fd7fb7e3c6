/*
 * Shows two tabbed pages, ADD TOPICS and MY TOPICS, on the dashboard's own layout. The pager and
 * tab strip are wired exactly as Main_DashBoard wires its own.
 */
package com.calvilio.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.calvilio.news.fragment.AddTopicsFragment;
import com.calvilio.news.fragment.MyTopicsFragment;

/**
 * Adds topics to, and removes them from, the saved topics ("CATSTRING").
 */
public class CategoryChooseActivity extends Cyprus_Main {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_main__dash_board, this, "");

        // The two fragments go in tab order, so page 0 is ADD TOPICS and page 1 is MY TOPICS.
        Main_DashBoard.ViewPagerAdapter adapter = new Main_DashBoard.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(AddTopicsFragment.newInstance("", ""), "ADD TOPICS");
        adapter.addFragment(MyTopicsFragment.newInstance("", ""), "MY TOPICS");
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes each tab label from getPageTitle, which returns the title
        // passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
    }
}
