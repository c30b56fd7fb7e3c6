/*
 * Loads the most-viewed posts from a JSON endpoint with Volley and shows them in this fragment.
 * Unless the layout is COMPACT, the first post fills a banner and the rest fill a RecyclerView.
 * setMenuVisibility starts the first load when the page becomes visible; it either parses the
 * response cached in the "CYPRUS_MAIL" preferences or calls getLatestPost. getLatestPost caches
 * each successful response and parses the cached one when a request fails. getParsedView fills the
 * banner views, postArray and postList, and the banner click later reads postArray.
 */
package com.calvilio.news.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.CategoryPost;
import com.calvilio.news.Cyprus_Main;
import com.calvilio.news.Main_DashBoard;
import com.calvilio.news.R;
import com.calvilio.news.SwipeNewsDetailActivity;
import com.calvilio.news.adapters.PostAdapter;
import com.calvilio.news.utilities.Posts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The same list object is handed to mAdapter in onCreateView; it is cleared and refilled in
     * place, never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<Posts> postList = new ArrayList<>();
    RecyclerView post_recycler;
    private PostAdapter mAdapter;
    SharedPreferences sharedPreferences;

    /**
     * Last parsed "allPosts" array, null until a parse reaches it; the banner click needs it to
     * open the detail screen.
     */
    JSONArray postArray;
    ImageView banner_img;
    TextView banheader_txt, bantime_txt, bancategory_txt;
    View rootView;
    private SwipeRefreshLayout _refresh;
    /**
     * Set true only after a parse with status "ok" completes, so setMenuVisibility loads once and
     * later loads come from swipe refresh.
     */
    Boolean oncefetched = false;
    RelativeLayout banner_layout;
    /**
     * Read once in onCreateView; "COMPACT" hides the banner and moves the first post into the
     * list.
     */
    String layoutType;
    String banner_id;

    /**
     * Primary category name and id of the banner post, read by the category label's click listener
     * at click time.
     */
    String singlegetcat1;
    Integer singlegetcatId;
    TextView bgtext;
    /**
     * Created on the first call to getLatestPost and reused, then stopped in onDestroy.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_latestposts, container, false);
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);

        banner_img = (ImageView) rootView.findViewById(R.id.banner_img);
        banheader_txt = (TextView) rootView.findViewById(R.id.banheader_txt);
        bantime_txt = (TextView) rootView.findViewById(R.id.bantime_txt);
        bancategory_txt = (TextView) rootView.findViewById(R.id.bancategory_txt);
        bgtext = (TextView) rootView.findViewById(R.id.bgtext);
        bgtext.setVisibility(View.GONE);
        banner_layout = (RelativeLayout) rootView.findViewById(R.id.banner_layout);

        // The default is an empty string, so any value other than "COMPACT", including none, keeps
        // the banner visible.
        layoutType = sharedPreferences.getString("LAYOUT", "");
        Log.d("layouttype", "" + layoutType);
        if (layoutType.equals("COMPACT")) {
            banner_layout.setVisibility(View.GONE);
        }

        // The banner always shows element 0 of postArray, hence the fixed POSITION "0"; the whole
        // array goes through preferences under "ARRAY", not in the intent.
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postArray != null) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    editor.putString("ARRAY", postArray.toString());
                    // commit writes synchronously, so the array is stored before the activity
                    // starts.
                    editor.commit();
                    Intent i = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                    Bundle extras = new Bundle();
                    String pos = String.valueOf(0);
                    extras.putString("POSITION", pos);
                    extras.putString("TOOLBARNAME", "POPULAR");
                    i.putExtras(extras);
                    PopularPostFragment.this.startActivity(i);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    ((Cyprus_Main) getActivity()).showsnackbar("Please reload the page");
                }
            }
        });

        post_recycler = (RecyclerView) rootView.findViewById(R.id.post_recycler);
        mAdapter = new PostAdapter(postList, getActivity(), "POPULAR");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        post_recycler.setLayoutManager(mLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);
        // With nested scrolling off, the list does not scroll on its own but moves with its
        // scrolling parent.
        post_recycler.setNestedScrollingEnabled(false);

        _refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // The fragment itself handles the pull gesture through onRefresh.
        _refresh.setOnRefreshListener(this);
        return rootView;
    }

    private void getLatestPost() {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading posts");
        progress.setCancelable(false);
        // Volley's queue keeps a disk cache. Clearing it means each load goes to the network
        // instead of returning a stored HTTP response. The one queue is stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        // The endpoint is asked for at most 20 posts, so the list shows at most 19 rows below the
        // banner, or 20 in compact mode.
        String url = "https://news.example/" + "?json=get_poststopviewed&limit=20";
        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A response can arrive after the fragment has left its activity; without
                        // this check, reading preferences or views would fail.
                        if (getActivity() == null) {
                            return;
                        }
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Emptying the list first keeps a reload from appending a second copy of
                        // every post.
                        if (postList.size() != 0) {
                            postList.clear();
                        }
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();

                        // The raw body and time are saved so that a failed request or a
                        // background-mode start can show the last good data.
                        editor.putString("POPCACHEDRESPONSE", response);
                        editor.putString("POPCACHEDTIME", (new Date()).toString());
                        editor.commit();

                        getParsedView(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // "NULL" is the sentinel default meaning nothing has been cached yet.
                        String cachedresponse = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).getString("POPCACHEDRESPONSE", "NULL");
                        if (!cachedresponse.equals("NULL")) {
                            postList.clear();
                            getParsedView(cachedresponse);
                        }
                        ((Main_DashBoard) getActivity()).showSnack(error);
                        _refresh.setRefreshing(false);
                    }
                }
        );
        // Each attempt gets a 60000 ms timeout; the retry count and backoff multiplier are
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add it to the RequestQueue
        queue.add(request);
    }

    /**
     * Reads the status, then the "allPosts" array, fills the banner from element 0 and the rows
     * from the rest, and notifies the adapter. Any JSON error jumps to the catch block.
     */
    private void getParsedView(String response) {
        try {
            JSONObject reader = new JSONObject(response);
            // A missing "status" key throws here and goes straight to the catch block.
            String status = reader.getString("status");
            // Any other status leaves the banner as it was.
            if (status.equals("ok")) {
                postArray = reader.getJSONArray("allPosts");
                // For an empty array the placeholder text is shown, but getJSONObject(0) below
                // then throws, so the catch block stops the spinner and the banner keeps its old
                // content.
                if (postArray.length() == 0) {
                    bgtext.setVisibility(View.VISIBLE);
                } else {
                    bgtext.setVisibility(View.GONE);
                }
                JSONObject bannerObject = postArray.getJSONObject(0);

                Integer bannerid = bannerObject.getInt("id");
                String bannertitle = bannerObject.getString("title");

                String bannerdate = bannerObject.getString("date");
                // The date is turned into a relative label by getfinaldate, such as "5 minutes
                // ago".
                bantime_txt.setText(getfinaldate(bannerdate));
                banner_id = String.valueOf(bannerid);

                String bannerthumb;
                // Images are read only when "thumbnail_images" is a JSON object; any other value
                // skips the banner image.
                if (bannerObject.has("thumbnail_images") && bannerObject.get("thumbnail_images") instanceof JSONObject) {
                    try {
                        // A missing "full" size or a load error is caught and printed, and the
                        // rest of the banner is still filled.
                        bannerthumb = bannerObject.getJSONObject("thumbnail_images").getJSONObject("full").getString("url");
                        // Both callbacks return false, so Glide goes on with its own handling and
                        // sets the image or error itself.
                        Glide.with(getActivity()).load(bannerthumb).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        }).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).
                                placeholder(R.drawable.header_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).
                                crossFade(1000).into(banner_img);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // getJSONArray throws when "categories" is absent, which ends the whole parse.
                JSONArray catarray = bannerObject.getJSONArray("categories");
                JSONArray sortedarrray = getsortedArray(catarray);

                // The sort is by ascending id, so the last index picks the category with the
                // highest id, or null when the post has no categories.
                JSONObject catObjectbanner = sortedarrray.optJSONObject(catarray.length() - 1);
                // getString and getInt throw when these keys are missing, so every post must carry
                // both primary fields.
                singlegetcat1 = bannerObject.getString("primary_category");
                singlegetcatId = bannerObject.getInt("primary_categoryid");

                // Joins category titles with commas, turning "&amp;" into "&". For example, "A"
                // and "B &amp; C" become "A,B & C".
                StringBuilder uniquecategory = new StringBuilder("");
                String uni_cat;
                if (catarray.length() != 0) {
                    for (int j = 0; j < catarray.length(); j++) {
                        uni_cat = catarray.getJSONObject(j).getString("title").replace("&amp;", "&");
                        uniquecategory.append("").append(uni_cat);
                        if (j != catarray.length() - 1) {
                            uniquecategory.append(",");
                        }
                    }
                }

                // Titles can carry HTML entities, which fromHtml decodes before display.
                Spanned result = Html.fromHtml(bannertitle);
                banheader_txt.setText(result);
                String cat_name = Html.fromHtml(singlegetcat1).toString();

                // A JSON null read with getString arrives as the text "null", so that case shows
                // "--".
                if (!cat_name.equalsIgnoreCase("null")) {
                    bancategory_txt.setText(Html.fromHtml(singlegetcat1));
                } else {
                    bancategory_txt.setText("--");
                }

                // Visibility is set again after each parse, because onCreateView may have hidden
                // the banner before any data arrived.
                if (layoutType.equals("COMPACT")) {
                    banner_layout.setVisibility(View.GONE);
                } else {
                    banner_layout.setVisibility(View.VISIBLE);
                }

                Log.d("ARRAYLENGTH", "" + postArray.length());
                // the first post is shown in the banner unless the layout is compact
                int i = 1;
                if (layoutType.equals("COMPACT")) {
                    i = 0;
                }
                // With 20 posts in the normal layout, i runs from 1 to 19 and adds 19 rows; in
                // compact mode it starts at 0 and adds 20.
                for (; i < postArray.length(); i++) {
                    Posts post = new Posts();
                    JSONObject postObject = postArray.getJSONObject(i);
                    Integer postId = postObject.getInt("id");
                    String posttitle = postObject.getString("title");
                    String postdate = postObject.getString("date");

                    String postthumb;
                    if (postObject.has("thumbnail_images") && postObject.get("thumbnail_images") instanceof JSONObject) {
                        try {
                            // Rows use the "post-thumb-3" size; if it is absent the thumbnail
                            // stays an empty string.
                            postthumb = postObject.getJSONObject("thumbnail_images").getJSONObject("post-thumb-3").getString("url");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            postthumb = "";
                        }
                    } else {
                        postthumb = "";
                    }

                    JSONArray catarray1 = postObject.getJSONArray("categories");
                    JSONArray sortedarrray1 = getsortedArray(catarray1);

                    // null when the post has no categories; the row shows its primary category.
                    JSONObject catObject = sortedarrray1.optJSONObject(catarray1.length() - 1);

                    StringBuilder uniquecategory1 = new StringBuilder("");
                    String uni_cat1;
                    if (catarray1.length() != 0) {
                        for (int k = 0; k < catarray1.length(); k++) {
                            uni_cat1 = catarray1.getJSONObject(k).getString("title").replace("&amp;", "&");
                            uniquecategory1.append("").append(uni_cat1);
                            if (k != catarray1.length() - 1) {
                                uniquecategory1.append(",");
                            }
                        }
                    }
                    // The row's category comes from the primary fields, not from the sorted
                    // category list.
                    Integer cat_id = postObject.getInt("primary_categoryid");
                    String category = postObject.getString("primary_category");
                    post.setId(postId);
                    post.setHeader(posttitle);
                    post.setThumbimage(postthumb);

                    post.setTime(getfinaldate(postdate));
                    // Each row keeps a reference to the full array as well as its own object.
                    post.setNewsarray(postArray);
                    post.setCatObject(catObject);
                    post.setPostObject(postObject);
                    post.setCatid(cat_id);
                    post.setCategory(category);

                    postList.add(post);
                }
                // The adapter is notified once, after all rows are added, not once per post.
                mAdapter.notifyDataSetChanged();
                oncefetched = true;
                _refresh.setRefreshing(false);
            } else {
                // Another status leaves postList as it was, and only the adapter and spinner are
                // updated.
                mAdapter.notifyDataSetChanged();
                _refresh.setRefreshing(false);
            }
        } catch (Exception e) {
            // Any JSON error ends parsing. The list may have been cleared or partly filled, so the
            // adapter is told, and the refresh spinner is stopped.
            mAdapter.notifyDataSetChanged();
            _refresh.setRefreshing(false);
            e.printStackTrace();
            Log.d("Exceptionpopular", "" + e.toString());
        }

        // The listener is attached again after every parse. It reads singlegetcat1 and
        // singlegetcatId at click time, so it always uses the latest banner post.
        bancategory_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // "null" marks a post with no primary category, as in the banner label above.
                    if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                        Intent i = new Intent(getContext(), CategoryPost.class);
                        Bundle extras = new Bundle();
                        extras.putString("TITLE", Html.fromHtml(singlegetcat1).toString());
                        // The id is passed as text, so a null id becomes "null".
                        extras.putString("ID", String.valueOf(singlegetcatId));
                        i.putExtras(extras);
                        getContext().startActivity(i);
                        ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        Toast.makeText(getActivity(), "Category not specified", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time read as GMT+3 and splits its age into whole days, hours
     * and minutes. Under one day it gives a relative label; otherwise it gives a "dd MMM yyyy"
     * date in the device's default time zone.
     */
    public String getfinaldate(String strdate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));

        Date date = null;
        try {
            date = simpleDateFormat.parse(strdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date sysDate = new Date();

        long difference = sysDate.getTime() - date.getTime();

        // 86,400,000 ms make a day. For a post 90 minutes old the difference is 5,400,000 ms, so
        // days is 0, hours is 1 and mins is 30.
        int days = (int) (difference / (1000 * 60 * 60 * 24));
        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
        // Subtracting the whole days and hours first leaves only the minutes below one hour.
        int mins = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);

        Log.d("log_tag", "Hours: " + hours + ", Mins: " + mins);
        String time = "";

        // Continuing the 90-minute case, days is 0 and hours is 1, so the result is "1 hour ago"
        // and the minutes are dropped.
        if (days == 0) {
            if (hours == 0) {
                if (mins == 0) {
                    // An age under one minute, including a time up to a minute ahead, falls here.
                    time = "just now";
                } else if (mins == 1) {
                    time = mins + " minute ago";
                } else {
                    time = mins + " minutes ago";
                }
            } else {
                if (hours == 1) {
                    time = hours + " hour ago";
                } else {
                    time = hours + " hours ago";
                }
            }
        } else {
            // At 26 hours old, days is 1, so the calendar date is shown and the hours are ignored.
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
            time = displayFormat.format(date);
        }

        return time;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stopping the queue halts its dispatchers, so no further queued requests run after
            // the fragment is destroyed.
            queue.stop();
        }
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the calling thread; the load starts 1000 ms after the pull
        // gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestPost();
            }
        }, 1000);
    }

    /**
     * Pager adapters call this when a page gains or loses focus, so it serves as the signal that
     * the page is on screen.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && !oncefetched) {
            SharedPreferences pref = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
            // Any mode other than "NORMAL" shows cached data when there is some, and makes no
            // request.
            String backgroundMode = pref.getString("BACKGROUND", "NORMAL");
            if (!backgroundMode.equals("NORMAL")) {
                String cachedresponse = pref.getString("POPCACHEDRESPONSE", "NULL");
                // With nothing cached, even background mode must fetch from the network.
                if (cachedresponse.equals("NULL")) {
                    getLatestPost();
                } else {
                    getParsedView(cachedresponse);
                }
            } else {
                getLatestPost();
            }
        }
    }

    /**
     * Copies the objects into a list, sorts them by integer "id" in ascending order and returns a
     * new array, so ids 7, 3 and 5 become 3, 5 and 7. An error while copying returns the objects
     * appended so far, possibly none.
     */
    private JSONArray getsortedArray(JSONArray array) {
        JSONArray sortedarrray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                jsonValues.add(array.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    Integer valA = 0;
                    Integer valB = 0;
                    try {
                        // A missing "id" throws JSONException, which ends the reads and leaves any
                        // side not yet read at 0, so it sorts as id 0.
                        valA = (Integer) a.get("id");
                        valB = (Integer) b.get("id");
                    } catch (JSONException e) {
                    }

                    return valA.compareTo(valB);
                }
            });
            // Iterates by the input's length, which equals the list size when copying succeeded.
            for (int i = 0; i < array.length(); i++) {
                sortedarrray.put(jsonValues.get(i));
            }
            Log.d("CATARRAYSORTED", "" + sortedarrray.toString());
        } catch (Exception e) {

        }
        return sortedarrray;
    }
}
