/*
 * Builds the main pager: six fixed news tabs, then one tab per saved topic read from the
 * CYPRUS_MAIL preferences. All of them are held by the nested ViewPagerAdapter and shown under a
 * TabLayout. addFragment is the adapter's only writer, so its two lists grow together and position
 * i pairs fragment i with title i. The options menu opens a screen for five item ids and passes
 * every other item to the base class.
 */
package com.calvilio.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.calvilio.news.fragment.BusinessPostFragment;
import com.calvilio.news.fragment.GudLivingPostFragment;
import com.calvilio.news.fragment.HomeFragment;
import com.calvilio.news.fragment.LatestPostFragment;
import com.calvilio.news.fragment.MyFragment;
import com.calvilio.news.fragment.MyNewsFragment;
import com.calvilio.news.fragment.PopularPostFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the fixed news tabs, then one tab per topic saved under "CATSTRING".
 */
public class Main_DashBoard extends Cyprus_Main {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_main__dash_board, this, "");

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab positions come from this order: 0 Top Stories, 1 Latest, 2 Popular, 3 My News, 4
        // Business, 5 Good Living. The dashboard tests select tabs by these indexes.
        adapter.addFragment(new HomeFragment(), "TOP STORIES");
        adapter.addFragment(new LatestPostFragment(), "LATEST POSTS");
        adapter.addFragment(new PopularPostFragment(), "POPULAR");
        adapter.addFragment(new MyNewsFragment(), "MY NEWS");
        adapter.addFragment(new BusinessPostFragment(), "BUSINESS AND FINANCE");
        adapter.addFragment(new GudLivingPostFragment(), "GOOD LIVING");

        // Saved topics are a JSON array of {"id", "name"} objects; "EMPTY" means none yet.
        SharedPreferences pref = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
        // For example, [{"id":14,"name":"Business"}] adds a seventh tab titled Business, built by
        // MyFragment.newInstance("14", "Business").
        String catstring = pref.getString("CATSTRING", "EMPTY");
        if (!catstring.equals("EMPTY")) {
            try {
                JSONArray arr = new JSONArray(catstring);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject cat = arr.getJSONObject(i);
                    String name = cat.getString("name");
                    // The id is read as a JSON int and passed on as its decimal string. A
                    // non-numeric id or a missing key throws and ends the loop.
                    adapter.addFragment(MyFragment.newInstance(String.valueOf(cat.getInt("id")), name), name);
                }
            } catch (JSONException e) {
                // A bad entry stops the loop where it fails. Topics before it keep their tabs,
                // later ones get none, and the six fixed tabs are unaffected.
                e.printStackTrace();
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pages load in setMenuVisibility(true), which needs them attached: keeping every page
        // alive attaches them all before any tab can be chosen.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Every addFragment call comes before this line, so the count the pager reads on attach
        // already includes the topic tabs.
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The items the base menu leaves unhandled open what they open on CategoryPost.
        switch (item.getItemId()) {
            case R.id.action_edit:
                startActivity(new Intent(getApplicationContext(), CategoryChooseActivity.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(getApplicationContext(), Settings_Help.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), SettingsPage.class));
                return true;
            case R.id.action_showbookmark:
                startActivity(new Intent(getApplicationContext(), BookMarksActivity.class));
                return true;
            case R.id.action_weathertext:
                startActivity(new Intent(getApplicationContext(), Weather.class));
                return true;
        }
        // Ids not matched above reach the base class's handling unchanged.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages a fixed list of fragments, each with its tab title.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept parallel to titles: index i of both lists describes the same page.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Appends a page at the next position. Nothing here removes or reorders a page.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, not a new one. FragmentPagerAdapter asks for it only
            // when it has no fragment for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
