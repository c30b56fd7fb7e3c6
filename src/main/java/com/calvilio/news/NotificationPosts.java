/*
 * Shows a single news post whose id arrives as the "postid" intent extra. onCreate binds the
 * views, ads and click handlers, reads whether that id is already bookmarked, then calls
 * getSinglePost. getSinglePost fetches the post with Volley and passes the JSON text to
 * getLatestPost, which fills in the header image or video, the title, date and categories, the
 * styled HTML body and the threaded comment list. getLatestPost also stores the post's URL,
 * heading, date, image, raw body and JSON object in fields that the share, print, comment and
 * bookmark handlers read later, so those actions depend on the fetch having finished. Bookmarks
 * are kept in shared preferences as one JSON object keyed by post id; bookmarkPost toggles an
 * entry and the menu icon follows it.
 */
package com.calvilio.news;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.adapters.DetailCategoryAdapter;
import com.calvilio.news.utilities.Comments;
import com.calvilio.news.utilities.Main_Category;
import com.calvilio.news.utilities.RecyclerItemClickListener;
import com.calvilio.news.utilities.Replies;
import com.calvilio.news.utilities.SwipeNews;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one post, built on Cyprus_Main. It calls setView, getRequestQueue and showsnackbar,
 * none of which it declares itself. Nearly all of its fields are written once the post JSON
 * arrives and are read afterwards by click handlers, so their values stay null until getLatestPost
 * has run.
 */
public class NotificationPosts extends Cyprus_Main{

    private List<SwipeNews> mResources;
    private ImageView detail_image_url;
    private TextView detail_category_list,commentcount_txt,comment_here;
    private TextView detail_title_text,detail_time;
    /**
     * detail_web_ontent shows the post body. detail_image_webview takes the header image's place
     * when the post is a video, and getLatestPost switches the visibility of the two header views.
     */
    WebView detail_web_ontent,detail_image_webview;

    private SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * Primary category title and id as text, both taken from the post JSON. The category label's
     * tap handler sends them to CategoryPost.
     */
    private String getcatstring;
    private String getcatid;
    /**
     * Top-level comments only (those whose "parent" is 0). The list is cleared and rebuilt on each
     * parse, so a second response does not duplicate entries.
     */
    private List<Comments> parent;

    String pushID;
    /**
     * Set from the post JSON in getLatestPost and read by the share, print and comment handlers.
     * pimage is set only when a full-size thumbnail is found.
     */
    String purl,pheading,pdate,pimage;

    /**
     * p_id is the post id as a number and is passed to CommentActivity as the "ID" extra.
     */
    Integer p_id, revintratio;
    LinearLayout share_layout;
    LinearLayout print_layout;
    LinearLayout view_layout;
    /**
     * Post body exactly as received, before the inline-style rewrites and the html wrapper are
     * applied. newprint embeds this copy.
     */
    String webviewContent;
    /**
     * Chooses the bookmark menu icon and decides whether bookmarkPost adds or removes the entry.
     * It starts false and is set from preferences in onCreate.
     */
    Boolean bookmarked=false;
    private JSONObject getcat1;
    /**
     * The whole "post" object from the last response. bookmarkPost stores its text as the bookmark
     * value.
     */
    JSONObject singleOb;
    String bookid;
    String jsonBookString;
    SharedPreferences sharedPreferences;
    private String fileName;
    LinearLayout author_layout;
    NestedScrollView nestedScroll;
    TextView author_txt;
    String notif_id=null;
    RecyclerView  comments_recycler,catlist_recycler;
    private String extr;
    List<Main_Category> catList;
    /**
     * Becomes true only when getLatestPost reaches its end without an exception.
     */
    Boolean fetched=false;
    DetailCategoryAdapter catadapter;
    String header_name;
    RelativeLayout parent_layout,cat_rel_ad,cat_rel_ad1;
    /**
     * Stays "" when the launch intent has no "postid" extra. In that case the bookmark check below
     * fails to parse it and the request is sent with an empty id.
     */
    String postID="";


