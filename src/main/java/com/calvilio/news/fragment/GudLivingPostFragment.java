/*
 * Shows one category's post feed as a banner for the first post plus a RecyclerView list of the
 * rest, or as a plain list when the stored layout is COMPACT. Loading starts from
 * setMenuVisibility: the first time the page becomes visible it either parses a response cached in
 * the CYPRUS_MAIL preferences or calls getLatestPost. That method fetches the feed with Volley,
 * caches the reply and passes it to getParsedView. getParsedView fills the banner views and
 * postList, which the adapter shares, and sets oncefetched and postArray for later clicks and
 * visibility changes.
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

import com.android.volley.Cache;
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

/**
 * Gud living fragment to set all the items
 */
public class GudLivingPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated root layout, kept so onCreateView can return the same view it wired up.
     */
    View rootView;
    ImageView banner_img;
    TextView banheader_txt, bantime_txt, bancategory_txt;
    RelativeLayout banner_layout;
    RecyclerView post_recycler;
    private SwipeRefreshLayout _refresh;
    /**
     * Backing list handed to PostAdapter; getParsedView fills it in place and then calls
     * notifyDataSetChanged, so the adapter and this fragment always see the same list.
     */
    private List<Posts> postList = new ArrayList<>();
    String banner_id,layoutType;
    /**
     * Last parsed "posts" array; it stays null until a response with status "ok" is parsed, which
     * the banner click checks before opening details.
     */
    JSONArray postArray;
    private PostAdapter mAdapter;
    /**
     * Set only after a successful parse, so later visibility changes stop triggering new loads;
     * pull-to-refresh still reloads.
     */
    Boolean oncefetched=false;
    TextView bgtext;
    /**
     * Primary category name of the banner post; read at click time by the category label's
     * listener.
     */
    String  singlegetcat1;
    Integer singlegetcatId;
    SharedPreferences sharedPreferences;
    /**
     * Created lazily on the first fetch and reused for later refreshes until onDestroy stops it.
     */
    RequestQueue requestQueue;


    /**
     * Only binds views and the adapter here; no data is requested until setMenuVisibility or a
     * refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_latestposts, container, false);
        // All preferences in this fragment use the CYPRUS_MAIL file: LAYOUT, BACKGROUND, the
        // cached response and the array for the detail screen.
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);

        banner_img = (ImageView) rootView.findViewById(R.id.banner_img);
        banheader_txt = (TextView) rootView.findViewById(R.id.banheader_txt);
        bantime_txt = (TextView) rootView.findViewById(R.id.bantime_txt);
        bancategory_txt = (TextView) rootView.findViewById(R.id.bancategory_txt);
        banner_layout = (RelativeLayout) rootView.findViewById(R.id.banner_layout);
        bgtext = (TextView) rootView.findViewById(R.id.bgtext);
        bgtext.setVisibility(View.GONE);
        //getting layout property for the news fragment
        layoutType=sharedPreferences.getString("LAYOUT","");
        Log.d("layouttype",""+layoutType);
        // Hides the banner right away for COMPACT; getParsedView applies the same rule again after
        // each load.
        if(layoutType.equals("COMPACT"))
        {
            banner_layout.setVisibility(View.GONE);
        }
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postArray is null until the first successful parse, so a tap before then only
                // shows a reload hint.
                if(postArray!=null) {
                    // The whole posts array is stored as JSON text in preferences under ARRAY and
                    // not put in the intent; commit writes it before the next activity starts.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    editor.putString("ARRAY", postArray.toString());
                    editor.commit();
                    Intent intentMain = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                    Bundle b = new Bundle();
                    // Position 0 because the banner shows element 0 of the stored array.
                    b.putString("POSITION", String.valueOf(0));
                    b.putString("TOOLBARNAME","GOOD LIVING");
                    intentMain.putExtras(b);
                    startActivity(intentMain);getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else {
                    ((Cyprus_Main) getActivity()).showsnackbar("Please reload the page");
                }



            }
        });
        //setup the recyclerview
        post_recycler = (RecyclerView) rootView.findViewById(R.id.post_recycler);
        // The adapter gets the same list instance that getParsedView later clears and refills.
        mAdapter = new PostAdapter(postList, getActivity(),"GOOD LIVING");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        post_recycler.setLayoutManager(mLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);
        // Turns off the RecyclerView's own nested scrolling, so the list scrolls together with its
        // parent layout.
        post_recycler.setNestedScrollingEnabled(false);
        _refresh= (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh calls onRefresh on this fragment.
        _refresh.setOnRefreshListener(this);




        return rootView;
    }

    /**
     * Runs one GET for up to 20 posts of a fixed category; a reply is cached and parsed, and a
     * failure falls back to the last cached reply.
     */
    private void getLatestPost() {
        //function to get the post from the api fro latest posts

        final ProgressDialog progress = new ProgressDialog(getActivity());
        // The dialog is cancelable false and is dismissed in both callbacks.
        progress.setMessage("Loading posts");
        progress.setCancelable(false);


        // Reusing one queue avoids creating a new Volley queue on every pull-to-refresh.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        Cache cache = requestQueue.getCache();
        // Clearing the queue's cache makes every refresh go to the network; the one queue is
        // stopped in onDestroy.
        cache.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://newsportal.example/?json=get_category_posts&id=63321&count=20&page=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment is detached; without an activity
                        // there are no preferences or views to update, so it is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Emptying the list first keeps a refresh from appending a second copy of
                        // every post.
                        if(postList.size()!=0)
                        {
                            postList.clear();
                        }
                        // The raw reply and the time it arrived are saved, so a later network
                        // error or background mode can rebuild the list without a request.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                        editor.putString("GUDCACHEDRESPONSE", response);
                        editor.putString("GUDCACHEDTIME", new Date().toString());
                        editor.commit();
                        // The reply is cached whatever its status; getParsedView decides whether
                        // it holds posts.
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
                        // "NULL" is the default that stands for no cached response in this
                        // fragment.
                        String latestpostcachedresponse = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).getString("GUDCACHEDRESPONSE", "NULL");

                        // With a cached reply the list is rebuilt from it; without one the current
                        // list stays, and only the snackbar and the spinner are handled.
                        if(!latestpostcachedresponse.equals("NULL")) {
                              postList.clear();
                              getParsedView(latestpostcachedresponse);
                         }
                        //snack


                        ((Main_DashBoard) getActivity()).showSnack(error);
                        // Stops the spinner in every error path, since getParsedView is not always
                        // reached here.
                        _refresh.setRefreshing(false);

                    }
                });


        // 60 s timeout with one retry; with a backoff multiplier of 1, Volley doubles the timeout
        // for the retry, to 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1f));
        requestQueue.add(stringRequest);

    }

    /**
     * Parses a feed reply into the banner and the list; it only adds rows, so callers clear
     * postList first when the list must be replaced.
     */
    private void getParsedView(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString("status");
            // Any status other than "ok" leaves the list unchanged and only stops the spinner.
            if (status.equals("ok")) {
                postArray = obj.getJSONArray("posts");
                //empty state graphic
                if(postArray.length()==0)
                {
                    bgtext.setVisibility(View.VISIBLE);
                }
                else
                {
                    bgtext.setVisibility(View.GONE);
                }
                // An empty posts array throws here, so the catch below stops the spinner and
                // shows the emptied list.
                JSONObject firstPost = postArray.getJSONObject(0);
                // Reads from the first post fill the banner; a missing key throws and ends parsing
                // in the catch below with no rows added.
                Integer id = firstPost.getInt("id");
                String title = firstPost.getString("title");
                String _date = firstPost.getString("date");
                //get time difference for new and old
                String timeAgo = getfinaldate(_date);
                bantime_txt.setText(timeAgo);
                banner_id = String.valueOf(id);
                // thumbnail_images may be absent or not an object, as checked by instanceof; in
                // both cases the banner keeps whatever image it had.
                if (firstPost.has("thumbnail_images")) {
                    Object thumbnails = firstPost.get("thumbnail_images");
                    if (thumbnails instanceof JSONObject) {
                        JSONObject thumbnailImages =  firstPost.getJSONObject("thumbnail_images");
                        try {
                            //get full size images
                            JSONObject thumbnailFull = thumbnailImages.getJSONObject("full");
                            // The banner uses the "full" size; a missing size throws inside this
                            // inner try, so the rest of the banner and the list are still filled.
                            final String thumbImageUrl = thumbnailFull.getString("url");
                            Glide.with(getActivity())
                                    .load(thumbImageUrl)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        // Both callbacks return false, so Glide handles the
                                        // placeholder, the error and the loaded image by itself.
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.header_image)
                                    .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                                    .crossFade(1000)
                                    .into(banner_img);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Sorted ascending by id with getsortedArray, so the last index holds the highest
                // id.
                JSONArray categories = firstPost.getJSONArray("categories");
                JSONArray sortedArray = getsortedArray(categories);
                // After the ascending sort the last element is the category with the highest id,
                // or null when the categories array is empty.
                JSONObject highestIdCategory = sortedArray.optJSONObject(categories.length() - 1);
                //get categories
                 singlegetcat1 = firstPost.getString("primary_category");
                // Both primary category values are required keys; if either is missing, the whole
                // parse ends in the catch.
                singlegetcatId = firstPost.getInt("primary_categoryid");
                StringBuilder stringBuilder = new StringBuilder();
                // The loop builds a comma-separated title string; with no categories the builder
                // stays empty.
                if (categories.length() != 0) {
                    for (int j = 0; j < categories.length(); j++) {
                        JSONObject aCategory = categories.getJSONObject(j);
                        String title1 = aCategory.getString("title");
                        // Category titles arrive HTML-escaped; only &amp; is decoded here, and the
                        // titles are joined with commas, e.g. "A,B".
                        title1 = title1.replace("&amp;", "&");
                        stringBuilder.append("").append(title1);
                        if (j != categories.length() - 1) {
                            stringBuilder.append(",");
                        }
                    }
                }

                //load into text boxes
                Spanned htmlAsSpanned = Html.fromHtml(title); // used by TextView
                banheader_txt.setText(htmlAsSpanned);
                // org.json turns a JSON null into the text "null", so such a category shows "--"
                // instead.
                if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                    bancategory_txt.setText(Html.fromHtml(singlegetcat1));
                }
                else {
                    bancategory_txt.setText("--");
                }
                // Shown again on every load, so a banner hidden earlier reappears when the layout
                // is not COMPACT.
                if(layoutType.equals("COMPACT"))
                {
                    banner_layout.setVisibility(View.GONE);
                }
                else {
                    banner_layout.setVisibility(View.VISIBLE);
                }
                //fill the recyclerview data; the first post is shown in the banner unless compact
                Log.d("ARRAYLENGTH",""+postArray.length());
                // Start index into postArray: 0 in COMPACT, where the banner is hidden and the
                // first post must be a row; otherwise 1, because the banner already shows it. Row
                // n of postList is postArray[n + initial].
                Integer initial;
                if(layoutType.equals("COMPACT"))
                {
                    initial = 0;
                }
                else {
                    initial = 1;
                }
                // For 20 posts this adds 19 rows normally and 20 in COMPACT.
                for (int index = initial; index < postArray.length(); index++) {
                    Posts post = new Posts();
                    JSONObject singlePost = postArray.getJSONObject(index);
                    Integer idpost = singlePost.getInt("id");
                    String titlepost = singlePost.getString("title");
                    String _datepost = singlePost.getString("date");
                    String thumbpostimage = "";
                    // Rows use the "post-thumb-3" size; if it is missing, the exception is caught
                    // and the row keeps an empty image URL.
                    if (singlePost.has("thumbnail_images")) {
                        Object thumbnails = singlePost.get("thumbnail_images");
                        if (thumbnails instanceof JSONObject) {
                            JSONObject thumbnailImages = singlePost.getJSONObject("thumbnail_images");
                            try {
                                JSONObject thumbnailFull = thumbnailImages.getJSONObject("post-thumb-3");
                                thumbpostimage = thumbnailFull.getString("url");

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The highest-id category object goes into the row through setCatObject; the
                    // joined titles below are built from the same array.
                    JSONArray categories_posts = singlePost.getJSONArray("categories");
                    JSONArray sortedArray1 = getsortedArray(categories_posts);
                    // null when the post has no categories; the row shows its primary category.
                    JSONObject postHighestIdCategory = sortedArray1.optJSONObject(categories_posts.length() - 1);
                    StringBuilder stringBuilderpost = new StringBuilder();
                    if (categories_posts.length() != 0) {
                        for (int j = 0; j < categories_posts.length(); j++) {
                            JSONObject aCategory = categories_posts.getJSONObject(j);
                            String title1 = aCategory.getString("title");
                            title1 = title1.replace("&amp;", "&");
                            stringBuilderpost.append("").append(title1);
                            if (j != categories_posts.length() - 1) {
                                stringBuilderpost.append(",");
                            }
                        }
                    }
                    // A post without primary_categoryid or primary_category throws, which stops
                    // the loop, so only the rows before it are kept.
                    Integer category_id = singlePost.getInt("primary_categoryid");
                    String category_name = singlePost.getString("primary_category");
                    post.setId(idpost);
                    post.setHeader(titlepost);
                    post.setThumbimage(thumbpostimage);
                    // Each row gets its relative time text from getfinaldate at parse time, so it
                    // is not updated later.
                    post.setTime(getfinaldate(_datepost));
                    // Every row keeps a reference to the whole array plus its own post object.
                    post.setNewsarray(postArray);
                    post.setCatObject(postHighestIdCategory);
                    post.setPostObject(singlePost);
                    post.setCatid(category_id);
                    post.setCategory(category_name);
                    postList.add(post);
                }
                // Notified once after the loop, not per row.
                mAdapter.notifyDataSetChanged();
                oncefetched=true;
                _refresh.setRefreshing(false);
            }// status ok end
            else {
                // Tells the adapter about the list even when no posts were added, since the caller
                // may have just emptied it.
                mAdapter.notifyDataSetChanged();
                _refresh.setRefreshing(false);
            }
        } catch (Exception e) {
            // The list may have been cleared or partly filled before the failure.
            mAdapter.notifyDataSetChanged();
            // The spinner is stopped on every path out of this method, whether or not parsing
            // succeeded.
            _refresh.setRefreshing(false);
            e.printStackTrace();
            Log.d("Exceptionpopular", "" + e.toString());

        }
        // Re-registered on each parse; it reads singlegetcat1 and singlegetcatId when tapped, so
        // it always uses the latest banner post.
        bancategory_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before any successful parse singlegetcat1 is null; the exception that
                    // follows is swallowed, so the tap does nothing.
                    if(!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                        Intent intentMain = new Intent(getContext(), CategoryPost.class);
                        Bundle b = new Bundle();
                        // The HTML in the title is resolved to plain text for the category screen,
                        // and the id is sent as a string.
                        b.putString("TITLE", Html.fromHtml(singlegetcat1).toString());
                        b.putString("ID", String.valueOf(singlegetcatId));
                        intentMain.putExtras(b);
                        getContext().startActivity(intentMain);
                        ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else {
                        // Shown when the primary category was JSON null.
                        Toast.makeText(getActivity(),"Category not specified",Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception exce)
                {
                }
            }
        });
    }

    /**
     * Turns a feed timestamp into "just now", "N minute(s) ago", "N hour(s) ago", or a "dd MMM
     * yyyy" date once a full day has passed.
     */
    public String getfinaldate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Feed times are read as GMT+3; the date fallback is formatted in the device's default
        // zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date postDate = null;
        try {
            postDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //get the difference and decide whether to show date or time ago
        Date d = new Date();
        // Example: a post 2 h 5 min old gives diff 7,500,000; days 0, hrs 2, leaving 300,000, so
        // mins 5 and the result is "2 hours ago".
        long diff = d.getTime() - postDate.getTime();
        // 86,400,000 ms is one day and 3,600,000 ms is one hour; each step removes the whole units
        // already counted.
        int days = (int) (diff / 86400000);
        diff -= 86400000 * days;
        int hrs = (int) (diff / 3600000);
        diff -= 3600000 * hrs;
        int mins = (int) (diff) / 60000;

        Log.d("log_tag", "Hours: " + hrs + ", Mins: " + mins);
        // When days is not zero only the date is returned, so the hours and minutes are ignored.
        // For example, a diff of 90,000,000 gives days 1 and a date such as "05 Mar 2020".
        if (days==0)
        {
            if(hrs==0)
            {
                if(mins==0) {
                    return "just now";
                }
                else if(mins==1)
                {
                    return ""+mins+" minute ago";
                }
                else {
                    return "" + mins + " minutes ago";
                }

            }
            else if(hrs==1)
            {
                return ""+hrs+" hour ago";
            }
            else
            {
                return ""+hrs+" hours ago";
            }

        }
        else
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String reportDate = sdf.format(postDate);
            return reportDate;
        }
    }



    /**
     * Stopping the queue here ends the lazily created queue with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * The load starts one second after the pull instead of right away; the spinner keeps showing
     * until getParsedView or the error handler stops it.
     */
    @Override
    public void onRefresh() {

        // A Handler made here posts to the main thread's looper, so getLatestPost runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                getLatestPost();

            }
        }, 1000);

    }



    //visiblity of fragment changes for new tabs
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Used as the signal that this page became the visible one, for example in a pager.
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Loading happens only until one parse succeeds; after that a tab switch keeps the
            // list as it is.
            if(!oncefetched) {
                SharedPreferences prefs = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);

                // When BACKGROUND is set to anything other than NORMAL, a cached response is
                // preferred and the network is used only if none was saved; with NORMAL it always
                // fetches.
                if (!prefs.getString("BACKGROUND", "NORMAL").equals("NORMAL")) {
                    String latestpostcachedresponse = prefs.getString("GUDCACHEDRESPONSE", "NULL");
                    if (latestpostcachedresponse.equals("NULL")) {
                        getLatestPost();
                    } else {
                        getParsedView(latestpostcachedresponse);
                    }
                } else {
                    getLatestPost();
                }
            }

        }
    }

    //sort the categories by id
    private JSONArray getsortedArray(JSONArray jsonValues) {
        // Returns a new array with the same objects ordered by ascending integer id; on any
        // failure it returns the array as filled so far, empty in practice.
        JSONArray sortedJsonArray = new JSONArray();
        try {
            List<JSONObject> jsonList = new ArrayList<JSONObject>();
            // getJSONObject throws for a non-object entry, which makes the whole result empty
            // through the outer catch.
            for (int i = 0; i < jsonValues.length(); i++) {
                jsonList.add(jsonValues.getJSONObject(i));
            }
            Collections.sort(jsonList, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // If an id lookup throws, the values not yet read stay 0 and compare as the
                    // lowest id.
                    Integer valA = 0;
                    Integer valB = 0;

                    // The cast to Integer expects integer ids; any other type throws a
                    // ClassCastException that escapes the sort and empties the result.
                    try {
                        valA = (Integer) a.get("id");
                        valB = (Integer) b.get("id");
                    } catch (JSONException e) {
                    }

                    // Ascending: for ids 5, 2 and 9 the order becomes 2, 5 and 9, so the caller's
                    // last index is 9.
                    return valA.compareTo(valB);
                }
            });
            // Copies back in sorted order; the list has the same length as the input, so every
            // element is kept.
            for (int i = 0; i < jsonValues.length(); i++) {
                sortedJsonArray.put(jsonList.get(i));
            }
            Log.d("CATARRAYSORTED",""+sortedJsonArray.toString());
        } catch (Exception e) {
        }
        // Callers use optJSONObject on this array, so an empty result gives them null and does not
        // throw.
        return sortedJsonArray;
    }
}
