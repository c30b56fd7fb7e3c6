/*
 * Shows the posts of one category, fetched as JSON pages of 20 with Volley. The first post of page
 * 1 fills a banner and the rest fill a RecyclerView, unless the compact layout setting hides the
 * banner and lists every post. getCategoryPost loads page 1 on start, on retry and on swipe
 * refresh, and resets the list and the page counter each time. loadmorePost appends later pages
 * when the button is tapped, adding each post both to postList (the adapter's rows) and to the raw
 * postArray. Every row holds that same postArray, and a banner tap saves it for the detail screen.
 * getfinaldate turns post dates into display text, and getsortedArray orders a post's categories
 * by id.
 */
package com.calvilio.news;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.adapters.PostAdapter;
import com.calvilio.news.utilities.Posts;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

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
 * Relies on the superclass for setView, getRequestQueue, showsnackbar and the context field used
 * by the category toast; the class also serves as its own swipe-refresh listener.
 */
public class CategoryPost extends Cyprus_Main implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * mAdapter renders postList in place, so the list object must never be replaced; callers
     * change it and then call notifyDataSetChanged.
     */
    private PostAdapter mAdapter;
    private List<Posts> postList = new ArrayList<>();
    private SwipeRefreshLayout _refresh;
    View v;
    RecyclerView post_recycler;
    SwipeRefreshLayout swipe_refresh;
    ImageView banner_img;
    TextView banheader_txt, bantime_txt, bancategory_txt, try_again1;
    String banner_id;
    Boolean fetched = false;
    /**
     * Raw posts of page 1 followed by every appended page, in arrival order. It stays null until
     * the first successful load, which the banner tap checks.
     */
    JSONArray postArray;
    RelativeLayout banner_layout, nopost_layout, no_internet_connection;
    String layoutType;
    String postid;
    Button load_btn;
    /**
     * Overwritten for every post parsed, so after a load these hold the last post's primary
     * category, not the one shown in the banner.
     */
    String primary_cat_name;
    Integer primary_catid;
    /**
     * Primary category of the banner post, set only by getCategoryPost. The category label tap
     * uses these to open that category.
     */
    private String getcatstring;
    private Integer getcatid;
    PublisherAdView publisherAdView1;
    RelativeLayout cat_rel_ad;
    /**
     * This holds the last page number requested for load-more. getCategoryPost requests page 1
     * and resets it.
     */
    Integer offset = 1;
    String id;
    /**
     * Last ok response, re-serialised from the parsed object.
     */
    String ressponse;
    /**
     * Raw category title from the TITLE extra. It is shown through Html.fromHtml but compared
     * unrendered with getcatstring.
     */
    String maintitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_category_post, CategoryPost.this,"");
        banner_img = (ImageView)findViewById(R.id.banner_img);
        banheader_txt = (TextView)findViewById(R.id.banheader_txt);
        bantime_txt = (TextView)findViewById(R.id.bantime_txt);
        bancategory_txt = (TextView)findViewById(R.id.bancategory_txt);
        try_again1 = (TextView)findViewById(R.id.try_again1);
        cat_rel_ad = (RelativeLayout)findViewById(R.id.cat_rel_ad);
        nopost_layout = (RelativeLayout)findViewById(R.id.nopost_layout);
        no_internet_connection = (RelativeLayout)findViewById(R.id.no_internet_connection);
        swipe_refresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);

        // Both status layouts start hidden; the callbacks of getCategoryPost then choose whether
        // the list, the no-post layout or the no-connection layout shows.
        nopost_layout.setVisibility(View.GONE);
        no_internet_connection.setVisibility(View.GONE);
        load_btn = (Button)findViewById(R.id.load_btn);
        // The ad container stays hidden until the ad listener reports a successful load.
        cat_rel_ad.setVisibility(View.GONE);
        // The starting Intent must carry the string extras TITLE and ID; ID goes unchanged into
        // every request URL.
        Bundle bundle = getIntent().getExtras();
        maintitle = bundle.getString("TITLE");
        final Spanned titleText = Html.fromHtml(maintitle);
        id = bundle.getString("ID");
        Log.d("ID",id);

        load_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until either callback of loadmorePost enables it again, so quick
                // repeated taps cannot raise offset twice for one page.
                load_btn.setEnabled(false);
                loadmorePost();
            }
        });
        try_again1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reloads page 1, which also clears any rows already shown.
                getCategoryPost(id);
            }
        });
        banner_layout = (RelativeLayout)findViewById(R.id.banner_layout);
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postArray!=null)
                {
                    SharedPreferences pref = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                    (pref.edit()).putString("ARRAY", postArray.toString()).commit();
                    Intent i = new Intent(getApplicationContext(), SwipeNewsDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("POSITION",String.valueOf(0));
                    b.putString("TOOLBARNAME",titleText.toString());
                    i.putExtras(b);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please reload the page",Toast.LENGTH_SHORT).show();
                }

            }
        });
        _refresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        _refresh.setOnRefreshListener(CategoryPost.this);
        post_recycler = (RecyclerView)findViewById(R.id.post_recycler);
        // The adapter gets the plain text of the title, with its HTML already rendered away.
        mAdapter = new PostAdapter(postList, getApplicationContext(), titleText.toString());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        post_recycler.setLayoutManager(mLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);
        post_recycler.setNestedScrollingEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbartext = (TextView)findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        toolbartext.setText(titleText);
        // The first load is queued here; Volley delivers its result on the main thread, so the
        // callbacks run only after onCreate returns.
        getCategoryPost(id);

        //ADMOB//
        publisherAdView1 = (PublisherAdView)findViewById(R.id.publisherAdView1);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        publisherAdView1.loadAd(adRequest);
        publisherAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                // Only a successful ad load reveals the container; a failed one leaves it hidden.
                cat_rel_ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });

