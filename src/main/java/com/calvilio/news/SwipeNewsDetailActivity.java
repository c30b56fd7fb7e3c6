/*
 * Pages through a list of posts, one SwipeDetailFragment per post, opening at the index given by
 * the POSITION extra. The posts are read as a JSON array string from the CYPRUS_MAIL preferences
 * under ARRAY. It also keeps a bookmark flag for the post on screen. SAVEDPOSTS holds a JSON
 * object keyed by post id whose values are the posts' JSON strings, and the flag is recomputed
 * from it whenever a page is selected. invalidateOptionsMenu then rebuilds the menu so
 * onCreateOptionsMenu shows the matching icon, and bookmarkPost toggles the entry for the post at
 * currentPos and writes the set back.
 */
package com.calvilio.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calvilio.news.adapters.NewsViewPagerAdapter;
import com.calvilio.news.fragment.SwipeDetailFragment;
import com.calvilio.news.utilities.SwipeNews;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwipeNewsDetailActivity extends Cyprus_Main {
    private NewsViewPagerAdapter mAdapter;
    private ViewPager pager_news;
    List<SwipeNews> news;
    String toolbarname = "CYPRUS MAIL";
    PublisherAdView publisherAdView1;
    Boolean viewded = false;
    Boolean bookmarked = false;
    /**
     * Index into the ARRAY posts of the page on screen; onPageSelected updates it and bookmarkPost
     * reads it.
     */
    Integer currentPos = 0;
    String position;
    /**
     * Raw JSON array string of all posts. An empty string makes every parse below throw, leaving
     * the pager with no pages.
     */
    String response;
    JSONObject singleOb;
    private String bookid;
    String jsonBookString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_swipe_news_detail, SwipeNewsDetailActivity.this, "");
        pager_news = (ViewPager) findViewById(R.id.pager_news);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        news = new ArrayList<>();
        toolbarname = "CYPRUS MAIL";
        Bundle extras = getIntent().getExtras();
        try {
            // getExtras returns null when the intent carries none, and this call then throws; the
            // catch keeps the default title.
            toolbarname = extras.getString("TOOLBARNAME");
        } catch (Exception e) {
            toolbarname = "CYPRUS MAIL";
        }
        position = extras.getString("POSITION");

        SharedPreferences prefs = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
        response = prefs.getString("ARRAY", "");
        // A missing TOOLBARNAME extra returns null without throwing, so this check restores the
        // default title.
        if (toolbarname == null) {
            toolbarname = "CYPRUS MAIL";
        }
        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        tv.setText(toolbarname);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP brings back an existing dashboard in the task and closes the
                // activities above it; finish then removes this screen as well.
                SwipeNewsDetailActivity.this.startActivity(new Intent(SwipeNewsDetailActivity.this.getApplicationContext(), Main_DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        // currentPos is still 0 here, so this sets the initial bookmark state for the first post.
        // A start at a different POSITION is handled by onPageSelected, which the pager fires when
        // setupViewPager jumps to that index.
        if (currentPos == 0) {
            try {
                JSONArray array = new JSONArray(response);
                JSONObject single = array.getJSONObject(currentPos);
                int id = single.getInt("id");
                SharedPreferences pref2 = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                // NULL is the sentinel for no saved bookmarks yet; any other value is parsed as
                // the id-to-post object.
                String jsonstring = pref2.getString("SAVEDPOSTS", "NULL");
                Log.d("BOOKSTRING", jsonstring);
                if (!jsonstring.equals("NULL")) {
                    JSONObject booked = new JSONObject(jsonstring);
                    // Ids are stored as string keys, so post 42 is looked up as "42".
                    if (booked.has(String.valueOf(id))) {
                        bookmarked = true;
                    } else {
                        bookmarked = false;
                    }
                } else {
                    bookmarked = false;
                }
                invalidateOptionsMenu();
            } catch (Exception e) {

            }
        }

        // The listener is registered before setupViewPager so that its setCurrentItem call to a
        // non-zero POSITION already reaches onPageSelected and updates currentPos and the bookmark
        // flag.
        pager_news.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs the same check as onCreate, now for the newly selected page. A parse
                // failure leaves the previous flag and menu icon unchanged.
                currentPos = position;
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject single = array.getJSONObject(currentPos);
                    int id = single.getInt("id");
                    SharedPreferences pref2 = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                    String jsonstring = pref2.getString("SAVEDPOSTS", "NULL");
                    Log.d("BOOKSTRING", jsonstring);
                    if (!jsonstring.equals("NULL")) {
                        JSONObject booked = new JSONObject(jsonstring);
                        if (booked.has(String.valueOf(id))) {
                            bookmarked = true;
                        } else {
                            bookmarked = false;
                        }
                    } else {
                        bookmarked = false;
                    }
                    invalidateOptionsMenu();
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupViewPager(pager_news);
    }

    private void setSwipeNews() {
        if (news.size() != 0) {
            news.clear();
        }
        mAdapter.notifyDataSetChanged();
        try {
            JSONArray array = new JSONArray(response);
            Log.d("PASSEDARRAYLENGTH", "" + array.length());
            for (int i = 0; i < array.length(); i++) {
                SwipeNews newsarray = new SwipeNews();
                JSONObject single = array.getJSONObject(i);
                Log.d("JSONOBJECT GOT", single.toString());
                newsarray.setjObject(single);
                news.add(newsarray);
            }
            mAdapter.notifyDataSetChanged();
            pager_news.setCurrentItem(Integer.parseInt(position));
            Log.d("PASSEDnewsLENGTH", "" + news.size());
        } catch (Exception e) {
            Log.d("EXCEPTION", e.toString());
        }
    }

    /**
     * Builds one page per element of the ARRAY string, each carrying that element's JSON text. A
     * parse failure part-way keeps the pages added so far.
     */
    private void setupViewPager(ViewPager pager_news) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        try {
            JSONArray array = new JSONArray(response);
            Log.d("NEWPASSEDARRAYLENGTH", "" + array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject single = array.getJSONObject(i);
                Log.d("JSONOBJECT GOT", single.toString());
                adapter.addFragment(new SwipeDetailFragment(), "", single.toString());
            }
        } catch (Exception e) {
            Log.d("EXCEPTION", e.toString());
        }
        pager_news.setAdapter(adapter);
        // POSITION is a decimal index string, so "3" opens the fourth post.
        pager_news.setCurrentItem(Integer.parseInt(position));
    }

    /**
     * The three lists grow together in addFragment, so index i in each belongs to the same post.
     * getCount follows the fragment list, while getItem builds a new SwipeDetailFragment from the
     * stored JSON string.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentValList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // yet for that position.
            return SwipeDetailFragment.newInstance(mFragmentValList.get(position));
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, String val) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentValList.add(val);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu2, menu);
        MenuItem book = menu.findItem(R.id.action_bookmark);
        // The icon mirrors the bookmarked flag, which is why each change to the flag is followed
        // by invalidateOptionsMenu.
        if (!bookmarked) {
            book.setIcon(getResources().getDrawable(R.drawable.ic_bookmark_border));
        } else {
            book.setIcon(getResources().getDrawable(R.drawable.ic_bookmark_black));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_bookmark) {
            bookmarkPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Toggles the post at currentPos in SAVEDPOSTS. With no saved set yet, it creates one holding
     * just this post. Otherwise it removes or adds the entry according to the bookmarked flag
     * rather than by checking the key, so the flag must match the stored set for the current page.
     * For example, with {"12": "..."} stored and post 12 flagged, one tap stores {} and clears the
     * flag, and a second tap puts the entry back.
     */
    private void bookmarkPost() {
        try {
            JSONArray array = new JSONArray(response);
            singleOb = array.getJSONObject(currentPos);
            int id = singleOb.getInt("id");
            bookid = String.valueOf(id);
        } catch (Exception e) {
            // No post or no id on this page, so there is nothing to save or remove.
            return;
        }
        Log.d("BOOKID", bookid);
        Log.d("BOOKOBJECT", singleOb.toString());
        SharedPreferences pref = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        String jsonstring = pref.getString("SAVEDPOSTS", "NULL");
        if (jsonstring.equals("NULL")) {
            // Add
            try {
                JSONObject json = new JSONObject();
                // The value is the post's JSON as a string, not a nested object, so reading it
                // back gives text that needs a second parse.
                json.put(bookid, singleOb.toString());
                bookmarked = true;
                showsnackbar("Bookmarked Successfully");
                jsonBookString = json.toString();
                edit.putString("SAVEDPOSTS", jsonBookString);
                // commit writes synchronously, so the next onPageSelected read already sees the
                // change.
                edit.commit();
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject json = new JSONObject(jsonstring);
                if (bookmarked) {
                    json.remove(bookid);
                    bookmarked = false;
                    showsnackbar("Undo Bookmarking");
                } else {
                    json.put(bookid, singleOb.toString());
                    bookmarked = true;
                    showsnackbar("Bookmarked Successfully");
                }
                jsonBookString = json.toString();
                edit.putString("SAVEDPOSTS", jsonBookString);
                edit.commit();
            } catch (Exception e) {
            }

        }
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom back transition is applied after super.onBackPressed has started finishing
        // this activity.
        overridePendingTransition(R.anim.backenter, R.anim.backexit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation takes the same path as Back, including its transition.
        onBackPressed();
        return true;
    }
}
