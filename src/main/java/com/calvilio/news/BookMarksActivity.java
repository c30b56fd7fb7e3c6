/*
 * Shows the posts the user has bookmarked, read from the "SAVEDPOSTS" entry of the "CYPRUS_MAIL"
 * shared preferences, as a list plus a banner built from the first post. getBookMarkerPosts turns
 * the stored JSON object of post strings into newArray and passes it to parseView. parseView fills
 * the banner views and rebuilds postList, the adapter's backing list, in reverse order. Tapping
 * the banner or an item writes a JSON array of posts back to the same preferences under "ARRAY"
 * and opens SwipeNewsDetailActivity; only the start position and toolbar name go in the intent
 * extras. The list reloads in onCreate and on every onResume, while a swipe refresh only re-parses
 * the cached newArray.
 */
package com.calvilio.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.adapters.PostAdapter;
import com.calvilio.news.utilities.Posts;
import com.calvilio.news.utilities.RecyclerItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarksActivity extends Cyprus_Main implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place and the adapter
     * is then notified; assigning a new list here would detach it from the adapter.
     */
    private List<Posts> postList = new ArrayList<>();
    private PostAdapter mAdapter;
    RecyclerView post_recycler;
    View v;
    /**
     * The array last passed to parseView. It is null until the first parse, and both click
     * handlers check it before opening details.
     */
    JSONArray postArray;
    /**
     * Built by getBookMarkerPosts from preferences and reused unchanged by onRefresh.
     */
    JSONArray newArray;
    Boolean fetched = false;
    RelativeLayout banner_layout, nopost_layout, cat_rel_ad;
    ImageView banner_img;
    TextView banheader_txt, bantime_txt, bancategory_txt;
    private SwipeRefreshLayout _refresh;
    SharedPreferences sharedpreference;
    String id, banner_id, ressponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_category_post, this,"");


        sharedpreference = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
        banner_img = (ImageView) findViewById(R.id.banner_img);
        banheader_txt = (TextView) findViewById(R.id.banheader_txt);
        bantime_txt = (TextView) findViewById(R.id.bantime_txt);
        bancategory_txt = (TextView) findViewById(R.id.bancategory_txt);
        banner_layout = (RelativeLayout) findViewById(R.id.banner_layout);
        nopost_layout = (RelativeLayout) findViewById(R.id.nopost_layout);
        cat_rel_ad = (RelativeLayout) findViewById(R.id.cat_rel_ad);
        cat_rel_ad.setVisibility(View.GONE);

        banner_layout.setVisibility(View.GONE);
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The banner shows postArray element 0 in stored order, so the whole array is
                // handed over with position 0 to open on that same post.
                if (postArray != null) {
                    SharedPreferences spref = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putString("ARRAY", postArray.toString());
                    // commit writes synchronously, so the array is already in preferences when the
                    // detail activity starts.
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), SwipeNewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("POSITION", String.valueOf(0));
                    bundle.putString("TOOLBARNAME", "SAVED NEWS");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else
                {

                    Toast.makeText(getApplicationContext(),"Please reload the page",Toast.LENGTH_SHORT).show();
                }
            }
        });


        _refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        _refresh.setOnRefreshListener(this);

        post_recycler = (RecyclerView) findViewById(R.id.post_recycler);
        mAdapter = new PostAdapter(postList, getApplicationContext(),"Saved Posts");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        post_recycler.setLayoutManager(mLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        title.setText("Saved Posts");


        post_recycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), post_recycler,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // Every post's getNewsarray is the same postArray, but postList was
                            // reversed after it was built. Copying the array backwards makes index
                            // i of singleArray the post shown at list position i. For example, an
                            // array [A,B,C] is shown as C,B,A, and tapping position 0 (C) stores
                            // [C,B,A] with POSITION 0.
                            Posts post_obj = postList.get(position);
                            if (postArray != null) {
                                JSONArray singleArray = new JSONArray();
                                for (int i = post_obj.getNewsarray().length() - 1; i >= 0; i--) {
                                    try {
                                        singleArray.put(post_obj.getNewsarray().getJSONObject(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                SharedPreferences spref = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                                SharedPreferences.Editor editor = spref.edit();
                                editor.putString("ARRAY", singleArray.toString());
                                editor.commit();
                                Intent intent = new Intent(getApplicationContext(), SwipeNewsDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("POSITION", String.valueOf(position));
                                bundle.putString("TOOLBARNAME", "SAVED NEWS");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }
                            else
                            {

                                Toast.makeText(getApplicationContext(),"Please reload the page",Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception w) {
                            w.printStackTrace();
                        }

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
        // onResume runs right after onCreate and loads again, so the list is built twice on start;
        // parseView clears postList first, so no duplicates appear.
        getBookMarkerPosts();

    }



    private void getBookMarkerPosts() {

        // "NULL" is the default returned when nothing was ever saved, and it serves as the empty
        // marker below.
        String all_saved_Pref = sharedpreference.getString("SAVEDPOSTS","NULL");


        if(all_saved_Pref.equals("NULL"))
        {

            _refresh.setVisibility(View.GONE);
            nopost_layout.setVisibility(View.VISIBLE);

        }
        else {

            try {

                newArray = new JSONArray();
                // SAVEDPOSTS holds one JSON object whose values are themselves JSON text of single
                // posts. The keys are used only to reach those values, and posts are appended in
                // key iteration order.
                JSONObject Mainobject = new JSONObject(all_saved_Pref);

                Iterator<String> iterator = Mainobject.keys();

                while (iterator.hasNext()) {

                    String key = iterator.next();
                    try {

                        // A value that is not valid JSON object text is skipped silently, so one
                        // bad bookmark does not hide the others.
                        String saved_post = Mainobject.getString(key);
                        JSONObject saved_post_obj = new JSONObject(saved_post);



                       newArray.put(saved_post_obj);


                    } catch (JSONException e) {

                    }
                }

                // If the outer object fails to parse, the empty catch skips parseView and the
                // previously shown list stays on screen, although newArray has already been
                // replaced by an empty array.
                parseView (newArray);


            } catch (Exception e) {

            }
        }

    }


    //PARSING POSTS WITH THE NEWSARRAY
    private void parseView(JSONArray newsArray) {
        // Clearing first keeps repeated loads (onCreate, onResume, refresh) from stacking copies
        // of the same posts.
        if (postList.size() > 0) {
            postList.clear();
        }
        try {
            postArray = newsArray;

            if(postArray.length() ==0)
            {
                _refresh.setVisibility(View.GONE);
                nopost_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                nopost_layout.setVisibility(View.GONE);
                _refresh.setVisibility(View.VISIBLE);
            }

            // On an empty array this throws. Control then jumps to the final catch, which notifies
            // the adapter with the now empty postList and stops the refresh spinner.
            JSONObject b_ojb = postArray.getJSONObject(0);

            Integer b_id = b_ojb.getInt("id");
            String b_header = b_ojb.getString("title");
            String b_time = b_ojb.getString("date");
            String b_image_url = "";
            banner_id = String.valueOf(b_id);

            if (b_ojb.has("thumbnail_images") && b_ojb.get("thumbnail_images") instanceof JSONObject) {
                try {
                    JSONObject thumbnailImages = b_ojb.getJSONObject("thumbnail_images");
                    JSONObject thumbnail = thumbnailImages.getJSONObject("post-thumb-2");
                    b_image_url = thumbnail.getString("url");
                    Integer b_websiteWidth = thumbnail.getInt("width");
                    Integer b_websiteHeight = thumbnail.getInt("height");
                    // The ratio is height over width, truncated to an int. For example, a width of
                    // 600 and height of 400 give 0.666… and then 0; the result is only logged.
                    double aspectratio = Double.parseDouble(String.valueOf(b_websiteHeight)) / Double.parseDouble(String.valueOf(b_websiteWidth));

                    Integer banimageheight = ((int) aspectratio);
                    Log.d("WIDTH&HEIGHT", b_websiteWidth + "," + b_websiteHeight + "," + banimageheight);

                    // Both listener methods return false, so Glide keeps its default handling of
                    // load failures and finished images.
                    Glide.with(getApplicationContext()).load(b_image_url).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_image).crossFade(1000).into(banner_img);

                    banner_img.requestLayout();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The banner categories are joined in array order. For example, titles "World" and
            // "Sports &amp; Leisure" become "World,Sports & Leisure".
            JSONArray b_categoryArray = b_ojb.getJSONArray("categories");

            StringBuilder b_category = new StringBuilder("");

            if (b_categoryArray.length() != 0) {
                for (int j = 0; j < b_categoryArray.length(); j++) {
                    String cat = b_categoryArray.getJSONObject(j).getString("title");
                    // Only the &amp; entity is unescaped. Categories are joined with a bare comma.
                    String newcat = cat.replace("&amp;", "&");
                    b_category.append("" + newcat);
                    if (j != b_categoryArray.length() - 1) {

                        b_category.append(",");
                    }

                }

            }

            // fromHtml renders HTML entities and tags in the stored title before display.
            Spanned finaltitle = Html.fromHtml(b_header);
            banheader_txt.setText(finaltitle);
            bantime_txt.setText(getfinaldate(b_time));
            bancategory_txt.setText(b_category.toString());




            Log.d("ARRAYLENGTH", postArray.length() + "");
            // Every post must have id, title, date, categories and primary_categoryid. One missing
            // key ends the loop at that post; the catch below still notifies the adapter.
            for (int i = 0; i < postArray.length(); i++) {
                Posts post = new Posts();

                JSONObject ojb = postArray.getJSONObject(i);
                Integer id = ojb.getInt("id");
                String header = ojb.getString("title");
                String time = ojb.getString("date");

                // get image url from the post's JSONObject
                String imageUrl = "";
                if (ojb.has("thumbnail_images") && ojb.get("thumbnail_images") instanceof JSONObject) {
                    try {
                        JSONObject thumbnailImages = ojb.getJSONObject("thumbnail_images");
                        JSONObject thumbnail = thumbnailImages.getJSONObject("post-thumb-3");
                        imageUrl = thumbnail.getString("url");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //get categoy JSONOBject from the post JSONObject
                JSONArray categoryArray = ojb.getJSONArray("categories");
                // If sorting fails, getsortedArray returns an empty array and optJSONObject below
                // yields null for this post.
                JSONArray sortedCategories = getsortedArray(categoryArray);
                // Sorting is ascending by id, so this picks the category with the highest id. A
                // post with no categories gets null here instead of ending the parse.
                JSONObject cat_object = sortedCategories.optJSONObject(categoryArray.length() - 1);


                StringBuilder category = new StringBuilder("");

                if (categoryArray.length() != 0) {
                    for (int j = 0; j < categoryArray.length(); j++) {
                        String cat = categoryArray.getJSONObject(j).getString("title");
                        String newcat = cat.replace("&amp;", "&");
                        category.append("" + newcat);
                        if (j != categoryArray.length() - 1) {

                            category.append(",");
                        }

                    }

                }

                // The displayed category comes from primary_category, with primary_categoryid as
                // its id; both keys are required, per the loop rule above.
                Integer pricat_id = ojb.getInt("primary_categoryid");
                String primary_category = ojb.getString("primary_category");


                post.setId(id);
                post.setCategory(primary_category);
                post.setHeader(header);
                post.setThumbimage(imageUrl);
                post.setTime(getfinaldate(time));
                // Each post keeps a reference to the same whole postArray, which the item click
                // handler copies when a row is tapped.
                post.setNewsarray(postArray);
                post.setCatObject(cat_object);
                post.setPostObject(ojb);
                post.setCatid(pricat_id);



                postList.add(post);
            }
            // After reversing, the last element of postArray appears at the top of the list.
            Collections.reverse(postList);

            mAdapter.notifyDataSetChanged();

            // Stops the spinner started by a swipe, whether or not this parse came from onRefresh.
            _refresh.setRefreshing(false);

        } catch (Exception e) {
            // Reached on an empty array or a post with a missing key. Any posts added before the
            // failure stay in the list, in unreversed order.
            mAdapter.notifyDataSetChanged();
            _refresh.setRefreshing(false);
        }

    }

    //to sort array based on id
    private JSONArray getsortedArray(JSONArray jsonarray) {

        // Returns a new array with the same category objects ordered by ascending integer "id";
        // the input array is not changed.
        JSONArray sortedJsonArray = new JSONArray();

        try {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonarray.length(); i++) {
                jsonValues.add(jsonarray.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // These zeros stand when get("id") throws. If a lacks an id, both stay 0 and
                    // the pair compares equal; if only b lacks one, b counts as 0.
                    Integer valA = 0;
                    Integer valB = 0;

                    try {
                        // The casts require the ids to be stored as Integer. Any other type throws
                        // ClassCastException, which escapes the comparator and aborts the sort,
                        // and the outer catch then returns the still empty array.
                        valA = (Integer) a.get("id");
                        valB = (Integer) b.get("id");
                    } catch (JSONException e) {

                    }
                    return valA.compareTo(valB);
                }
            });

            // Copying happens only after a successful sort, so on any failure the caller gets
            // either the full sorted array or an empty one.
            for (int i = 0; i < jsonarray.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }

            Log.d("CATARRAYSORTED", sortedJsonArray.toString());

        } catch (Exception e) {

        }
        return sortedJsonArray;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative text such as "just now", "5 minutes
     * ago" or "1 hour ago" when it is under a day old, and into a date like "05 Mar 2021"
     * otherwise.
     */
    public String getfinaldate(String orgin_date) {

        String Time, finalDate;
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is read as wall-clock time at GMT+3, whatever the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        try {
            // If parsing fails, date stays null and the subtraction below throws
            // NullPointerException to the caller; in parseView that ends the post loop.
            date = format.parse(orgin_date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Whole units are peeled off in order. For example, 5,400,000 ms gives 0 days, 1 hour and
        // 30 minutes, which produces "1 hour ago"; 59 seconds gives 0 minutes, which produces
        // "just now".
        long different = new Date().getTime() - date.getTime();
        int days = (int) (different / (1000 * 60 * 60 * 24));
        different -= days * (1000 * 60 * 60 * 24);
        int hours = (int) (different / (1000 * 60 * 60));
        different -= hours * (1000 * 60 * 60);
        int minutes = (int) (different / (1000 * 60));
        Log.d("log_tag", "Hours: " + hours + ", Mins: " + minutes);

        // The hours and minutes are used only in this branch. Once a day or more has passed, the
        // calendar date is returned instead.
        if (days == 0) {

            if (hours == 0) {

                if (minutes == 0)
                    Time = "just now";
                else if (minutes == 1)
                    Time = minutes
                            + " minute ago";
                else
                    Time = minutes
                            + " minutes ago";
            } else {
                if (hours == 1)
                    Time = hours
                            + " hour ago";
                else
                    Time = hours
                            + " hours ago";
            }

        } else {

            // This output uses the device's default time zone, not the GMT+3 used for parsing, so
            // the shown day can differ near midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            finalDate = sdf.format(date);

            return finalDate;


        }


        return Time;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu1, menu);
        // The shared menu1 is reused here with five actions hidden that this screen does not
        // offer.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_weather).setVisible(false);
        menu.findItem(R.id.action_searchtext).setVisible(false);
        menu.findItem(R.id.action_weatherval).setVisible(false);
        menu.findItem(R.id.action_showbookmark).setVisible(false);



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings is checked before the switch; ids that match nothing fall through to the
        // superclass.
        if (id == R.id.action_settings) {
            Intent i = new Intent(getApplicationContext(), SettingsPage.class);
            startActivity(i);
            return true;
        }
        switch (id) {

            case R.id.action_edit:
            {
                Intent i = new Intent(getApplicationContext(), CategoryChooseActivity.class);
                startActivity(i);
                return true;
            }
            case R.id.action_search:
            {
                Intent i = new Intent(getApplicationContext(), Search_News.class);
                startActivity(i);
                return true;
            }

            case R.id.action_home:
                // With CLEAR_TOP, if the dashboard is already in the back stack, the activities
                // above it, including this one, are finished.
                startActivity(new Intent(getApplicationContext(), Main_DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.action_help: {
                Intent helpIntent = new Intent(getApplicationContext(), Settings_Help.class);
                startActivity(helpIntent);
                return true;

            }


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {


        // The Handler is bound to the UI thread that calls onRefresh, so parseView runs there
        // after a 1 second delay that keeps the spinner visible.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // This re-parses the cached newArray and does not read preferences again.
                // Bookmarks changed elsewhere show up only through onResume.
                parseView(newArray);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up bookmarks added or removed while another screen was
        // in front.
        getBookMarkerPosts();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super has finished the activity and replaces the default exit animation
        // with the back transition.
        overridePendingTransition(R.anim.backenter, R.anim.backexit);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