bancategory_txt.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Categories are matched by title string, not by id. Before the first page arrives,
        // getcatstring is null and there is no category to open.
        if (getcatstring == null)
        {
            Toast.makeText(context,"Please reload the page",Toast.LENGTH_SHORT).show();
        }
        else if (maintitle.equals(getcatstring))
        {
            Toast.makeText(context,"Already in the "+getcatstring+" category",Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent i = new Intent(getApplicationContext(), CategoryPost.class);
            Bundle b = new Bundle();
            b.putString("TITLE",getcatstring);
            b.putString("ID",String.valueOf(getcatid));
            i.putExtras(b);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }
});
        SharedPreferences pref = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
        // layoutType is read after the first request is queued, which works because the response
        // callback cannot run before onCreate finishes and sees this value. The default is NORMAL
        // when no preference is stored.
        layoutType = pref.getString("LAYOUT", "NORMAL");
        // Hides the banner at once for the compact layout; getCategoryPost applies the same rule
        // again after each load.
        if(layoutType.equals("COMPACT"))
            banner_layout.setVisibility(View.GONE);

}
    private void loadmorePost(){
        // The page number is raised before the request, so the first load-more asks for page 2
        // after the page-1 fetch. A failed request or parse lowers it again.
        offset = offset + 1;
        // Taken before new rows are added, so the list scrolls to the last row present before the
        // load; an adapter reporting 19 items gives position 18.
        final int currentlenght = mAdapter.getItemCount()-1;
        final ProgressDialog loaddialog = new ProgressDialog(this);
        loaddialog.setMessage("Loading More Post");
        loaddialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Cache cache = queue.getCache();
        // Clears every cached Volley response in the queue, not only this URL, so the page always
        // comes from the network.
        cache.clear();
        // With offset 2 this requests page=2 of 20 posts for the category id given at start.
        String url = "https://news.example/?json=get_category_posts&id=" + id + "&count=20&page=" + offset;
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (loaddialog != null) {
                    loaddialog.dismiss();
                }
                // Enabled again before parsing, so the button works even if the response turns out
                // to be bad.
                load_btn.setEnabled(true);

                try {
                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.getString("status");
                    // Only a status of ok is processed; any other status leaves the list and
                    // offset unchanged.
                    if (status.equals("ok")) {
                        ressponse =  jobj.toString();
                        JSONArray posts = jobj.getJSONArray("posts");
                        // Appending to the shared postArray keeps the banner tap and every row's
                        // news array in step with the rows added below.
                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject post = posts.getJSONObject(i);
                            postArray.put(post);
                        }
                        // A page of fewer than 20 posts is treated as the last one: 13 posts hide
                        // the button, while exactly 20 keep it visible.
                        if(posts.length()<20){
                            load_btn.setVisibility(View.GONE);
                        }
                        else{
                            load_btn.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < posts.length(); i++) {

                            Posts rowItems = new Posts();
                            JSONObject newsObject = posts.getJSONObject(i);
                            Integer id = newsObject.getInt("id");
                            String header = newsObject.getString("title");
                            final String date_time = newsObject.getString("date");

                            String Imageurl;
                            // A missing or non-object thumbnail_images value, or a missing size
                            // entry inside it, gives the row an empty image URL instead of failing
                            // the page.
                            if (newsObject.has("thumbnail_images") && newsObject.get("thumbnail_images") instanceof JSONObject) {
                                try {
                                    JSONObject featuredimage = newsObject.getJSONObject("thumbnail_images");
                                    // List rows use the post-thumb-3 size; the banner uses
                                    // post-thumb-2.
                                    JSONObject obj = featuredimage.getJSONObject("post-thumb-3");
                                    Imageurl = obj.getString("url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Imageurl = "";
                                }
                            } else {
                                Imageurl = "";
                            }
                            JSONArray cat_array = newsObject.getJSONArray("categories");
                            // Sorted ascending by id, e.g. ids 7, 3, 12 become 3, 7, 12, so the
                            // last index below selects id 12.
                            JSONArray catsorted_array = getsortedArray(cat_array);
                            // Categories are sorted by ascending id, so this picks the category
                            // with the highest id. A post with no categories, or an empty array
                            // from a failed sort, gives null here and the post is still listed.
                            JSONObject cat_object_zero = catsorted_array.optJSONObject(cat_array.length() - 1);

                            // A missing key throws JSONException, which the catch below turns into
                            // a lowered offset so the same page can be requested again.
                            primary_catid = newsObject.getInt("primary_categoryid");
                            primary_cat_name = newsObject.getString("primary_category");

                            // Joins category titles with commas after turning &amp; into &: titles
                            // "A &amp; B" and "C" give "A & B,C".
                            StringBuilder category_values = new StringBuilder();
                            if (cat_array.length() != 0) {
                                for (int k = 0; k < cat_array.length(); k++) {
                                    JSONObject cat_object = cat_array.getJSONObject(k);
                                    String replaced = cat_object.getString("title").replace("&amp;", "&");
                                    category_values.append("").append(replaced);
                                    if (k != cat_array.length() - 1) {
                                        category_values.append(",");
                                    }
                                }
                            }
                            rowItems.setId(id);
                            rowItems.setCategory(primary_cat_name);
                            rowItems.setCatid(primary_catid);
                            rowItems.setHeader(header);
                            rowItems.setThumbimage(Imageurl);
                            rowItems.setTime(getfinaldate(date_time));
                            // Every row gets the same postArray object, which later load-more
                            // calls keep extending.
                            rowItems.setNewsarray(postArray);
                            rowItems.setCatObject(cat_object_zero);
                            rowItems.setPostObject(newsObject);
                            rowItems.setMaintitle(maintitle);
                            postList.add(rowItems);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Keeps the view at the rows the user had reached instead of jumping to
                        // the top after the refresh.
                        post_recycler.scrollToPosition(currentlenght);
                        fetched = true;
                        _refresh.setRefreshing(false);
                    }

                } catch (Exception e) {
                    // Lowers offset so the next tap requests the same page again.
                    offset = offset - 1;
                    _refresh.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loaddialog != null) {
                    loaddialog.dismiss();
                }
                // The page was not loaded, so the next tap asks for it again.
                offset = offset - 1;
                load_btn.setEnabled(true);
                // Shown for every error type, unlike the first-page handler, which distinguishes
                // them.
                showsnackbar("No Internet Connection");
                _refresh.setRefreshing(false);
            }
        });
        int socketTimeout = 60000;
        // A 60-second timeout with one retry; a backoff multiplier of 1 makes Volley double the
        // timeout for the retry, to 120 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }
    private void getCategoryPost(final String id){
        // postList is emptied before the request, and the adapter is told at once so the list
        // never shows rows it no longer holds.
        if(postList.size()!=0){
            postList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Load-more counts on from page 1 after any reload, so the next tap asks for page 2.
        offset = 1;
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading posts");
        progress.setCancelable(false);
        if (fetched == false) {
        }
        RequestQueue queue = getRequestQueue();
        Cache cache = queue.getCache();
        // Bypasses cached responses, so a pull to refresh always reaches the server.
        cache.clear();
        String url = "https://news.example/?json=get_category_posts&id=" + id + "&count=20&page=1";
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (progress != null) {
                    progress.dismiss();
                }
                try {
                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.getString("status");
                    if (status.equals("ok")) {
                        ressponse =  jobj.toString();
                        // Replaces the array from any earlier load; rows referring to the old
                        // array were cleared above.
                        postArray = jobj.getJSONArray("posts");
                        // An empty page swaps the list for the no-post layout.
                        if(postArray.length()==0){
                            swipe_refresh.setVisibility(View.GONE);
                            nopost_layout.setVisibility(View.VISIBLE);
                            no_internet_connection.setVisibility(View.GONE);
                        }
                        else{
                            swipe_refresh.setVisibility(View.VISIBLE);
                            nopost_layout.setVisibility(View.GONE);
                            no_internet_connection.setVisibility(View.GONE);
                        }

                        if(postArray.length()<20){
                            load_btn.setVisibility(View.GONE);
                        }
                        else{
                            load_btn.setVisibility(View.VISIBLE);
                        }
                        // The first post of page 1 becomes the banner in both layouts, though the
                        // compact layout hides it.
                        JSONObject newsObject = postArray.getJSONObject(0);
                        Integer id = newsObject.getInt("id");
                        String header = newsObject.getString("title");
                        String date_time = newsObject.getString("date");
                        banner_id = String.valueOf(id);
                        final String Imageurl;
                        if (newsObject.has("thumbnail_images") && newsObject.get("thumbnail_images") instanceof JSONObject) {
                            try {
                                JSONObject featuredimage = newsObject.getJSONObject("thumbnail_images");
                                // The banner uses the larger post-thumb-2 size; its width, height
                                // and their truncated ratio are only logged.
                                JSONObject obj = featuredimage.getJSONObject("post-thumb-2");
                                Imageurl = obj.getString("url");
                                Integer imageWidth = obj.getInt("width");
                                Integer imageHeight = obj.getInt("height");
                                double Width = Double.parseDouble(String.valueOf(imageWidth));
                                double Height = Double.parseDouble(String.valueOf(imageHeight));
                                Integer height_l = (int) (Height / Width);
                                Log.d("WIDTH&HEIGHT", imageWidth + "," + imageHeight + "," + height_l);


                                // Both listener methods return false, so Glide goes on with its
                                // normal handling: the placeholder is shown first, the image fades
                                // in over 1000 ms, and both source and resized images are cached
                                // on disk.
                                Glide.with(getApplicationContext())
                                        .load(Imageurl)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                return false;
                                            }
                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.header_image)
                                        .crossFade(1000)
                                        .into(banner_img);
                                banner_img.requestLayout();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONArray cat_array = newsObject.getJSONArray("categories");
                        JSONArray catsorted_array = getsortedArray(cat_array);
                        // Picks the category with the highest id, as in the list rows.
                        JSONObject cat_object_zero = catsorted_array.optJSONObject(cat_array.length()-1);

                        primary_catid = newsObject.getInt("primary_categoryid");
                        primary_cat_name = newsObject.getString("primary_category");
                        // The label tap relies on these two values, which come from the banner
                        // post only.
                        getcatstring = primary_cat_name;
                        getcatid = primary_catid;

                        StringBuilder category_values = new StringBuilder();
                        if(cat_array.length()!=0) {
                            for (int k = 0; k < cat_array.length(); k++) {
                                JSONObject cat_object = cat_array.getJSONObject(k);
                                String replaced = cat_object.getString("title").replace("&amp;", "&");
                                category_values.append("").append(replaced);
                                if (k != cat_array.length() - 1) {
                                    category_values.append(",");
                                }
                            }
                        }

                        Spanned head = Html.fromHtml(header);
                        banheader_txt.setText(head);
                        bantime_txt.setText(getfinaldate(date_time));
                        // The category label is rendered as HTML, so entities in the name display
                        // as characters.
                        Spanned cate_span = Html.fromHtml(getcatstring);
                        bancategory_txt.setText(cate_span);
                        // Applied again on each load, so a layout preference changed elsewhere
                        // takes effect on the next refresh.
                        if(layoutType.equals("COMPACT"))
                            banner_layout.setVisibility(View.GONE);
                        else{
                            banner_layout.setVisibility(View.VISIBLE);
                        }
                        Log.d("ARRAYLENGTH",postArray.length()+"");
                        // The first post is shown in the banner unless the compact layout hides it
                        Integer startIndex;
                        if(layoutType.equals("COMPACT")) {
                            startIndex = 0;
                        } else{
                            startIndex = 1;
                        }
                        Log.d("ARRAYLENGTH",postArray.length()+"");
                        // With 20 posts, the normal layout builds rows from indices 1 to 19 (19
                        // rows plus the banner) and the compact layout builds 20 rows. Row k then
                        // matches postArray index k+1 in the normal layout and index k in the
                        // compact one.
                        for (Integer i = startIndex; i < postArray.length(); i++) {

                            Posts rowItems = new Posts();
                            // Reuses the banner's local variables, so after the loop they describe
                            // the last post.
                            newsObject = postArray.getJSONObject(i);
                            id = newsObject.getInt("id");
                            header = newsObject.getString("title");
                            final String date_time1 = newsObject.getString("date");

                            String Imageurl1;
                            if (newsObject.has("thumbnail_images") && newsObject.get("thumbnail_images") instanceof JSONObject) {
                                try {
                                    JSONObject featuredimage = newsObject.getJSONObject("thumbnail_images");
                                    JSONObject obj = featuredimage.getJSONObject("post-thumb-3");
                                    Imageurl1 = obj.getString("url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Imageurl1 = "";

                                }
                            } else {
                                Imageurl1 = "";

                            }
                            JSONArray cat_array1 = newsObject.getJSONArray("categories");
                            catsorted_array = getsortedArray(cat_array1);
                            // Uses the same rule as the banner: the category with the highest id,
                            // or null when the post has none.
                            cat_object_zero = catsorted_array.optJSONObject(cat_array1.length()-1);

                            primary_catid = newsObject.getInt("primary_categoryid");
                            primary_cat_name = newsObject.getString("primary_category");

                            StringBuilder category_values1 = new StringBuilder();
                            if (cat_array1.length()!=0) {
                                for (int k = 0; k < cat_array1.length(); k++) {
                                    JSONObject cat_object = cat_array1.getJSONObject(k);
                                    String replaced = cat_object.getString("title").replace("&amp;", "&");
                                    category_values1.append("").append(replaced);
                                    if (k != cat_array1.length() - 1) {
                                        category_values1.append(",");
                                    }
                                }
                            }
                            rowItems.setId(id);
                            rowItems.setCatid(primary_catid);
                            rowItems.setCategory(primary_cat_name);
                            rowItems.setHeader(header);
                            rowItems.setThumbimage(Imageurl1);
                            rowItems.setTime(getfinaldate(date_time1));
                            rowItems.setNewsarray(postArray);
                            rowItems.setCatObject(cat_object_zero);
                            rowItems.setPostObject(newsObject);
                            rowItems.setMaintitle(maintitle);
                            postList.add(rowItems);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Marks that at least one page has been loaded successfully.
                        fetched = true;
                        _refresh.setRefreshing(false);
                    }

                } catch (Exception e) {
                    _refresh.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null) {
                    progress.dismiss();
                }
                // Checked before NetworkError because Volley's NoConnectionError is a subclass of
                // it. Timeouts and lost connections replace the list with the no-connection
                // layout, whose retry text calls getCategoryPost again.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    swipe_refresh.setVisibility(View.GONE);
                    nopost_layout.setVisibility(View.GONE);
                    no_internet_connection.setVisibility(View.VISIBLE);
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                    // Server errors keep the current list on screen and only show a message.
                    showsnackbar("Something has gone wrong");
                } else if (error instanceof NetworkError) {
                    showsnackbar("Network Error");
                } else if (error instanceof ParseError) {
                }
                // The refresh spinner stops for every error type, including those that show
                // nothing else.
                _refresh.setRefreshing(false);
            }
        });
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    // Relative time for posts from the last day, otherwise the date
    public String getfinaldate(String date_time) {
        // Parses a timestamp of the form yyyy-MM-dd HH:mm:ss and splits its age into whole days,
        // hours and minutes to choose the text.
        String finaldate = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input carries no zone, so it is read at the fixed offset GMT+3:00; after parsing,
        // the age is an absolute difference from the current time.
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date startDate1 = null;
        try {
            startDate1 = inputFormat.parse(date_time);
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        Date curtime = new Date();
        // Example: a difference of 5,400,000 ms is 0 days, 1 hour and 30 minutes, giving "1 hour
        // ago".
        long difference = curtime.getTime() - startDate1.getTime();
        // Integer division truncates, so 90,061,000 ms (1 day, 1 hour, 1 minute, 1 second) gives
        // days1 = 1 and falls to the formatted date.
        Integer days1 = (int) (difference / (1000 * 60 * 60 * 24));
        Integer hours = (int) ((difference - (1000 * 60 * 60 * 24 * days1)) / (1000 * 60 * 60));
        Integer min = (int) (difference - (1000 * 60 * 60 * 24 * days1) - (1000 * 60 * 60 * hours)) / (1000 * 60);
        Log.d("log_tag", "Hours: " + hours + ", Mins: " + min);
        // Minutes are shown only when under an hour; 59 minutes gives "59 minutes ago", and under
        // one minute gives "just now".
        if (days1 == 0) {
            if(hours == 0){
                if(min == 0){
                    finaldate = "just now";
                }
                else if(min==1){
                    finaldate = min+" minute ago";
                }
                else{
                    finaldate = min+" minutes ago";
                }
            }
            else if(hours == 1){
                finaldate = hours+" hour ago";
            }
            else{
                finaldate = hours+" hours ago";
            }
        } else {
            // Older posts show day, abbreviated month and year, formatted in the device's default
            // zone and locale.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            finaldate = outputFormat.format(startDate1);
        }
        return finaldate;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu1, menu);
        (menu.findItem(R.id.action_edit)).setVisible(false);
        (menu.findItem(R.id.action_weather)).setVisible(false);
        (menu.findItem(R.id.action_searchtext)).setVisible(false);
        (menu.findItem(R.id.action_weatherval)).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_edit:
                Intent chooseIntent = new Intent(getApplicationContext(), CategoryChooseActivity.class);
                startActivity(chooseIntent);
                return true;
            case R.id.action_help:
                Intent helpIntent = new Intent(getApplicationContext(), Settings_Help.class);
                startActivity(helpIntent);
                return true;
            case R.id.action_home:
                // CLEAR_TOP returns to an existing dashboard instance by closing the activities
                // above it, instead of stacking a new one.
                Intent intent = new Intent(getApplicationContext(),Main_DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.action_search:
                Intent searchIntent = new Intent(getApplicationContext(), Search_News.class);
                startActivity(searchIntent);
                return true;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(getApplicationContext(),SettingsPage.class);
                startActivity(settingsIntent);
                return true;
            case R.id.action_showbookmark:
                Intent bookmarksIntent = new Intent(getApplicationContext(), BookMarksActivity.class);
                startActivity(bookmarksIntent);
                return true;
            case R.id.action_weathertext:
                Intent weatherIntent = new Intent(getApplicationContext(), Weather.class);
                startActivity(weatherIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRefresh() {
        // Reloads page 1 after a one-second delay; getCategoryPost stops the spinner when its
        // request succeeds or fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCategoryPost(id);
            }
        }, 1000);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.backenter, R.anim.backexit);
    }
    private JSONArray getsortedArray(JSONArray jsArray) {  //FOR SORTING
        // Copies the objects into a list, sorts them by their id field, and writes them into a new
        // array, leaving the input array unchanged.
        JSONArray sortedJsonArray = new JSONArray();
        try {
            List<JSONObject> jsons = new ArrayList<JSONObject>();
            for (int i = 0; i < jsArray.length(); i++) {
                jsons.add(jsArray.getJSONObject(i));
            }
            // An object whose id cannot be read compares as id 0 against the other object's value.
            Collections.sort( jsons, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    Integer lid = 0;
                    Integer rid = 0;
                    try {
                        lid = (Integer) lhs.get("id");
                        rid = (Integer) rhs.get("id");
                    } catch (JSONException e) {

                    }
                    return lid.compareTo(rid);
                }
            });
            // The loop bound is the input length; because every input element was added to jsons,
            // the two lengths match.
            for (int i = 0; i < jsArray.length(); i++) {
                sortedJsonArray.put(jsons.get(i));
            }
            Log.d("CATARRAYSORTED",sortedJsonArray.toString());
        } catch(Exception e)
        {

        }
        // When any step throws, the method returns the array built so far, which is empty if the
        // failure came before sorting.
        return sortedJsonArray;
    }
}