    /**
     * Setup order matters: views and adapters are created first, then the bookmark state is read,
     * and only after that is the network fetch started, so every view the response handler touches
     * already exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.fragment_swipe_detail, NotificationPosts.this,"");
        sharedPreferences= getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);

        Intent launchIntent = getIntent();
        // Reading the extra is wrapped so that a malformed intent only logs and leaves postID as
        // "".
        try{
            if(launchIntent.hasExtra("postid") ) {
                Bundle b = getIntent().getExtras();
                postID = b.getString("postid", "");
            }

        }catch (Exception e){
            Log.d("NOTIFY_ID_Exception", ""+e.toString());
        }


        detail_web_ontent = (WebView) findViewById(R.id.detail_web_content);
        detail_image_webview=(WebView)findViewById(R.id.detail_image_webview);
        nestedScroll=(NestedScrollView)findViewById(R.id.nestedscroll);
        detail_title_text = (TextView) findViewById(R.id.detail_title);
        detail_category_list = (TextView) findViewById(R.id.detail_category_list);
        detail_time = (TextView) findViewById(R.id.detail_time);
        commentcount_txt=(TextView) findViewById(R.id.commentcount_txt);
        comment_here=(TextView)findViewById(R.id.comment_here);
        author_txt=(TextView)findViewById(R.id.author_txt);
        detail_image_url = (ImageView) findViewById(R.id.detail_image_url);
        share_layout=(LinearLayout)findViewById(R.id.share_layout);
        print_layout=(LinearLayout)findViewById(R.id.print_layout);
        view_layout=(LinearLayout)findViewById(R.id.view_layout);
        cat_rel_ad=(RelativeLayout)findViewById(R.id.cat_rel_ad);
        cat_rel_ad1=(RelativeLayout)findViewById(R.id.cat_rel_ad1);
        author_layout=(LinearLayout)findViewById(R.id.author_layout);

        // These containers start hidden. view_layout is revealed once a response is being parsed,
        // and each ad container is revealed only by its own onAdLoaded, so an ad that fails to
        // load leaves its slot collapsed.
        view_layout.setVisibility(View.GONE);
        cat_rel_ad.setVisibility(View.GONE);
        cat_rel_ad1.setVisibility(View.GONE);


        // Two independent banner slots, each with a plain request and no targeting. Each one loads
        // on its own, and the listeners below only react to the outcome.
        PublisherAdView mAdView = (PublisherAdView) findViewById(R.id.publisherAdView1);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()

                .build();
        mAdView.loadAd(adRequest);

        PublisherAdView mAdView1 = (PublisherAdView) findViewById(R.id.publisherAdView2);
        PublisherAdRequest adRequest1 = new PublisherAdRequest.Builder()

                .build();
        mAdView1.loadAd(adRequest1);

        // Of these callbacks, only onAdLoaded changes the UI, by showing the first ad's container.
        // The other callbacks only log.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("Ads", "onAdLoaded");
                cat_rel_ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
            }
        });

        // Same handling for the second banner, which reveals cat_rel_ad1.
        mAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("Ads", "onAdLoaded");
                cat_rel_ad1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
            }
        });





        // Shares the post's URL as plain text through the system chooser of ACTION_SEND receivers.
        // purl comes from the loaded post.
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                share.putExtra(Intent.EXTRA_TEXT, purl.toString());

                startActivity(share);

            }
        });


        // Opens CategoryPost for the primary category. getString turns a JSON null into the text
        // "null", which is why the label is compared against "null" after HTML decoding. A post
        // without a primary category shows a toast instead.
        detail_category_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Html.fromHtml(getcatstring).toString().equalsIgnoreCase("null")) {
                    Intent intent = new Intent(getApplicationContext(), CategoryPost.class);

                    Bundle b = new Bundle();
                    b.putString("TITLE", getcatstring);
                    b.putString("ID", getcatid);

                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    Toast.makeText(NotificationPosts.this, "Category not specified", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Opens the print preview dialog built by newprint.
        print_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newprint();

            }
        });




        // Comment threads go into a sectioned adapter, with one section per top-level comment.
        // Nested scrolling is turned off so the list scrolls together with the surrounding
        // NestedScrollView instead of inside it.
        parent = new ArrayList<Comments>();
        sectionAdapter = new SectionedRecyclerViewAdapter();
        comments_recycler = (RecyclerView) findViewById(R.id.comments_recycler);
        comments_recycler.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        comments_recycler.setLayoutManager(layoutManager);
        comments_recycler.setItemAnimator(new DefaultItemAnimator());
        comments_recycler.setAdapter(sectionAdapter);


        // List of every category the post belongs to. catList is shared with the adapter, so
        // getLatestPost refills it in place and then notifies the adapter.
        catList = new ArrayList<Main_Category>();
        catlist_recycler=(RecyclerView)findViewById(R.id.catlist_recycler);
        catadapter=new DetailCategoryAdapter(catList,getApplicationContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        catlist_recycler.setLayoutManager(mLayoutManager);
        catlist_recycler.setItemAnimator(new DefaultItemAnimator());
        catlist_recycler.setAdapter(catadapter);
        catlist_recycler.setNestedScrollingEnabled(false);
        // A tap opens CategoryPost with the tapped category's title and its id as a string, the
        // same extra types the category label sends.
        catlist_recycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), catlist_recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, final int position) {

                Main_Category cat = catList.get(position);
                Log.d("IDTITLE",""+cat.getTittle()+","+cat.getId()+",position"+position);
                Intent intent=new Intent(getApplicationContext(),CategoryPost.class);
                Bundle b = new Bundle();
                b.putString("TITLE", cat.getTittle());
                b.putString("ID", String.valueOf(cat.getId()));
                intent.putExtras(b);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));


        // Reads the saved bookmarks, which are a JSON object mapping post id to post JSON text,
        // where the literal "NULL" means nothing is saved yet. For example, with {"123": "..."}
        // stored and postid "123", bookmarked becomes true. A non-numeric or empty postID throws
        // in parseInt, so bookmarked keeps its initial false.
        try {
            int passpostid = Integer.parseInt(postID);
            SharedPreferences prefs = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
            String restoredText = prefs.getString("SAVEDPOSTS", "NULL");
            Log.d("BOOKSTRING", restoredText);

            if (!restoredText.equals("NULL")) {
                JSONObject jObject = new JSONObject(restoredText);
                if (jObject.has(String.valueOf(passpostid))) {
                    bookmarked = true;
                } else {
                    bookmarked = false;
                }

            } else {
                bookmarked = false;

            }


            // Asks for the options menu to be rebuilt so onCreateOptionsMenu picks the icon that
            // matches the bookmark state just read.
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started last so the response handler finds every view and adapter already set up.
        getSinglePost(postID);



    }



    /**
     * Fetches one post by id and passes the raw response text to getLatestPost on success, or
     * shows a toast with the error on failure. Each call clears the queue's cache first.
     */
    private void getSinglePost(String post_id){

        final   ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading posts");
        progress.setCancelable(false);

        // Instantiate the request queue once and clear its cache
        RequestQueue queue = getRequestQueue();
        // The cache is cleared on every call, so every open fetches fresh content.
        queue.getCache().clear();

        // Uri.encode percent-escapes the id before it goes into the query string, so characters
        // such as '&' or spaces stay part of the post_id value.
        String url="https://harborpress.example/?json=get_post&post_id="+Uri.encode(post_id);


        // Sent as a POST with all parameters in the URL and no body. Volley runs these listeners
        // on the main thread, which lets getLatestPost touch views directly.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Process the JSON
                if(progress!=null){
                    // The dialog is dismissed before parsing starts, so a parse failure does not
                    // leave it open.
                    progress.dismiss();
                }
                getLatestPost(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do something when error occurred
                if(progress!=null){
                    progress.dismiss();
                }
                Toast.makeText(NotificationPosts.this,"error"+error,Toast.LENGTH_SHORT).show();
            }
        }
        );



        queue.add(jsObjRequest);
    }


    /**
     * Fills the whole screen from one response: the header media, title, date, categories, body,
     * review block and comments, in that order. Everything runs inside one try block, so the first
     * JSON error skips all of the steps after it, and fetched stays false.
     */
    private void getLatestPost(String response){
        try {
            // Revealed before any parsing, so the layout becomes visible even if the response
            // turns out to be unusable.
            view_layout.setVisibility(View.VISIBLE);
            JSONObject responsearray = new JSONObject(response);
            JSONObject ob = responsearray.getJSONObject("post");
            singleOb = ob;


            Log.d("LOADING", "LOADING" + ob.toString());

            // title, date and url also go into the fields read later by print and share, and id is
            // read twice: once as text and once as the int passed to CommentActivity.
            String content = ob.getString("content");
            webviewContent = content;
            String title = pheading = ob.getString("title");
            String date = pdate = ob.getString("date");
            String excerpt = ob.getString("excerpt");
            String url_link = purl = ob.getString("url");
            String id = ob.getString("id");
            p_id = ob.getInt("id");

            Log.d("LOADINGppppp",""+p_id);


            // The author block is hidden when there is no "author" object or when reading its name
            // throws, for example when "author" is not an object.
            try {
                if (ob.has("author")) {
                    JSONObject authorobject = ob.getJSONObject("author");
                    String authorname= authorobject.getString("name");
                    author_txt.setText(authorname);
                }else {
                    author_layout.setVisibility(View.GONE);
                }
            }catch (Exception e){
                author_layout.setVisibility(View.GONE);
            }



            // Chooses the header. If "post_format" is true, the video source is shown in the
            // WebView. If it is false or absent, the full-size thumbnail goes into the ImageView.
            // A video whose source is neither an iframe nor a matching YouTube link falls back to
            // the thumbnail.
            if (ob.has("post_format")) {
                Boolean isVideo = ob.getBoolean("post_format");

                if (isVideo) {
                    detail_image_url.setVisibility(View.GONE);
                    detail_image_webview.setVisibility(View.VISIBLE);
                    if (ob.has("video_source")) {
                        Log.e("VIEDEO_SOURCE", "" + ob.getString("video_source"));
                        if (ob.getString("video_source") != null) {

                            String video_source = ob.getString("video_source");

                            // JavaScript has to be on for embedded players to run inside the
                            // header WebView.
                            detail_image_webview.getSettings().setJavaScriptEnabled(true);
                            WebSettings settings = detail_image_webview.getSettings();
                            String html="";
                            // A source that already contains an iframe is used as is, with a
                            // full-width, full-height style inserted into each iframe tag so the
                            // player fills the header view. The empty base URL means relative
                            // links in the snippet have no origin to resolve against.
                            if(video_source.contains("<iframe")){
                                String oldstr = "<iframe";
                                String newStr = "<iframe style='width:100%;height:100%;'";

                                String finalstr=video_source.replace(oldstr, newStr);

                                html = "";
                                html = "<html><head></head><body style=\"margin: 0; padding: 0\">" + finalstr + "</body></html>";
                                detail_image_webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");


                            }else {
                                // Group 1 captures the 11-character video id from youtu.be or
                                // youtube.com URLs. The lookaheads reject matches that sit inside
                                // an HTML attribute or an anchor's text.
                                Pattern compiledPattern = Pattern.compile("https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE);
                                Matcher matcher = compiledPattern.matcher(video_source);
                                // matches() requires the whole source string to be the link. A URL
                                // surrounded by other text does not match and falls through to the
                                // thumbnail.
                                if (matcher.matches()) {
                                    String youtube_videoid = matcher.group(1);
                                    Log.e("VIDEOID", youtube_videoid);

                                    // Rebuilds the player as a YouTube embed iframe for the
                                    // extracted id, sized to fill the header view.
                                    html = "<iframe style='width:100%;height:100%;' frameborder=\"0\" src = \"https://www.youtube.com/embed/" + youtube_videoid + "\" ><iframe>";
                                    html = "<html><head></head><body style=\"margin: 0; padding: 0\">" + html + "</body></html>";
                                    detail_image_webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                                } else {
                                    // Fallback for a non-matching source: the header view is
                                    // swapped back to the ImageView and loaded the same way as a
                                    // non-video post.
                                    Log.e("DOESNTMATCH", "doesnt");
                                    detail_image_url.setVisibility(View.VISIBLE);
                                    detail_image_webview.setVisibility(View.GONE);
                                    // Only an object-valued "thumbnail_images" is used. Any other
                                    // type, such as an array, loads no image.
                                    if (ob.has("thumbnail_images")) {
                                        Object object = ob.get("thumbnail_images");
                                        if (object instanceof JSONObject) {
                                            try {
                                                // "full", "url", "width" and "height" are all read
                                                // before Glide is called, so if any of them is
                                                // missing the catch logs the error and no image is
                                                // requested.
                                                JSONObject subob = ob.getJSONObject("thumbnail_images").getJSONObject("full");
                                                String imageUrl = pimage = subob.getString("url");
                                                Integer width = subob.getInt("width");
                                                Integer height = subob.getInt("height");


                                                // Both listener callbacks return false, which lets
                                                // Glide go on and set the drawable or error itself.
                                                // The image keeps its original size with a center
                                                // crop, is cached on disk in both raw and
                                                // transformed forms, and shows the header
                                                // placeholder during a 1000 ms cross-fade.
                                                Glide.with(this).load(imageUrl)
                                                        .listener(new RequestListener<String, GlideDrawable>() {
                                                            @Override
                                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                                return false;
                                                            }
                                                        }).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade(1000).into(detail_image_url);


                                                // Runs once, after the next layout pass. The
                                                // listener removes itself first (with the older
                                                // method name below API 16) so it does not fire on
                                                // every later layout.
                                                ViewTreeObserver vto = detail_image_url.getViewTreeObserver();
                                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                    @Override
                                                    public void onGlobalLayout() {
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                            detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                        } else {
                                                            detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                        }

                                                        int viewWidth = detail_image_url.getMeasuredWidth();
                                                        int viewHeight = detail_image_url.getMeasuredHeight();

                                                        int imageHeight = height;

                                                        Log.d("WIDTH&SETHEIGHT", viewWidth + "," + viewHeight);

                                                        // Fixes the view's height at the height it was just
                                                        // measured at, with a center crop, so a later image
                                                        // of a different aspect does not resize the header.
                                                        ViewGroup.LayoutParams params = detail_image_url.getLayoutParams();
                                                        params.height = viewHeight;
                                                        detail_image_url.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                        detail_image_url.requestLayout();
                                                    }
                                                });


                                            } catch (Exception e) {
                                                Log.d("post_thumb", "" + e.toString());
                                            }


                                        }
                                    }

                                }
                            }
                        }

                    } else {
                        Log.e("NOFIELD", "NOFIELDVIDEOSOURCE");

                    }

                } else {
                    // A post that is not a video: the same thumbnail loading as in the video
                    // fallback.
                    Log.e("NOFIELD", "NOFIELDNOVIDEO");
                    detail_image_url.setVisibility(View.VISIBLE);
                    detail_image_webview.setVisibility(View.GONE);

                    if (ob.has("thumbnail_images")) {
                        Object object = ob.get("thumbnail_images");
                        if (object instanceof JSONObject) {
                            try {
                                JSONObject subob = ob.getJSONObject("thumbnail_images").getJSONObject("full");
                                String imageUrl = pimage = subob.getString("url");
                                Integer width = subob.getInt("width");
                                Integer height = subob.getInt("height");


                                Glide.with(this).load(imageUrl)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                return false;
                                            }
                                        }).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade(1000).into(detail_image_url);


                                ViewTreeObserver vto = detail_image_url.getViewTreeObserver();
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        } else {
                                            detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }

                                        int viewWidth = detail_image_url.getMeasuredWidth();
                                        int viewHeight = detail_image_url.getMeasuredHeight();

                                        int imageHeight = height;

                                        Log.d("WIDTH&SETHEIGHT", viewWidth + "," + viewHeight);

                                        ViewGroup.LayoutParams params = detail_image_url.getLayoutParams();
                                        params.height = viewHeight;
                                        detail_image_url.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        detail_image_url.requestLayout();
                                    }
                                });


                            } catch (Exception e) {
                                Log.d("post_thumb", "" + e.toString());
                            }


                        }
                    }




                }

            } else {

                // A post with no "post_format" field at all is treated as a non-video post.
                Log.e("NOFIELD", "NOFIELD");
                detail_image_url.setVisibility(View.VISIBLE);
                detail_image_webview.setVisibility(View.GONE);
                if (ob.has("thumbnail_images")) {
                    Object object = ob.get("thumbnail_images");
                    if (object instanceof JSONObject) {
                        try {
                            JSONObject subob = ob.getJSONObject("thumbnail_images").getJSONObject("full");
                            String imageUrl = pimage = subob.getString("url");
                            Integer width = subob.getInt("width");
                            Integer height = subob.getInt("height");


                            Glide.with(this).load(imageUrl)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade(1000).into(detail_image_url);

                            ViewTreeObserver vto = detail_image_url.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                    int viewWidth = detail_image_url.getMeasuredWidth();
                                    int viewHeight = detail_image_url.getMeasuredHeight();

                                    int imageHeight = height;

                                    Log.d("WIDTH&SETHEIGHT", viewWidth + "," + viewHeight);

                                    ViewGroup.LayoutParams params = detail_image_url.getLayoutParams();
                                    params.height = viewHeight;
                                    detail_image_url.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    detail_image_url.requestLayout();
                                }
                            });

                        } catch (Exception e) {
                            Log.d("post_thumb", "" + e.toString());
                        }


                    }
                }


            }

            // Font size is stored as text, with "14" as the default. The title is drawn 2 larger,
            // so the default gives a 16 sp title over a 14-pixel default font in the body WebView.
            // A stored value that is not a number throws here and skips the rest of the parse.
            String fontsize=sharedPreferences.getString("FONTSIZE","14");
            Log.d("FONTSIZESHARED",fontsize);
            Integer fontsize_int=Integer.parseInt(fontsize);
            Integer title_fontsize=fontsize_int+2;
            float tit_size=Integer.valueOf(title_fontsize);


            // fromHtml decodes entities and inline markup in the title, for example "&#8217;"
            // becomes an apostrophe.
            Spanned spanned = Html.fromHtml(title);
            detail_title_text.setText(spanned);
            detail_title_text.setTextSize(tit_size);


            // Shows a relative time such as "3 hours ago" for posts less than a day old, and a
            // date otherwise.
            detail_time.setText(getfinaldate(date));


            Log.d("Success", "Success");
            // The list is cleared before it is refilled so that a repeated parse replaces the
            // categories instead of appending to them.
            catList.clear();


            // getJSONArray throws if "categories" is missing, which ends the parse here.
            JSONArray catarray = ob.getJSONArray("categories");
            JSONArray sortedarray = getsortedArray(catarray);
            // optJSONObject gives null for a post with no categories, so the rest still loads.
            JSONObject cat = sortedarray.optJSONObject(catarray.length() - 1);
            // getString yields the text "null" for a JSON null, and the label below checks for
            // that. getInt on a null or missing "primary_categoryid" throws and ends the parse.
            getcatstring = ob.getString("primary_category");
            getcatid= String.valueOf(ob.getInt("primary_categoryid"));

            Log.d("response_categories", ":" + catarray.toString());

            StringBuilder catname = new StringBuilder();

            // Builds one Main_Category per entry, in response order rather than sorted order, and
            // notifies the adapter after each entry is added.
            if (catarray.length() != 0) {
                for (int j = 0; j < catarray.length(); j++) {
                    Main_Category category = new Main_Category();

                    JSONObject subob = catarray.getJSONObject(j);
                    String cattitle = subob.getString("title");
                    Integer catid = subob.getInt("id");
                    Log.d("ApiTITLEID", "" + cattitle + "," + catid);
                    // Only "&amp;" is decoded. Any other entity in a category title is shown as
                    // is.
                    String replace_category_title = cattitle.replace("&amp;", "&");

                    category.setId(catid);
                    category.setTittle(replace_category_title);
                    catList.add(category);
                    catadapter.notifyDataSetChanged();
                    catname.append(""+replace_category_title);
                    if (j != catarray.length() - 1) {
                        catname.append(",");
                    }


                }
            }


            // Shows "--" when the post has no primary category.
            Spanned spanned_text = Html.fromHtml(getcatstring);

            if (spanned_text.toString().equalsIgnoreCase("null")) {
                detail_category_list.setText("--");
            }else {
                detail_category_list.setText(spanned_text);
            }


            Log.d("Success", "Success");

            Log.d("Success", "Success");

            // The body WebView runs JavaScript so that embedded widgets in the post HTML work, and
            // it uses the user's stored font size as its default size.
            detail_web_ontent.getSettings().setJavaScriptEnabled(true);

            detail_web_ontent.getSettings().setDefaultFontSize(fontsize_int);


            if (content.contains("<img")) {
            }

            // Plain text replacements that insert inline styles into every iframe, div and anchor
            // opening tag, so embeds shrink to the screen width and long link text wraps. The
            // review block is appended after these replacements, so its own divs and links keep
            // only the styles written into them.
            if (content.contains("<iframe")) {

                String oldstr = "<iframe";
                String newStr = "<iframe style='width:100%;height:auto;'";
                content = content.replace(oldstr, newStr);

            }
            if (content.contains("<div")) {

                String oldstr = "<div";
                String newStr = "<div style='width:100%;height:auto;'";
                content = content.replace(oldstr, newStr);

            }
            if (content.contains("<a")) {

                String oldstr = "<a";
                String newStr = "<a style = 'word-wrap: break-word;'";
                content = content.replace(oldstr, newStr);

            }

            // Adds a summary paragraph and a score badge only when both "review_rating" and
            // "summary_text" are present and are not "null". A missing key throws, and the catch
            // wraps the body without a review block, so all three paths share the same head
            // styles.
            try{
                if(ob.getString("review_rating").equals("null")||ob.getString("summary_text").equals("null")){
                    content=""+
                            "<html><head> <style>figure{max-width: 100% !important; width:auto !important; height: auto;}  img{max-width: 100%; width:auto; height: auto;}  .wp-caption-text { font-weight: bold;  font-style: italic; }</style> </head>" +
                            content + "</html>";}
                else{
                    String review_block="" ;


                    review_block="" +
                            "<div>" +
                            "<h4 style='margin-top: 0;margin-bottom:5px;padding-bottom: 8px;border-bottom: 1px solid #dadada;font: 400 18px/24px;color: #222 !important;'>Summary</h4>" +
                            "<p style='line-height: 24px;margin-top: 0;margin-bottom: 15px;font-style: normal; color: #000;font-size: 14px;'>"+ ob.getString("summary_text")+"</p>"+
                            "</div>" +
                            "<div style='display:block!important; width:100%!important;'>" +
                            "<a href='#'> <div style='   display: inline-block!important;color: white;font-size: 13px;height: 30px !important; text-align: center;vertical-align: 50%;width: 30px !important; background-color: navy;'><span style='line-height: 28px;vertical-align: middle;'>"+

                            ob.getString("review_rating")+
                            "</span></div></a>" +
                            "<div style='display: inline-block!important;vertical-align: 30%!important;width:auto!important;padding-left:5px;' ><div><a href='#' style=' color: #136CB2;font-size: 13px;font-weight:800;text-decoration: none;'>SCORE</a></div></div></div>";


                // The review block is placed after the article body and inside the html wrapper,
                // which keeps the shared CSS for images and captions.
                content=content+review_block;
                content=""+
                        "<html><head> <style>figure{max-width: 100% !important; width:auto !important; height: auto;}  img{max-width: 100%; width:auto; height: auto;}  .wp-caption-text { font-weight: bold;  font-style: italic; }</style> </head>" +
                        content + "</html>";}

            }//try ends
            catch (Exception e){

                content=""+
                        "<html><head> <style>figure{max-width: 100% !important; width:auto !important; height: auto;}  img{max-width: 100%; width:auto; height: auto;}  .wp-caption-text { font-weight: bold;  font-style: italic; }</style> </head>" +
                        content + "</html>";


            }



            Log.d("NewDetail Content", content);

            // Loads the final HTML with an empty base URL and UTF-8 encoding.
            detail_web_ontent.loadDataWithBaseURL("","" + content, "text/html", "UTF-8", "");
            Log.d("Success", "Success");



            // Sections are cleared before the new threads are added, so reloading does not
            // duplicate them.
            parent.clear();
            sectionAdapter.removeAllSections();
            sectionAdapter.notifyDataSetChanged();

            JSONArray jsonComments = ob.getJSONArray("comments");
            Log.d("response_comments", ":" + jsonComments.toString());

            // First pass over the comments: only entries with parent 0 become threads. Replies are
            // counted nowhere, so the label below shows top-level comments only.
            for (int k = 0; k < jsonComments.length(); k++) {
                JSONObject subob = jsonComments.getJSONObject(k);
                Integer parentid = subob.getInt("parent");
                if (parentid == 0) {
                    Comments  comments = new Comments();
                    comments.setId(subob.getInt("id"));
                    comments.setName(subob.getString("name"));
                    comments.setContent(subob.getString("content"));
                    comments.setDate(subob.getString("date"));

                    parent.add(comments);
                }


            }

            Log.d("MAINLENGTHCOMMENT",""+parent.size());
            // Count labels: 1 gives "1 Comment" and "View Comment", 0 gives "0 Comments" and "Add
            // a Comment", and any other count n gives "n Comments" and "View Comments".
            if(parent.size()==1){
                commentcount_txt.setText(String.valueOf(parent.size())+" Comment");
                comment_here.setText("View Comment");
            }else if(parent.size()==0){
                commentcount_txt.setText(String.valueOf(parent.size())+" Comments");
                comment_here.setText("Add a Comment");
            }else {
                commentcount_txt.setText(String.valueOf(parent.size())+" Comments");
                comment_here.setText("View Comments");
            }

            // Opens CommentActivity with the post URL and the numeric id. Both fields were set
            // earlier in this same parse, before this listener was attached.
            comment_here.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                    Log.d("puidloading",String.valueOf(p_id));
                    Bundle b = new Bundle();
                    b.putString("URL", purl);
                    b.putInt("ID", p_id);
                    intent.putExtras(b);

                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);

                }
            });


            // Second pass: for each top-level comment, the full comments array is scanned for
            // entries whose parent equals its id. Only direct replies to top-level comments are
            // collected, so a reply to a reply appears in no section. Dates are turned into
            // relative text for both the header comment and its replies.
            for (int i = 0; i < parent.size(); i++) {

                Comments parentcomments= parent.get(i);
                Comments childcomments = new Comments();
                childcomments.setId(parentcomments.getId());
                String parent_date=parentcomments.getDate();
                childcomments.setDate(getfinaldate(parent_date));
                childcomments.setContent(parentcomments.getContent());
                childcomments.setName(parentcomments.getName());
                Log.d("SINGLEMAIN",""+parentcomments.getId());

                JSONArray childarray = ob.getJSONArray("comments");
                List<Replies> sectionlist=new ArrayList<Replies>();
                for (int j = 0; j < childarray.length(); j++) {
                    JSONObject subobject = childarray.getJSONObject(j);
                    Log.d("checkObjectID",""+subobject.getInt("parent"));

                    if ((parentcomments.getId()== subobject.getInt("parent"))) {
                        Replies replies = new Replies();
                        replies.setId(subobject.getInt("id"));
                        replies.setName(subobject.getString("name"));
                        replies.setContent(subobject.getString("content"));

                        String sub_date=subobject.getString("date");
                        replies.setDate(getfinaldate(sub_date));
                        replies.setParentID(subobject.getInt("parent"));

                        sectionlist.add(replies);

                    }
                }

                // One expandable section per thread, using the section class nested in
                // Detail_News, with the top-level comment as its header and its direct replies as
                // its items.
                sectionAdapter.addSection(new Detail_News.ExpandableContactsSection(childcomments, sectionlist, sectionAdapter));
                sectionAdapter.notifyDataSetChanged();
        }


            Log.d("Success", "Success");
            // Reached only when every step above succeeded.
            fetched=true;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    /**
     * Shows a print preview dialog with a simplified page made of the stored heading, URL, date,
     * header image and raw body, plus a print button that sends that WebView to the system print
     * manager.
     */
    private void newprint() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_dialog);

        dialog.setCancelable(true);

        final WebView webview = (WebView) dialog.findViewById(R.id.postwebview);
        webview.getSettings().setJavaScriptEnabled(true);
        // The preview uses a fixed default font size of 13 instead of the user's stored size.
        int fontsize = 13;
        webview.getSettings().setDefaultFontSize(fontsize);
        // The stylesheet hides every img and iframe, so the header image and any embeds in the
        // body are in the markup but are neither shown nor printed. webviewContent is the unstyled
        // body, so the rewrites made for the main screen are not applied here.
        String final_content="<!doctype html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<title>Title</title>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "    <style>\n" +
                "    body {font-family: 'Helvetica Neue', Helvetica ; color: #696969; font-size: 14px; }\n" +
                "    .outerwrap { width: 100%; margin:0px auto; }\n" +
                "    h2 { font-size: 20px; font-weight: normal; color: #000; border-bottom: 1px #ccc solid; padding-bottom: 10px;}\n" +
                "    .text-right { text-align: right; float: right;}\n" +
                "    .img-v {vertical-align:middle;}\n" +
                "    .clearfix { clear: both;}\n" +
                "     img { display:none;}\n" +
                "     a {word-wrap: break-word;}\n" +
                "    iframe { margin-top: 0px; margin-bottom: 0px; border: 0px; height: auto; display: none;}\n" +
                "    .content { padding:10px 0px;text-align: justify;}\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +
                "    <div class=\"outerwrap\">\n" +
                "\n" +
                "        <h2>"+pheading+"</h2>\n" +
                "        <p><img src=\"favicons.png\" class=\"img-v\" />"+purl+"</p>\n" +
                "        <p><span class=\"text-right\">"+pdate +"</p>\n" +
                "        <div class=\"clearfix\"></div>\n" +
                "        <img src=\""+pimage+"\" class=\"img-responsive\" />\n" +
                "        \n" +
                "        <div class=\"content\">\n" +
                webviewContent +
                "        </div>\n" +
                "        \n" +
                "        © Harbor Press Ltd. 2017. All rights reserved.<br>\n" +
                "        A Harbor Press Company Ltd. Site\n" +
                "\n" +
                "    </div>\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        webview.loadDataWithBaseURL("",""+final_content,"text/html", "UTF-8", "");
        ImageView print_view=(ImageView)dialog.findViewById(R.id.printview);

        print_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing a WebView needs API 19 or later. On older systems only a toast is
                // shown.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                    // The adapter renders whatever the dialog's WebView currently holds. The job
                    // is named and asks for ISO A5 paper by default.
                    PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter();

                    // Create a print job with name and adapter instance
                    PrintAttributes.Builder builder = new PrintAttributes.Builder();
                    builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
                    PrintJob printJob = printManager.print("Harbor Press Document", printAdapter,builder.build());

                    if (printJob.isCompleted()) {
                        Toast.makeText(getApplicationContext(), "Completed", Toast.LENGTH_LONG).show();

                    } else if (printJob.isFailed()) {

                        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "OS not supporting", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();

    }

    // Relative time for dates less than a day old, otherwise "dd MMM yyyy"
    public String getfinaldate(String sDate) {
        // Parses server times written as "yyyy-MM-dd HH:mm:ss", read as GMT+3, and compares them
        // with the current time.
        final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date d1 = null;


        try {
            d1 = sdf.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = new Date();

        // Elapsed time in milliseconds is split into whole days, then the remaining hours, then
        // the remaining minutes. For example, 2 h 35 min (9,300,000 ms) gives days 0, diffHours 2
        // and diffMinutes 35.
        long diff = currentDate.getTime() - d1.getTime();

        int days = (int) (diff / (1000 * 60 * 60 * 24));
        long diffHoursOnly = diff - (1000 * 60 * 60 * 24 * days);
        int diffHours = (int) (diffHoursOnly / (1000 * 60 * 60));
        long diffMinutesOnly = diffHoursOnly - (1000 * 60 * 60 * diffHours);
        int diffMinutes = (int) ((diffMinutesOnly / (1000 * 60)));

        Log.d("log_tag", "Hours: "
                + diffHours + ", Mins: " + diffMinutes);


        String str_date = "";
        // Under one day, the largest non-zero unit is shown with singular or plural wording:
        // 9,300,000 ms gives "2 hours ago", 90 s gives "1 minute ago", and under a minute gives
        // "just now". Seconds are always dropped.
        if (days == 0) {

            if (diffHours == 0) {
                if (diffMinutes == 0) {
                    str_date = "just now";
                } else {

                    if (diffMinutes == 1) {
                        str_date = diffMinutes + " minute ago";
                    } else {
                        str_date = diffMinutes + " minutes ago";
                    }

                }

            } else {

                if (diffHours == 1) {
                    str_date = diffHours + " hour ago";
                } else {
                    str_date = diffHours + " hours ago";
                }


            }

        } else {
            // For one day or more, the date is shown as, for example, "05 Mar 2017". This
            // formatter has no time zone set, so it uses the device's default zone, not GMT+3.
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");

            str_date = sdf1.format(d1);

        }


        return str_date;
    }

    // Returns the categories sorted by ascending id
    private JSONArray getsortedArray(JSONArray arr) {
        // Copies the objects into a list, sorts them by ascending "id", and rebuilds a new array,
        // leaving the input array untouched.
        JSONArray sorted = new JSONArray();
        try {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < arr.length(); i++) {
                jsonValues.add(arr.getJSONObject(i));
            }

            Collections.sort(jsonValues, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject obj1, JSONObject obj2) {
                    Integer end1 = 0;
                    Integer end2 = 0;
                    try {
                        // The cast expects the ids to be integers. A missing id leaves that side
                        // at 0, so the object sorts first. Any other exception during sorting
                        // reaches the outer catch and returns the still-empty array.
                        end1 = (Integer) obj1.get("id");
                        end2 = (Integer) obj2.get("id");
                    } catch (JSONException e) {
                    }
                    return end1.compareTo(end2);
                }
            });

            for (int i = 0; i < arr.length(); i++) {
                sorted.put(jsonValues.get(i));
            }

            Log.d("CATARRAYSORTED", sorted.toString());
        } catch (Exception e) {

        }


        return sorted;
    }



    /**
     * Inflates the menu and chooses the bookmark icon from the current flag: an outline when the
     * post is not saved, filled when it is. invalidateOptionsMenu calls this again after each
     * change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu2, menu);
        MenuItem bookmark_item = menu.findItem(R.id.action_bookmark);

        if (!bookmarked) {
            bookmark_item.setIcon(getResources().getDrawable(R.drawable.ic_bookmark_border));
        } else {
            bookmark_item.setIcon(getResources().getDrawable(R.drawable.ic_bookmark_black));
        }

        return true;
    }


    /**
     * Only the bookmark item is handled here. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //respond to menu item selection
            case R.id.action_bookmark:
                bookmarkPost();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Toggles the bookmark for postID. Adding stores the whole post object as text under its id;
     * removing deletes that key. Adding requires the post to have loaded, since singleOb supplies
     * the stored value; before that a tap saves nothing.
     */
    private void bookmarkPost() {

        // bookid is the raw postID text, and it is used as the key both when adding and when
        // removing the entry.
        try {

            bookid= postID;
        } catch (Exception e) {

        }

        Log.d("BOOKID", bookid);
        Log.d("BOOKOBJECT", "" + singleOb);
        SharedPreferences prefs = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // "NULL" means nothing is saved yet, so the first bookmark starts a new JSON object.
        String restoredText = prefs.getString("SAVEDPOSTS", "NULL");
        boolean isnull = restoredText.equals("NULL");
        try {

            // If singleOb is still null, the put throws before bookmarked or the snackbar change,
            // and the catch below drops the tap without saving anything.
            if (isnull) {
                JSONObject jObject = new JSONObject();
                jObject.put(bookid, singleOb.toString());
                bookmarked = true;
                showsnackbar("Bookmarked Successfully");


                jsonBookString = jObject.toString();
                editor.putString("SAVEDPOSTS", jsonBookString);
                editor.commit();


            } else {
                // The existing map is parsed and either loses or gains this post's key, depending
                // on the current flag. Removing a key that is absent changes nothing.
                JSONObject jObject = new JSONObject(restoredText);
                if (bookmarked) {
                    jObject.remove(bookid);
                    bookmarked = false;
                    showsnackbar("Undo Bookmarking");



                } else {
                    jObject.put(bookid, singleOb.toString());
                    bookmarked = true;
                    showsnackbar("Bookmarked Successfully");

                }
                // commit writes to the preferences synchronously, so the saved map is updated
                // before the menu is redrawn.
                jsonBookString = jObject.toString();
                editor.putString("SAVEDPOSTS", jsonBookString);
                editor.commit();
            }


        } catch (Exception e) {

        }

        // Redraws the menu so that the icon reflects the new flag.
        invalidateOptionsMenu();

    }


    /**
     * Instead of only going back, this opens the dashboard with CLEAR_TOP, so an existing
     * dashboard instance in the task comes to the front with the activities above it cleared. The
     * custom back animation is then applied and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(getApplicationContext(), Main_DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.backenter, R.anim.backexit);

        finish();


    }



}
