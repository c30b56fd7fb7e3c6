/*
 * Shows one news post, passed in as a JSON string argument, as a detail page. The page has the
 * title, date, categories, author, a header image or embedded video, the HTML body in a WebView,
 * and the post's comments grouped with their direct replies. It also shows two banner ads and
 * share, print and comment actions. newInstance stores the JSON, onCreate reads it back, and
 * onCreateView wires the views and runs getLatestPost, which fills every view. setMenuVisibility
 * runs getLatestPost again only after one load has succeeded. getLatestPost also fills the fields
 * purl, pheading, pdate, pimage, webviewContent and p_id, which the share, print and comment click
 * handlers read later.
 */
package com.calvilio.news.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.calvilio.news.CategoryPost;
import com.calvilio.news.CommentActivity;
import com.calvilio.news.R;
import com.calvilio.news.adapters.DetailCategoryAdapter;
import com.calvilio.news.utilities.Comments;
import com.calvilio.news.utilities.Main_Category;
import com.calvilio.news.utilities.RecyclerItemClickListener;
import com.calvilio.news.utilities.Replies;
import com.calvilio.news.utilities.SwipeNews;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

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
 * Fragment for a single post page. All of its content comes from the JSON string in its arguments,
 * with no network call of its own apart from the ad requests and image loads.
 */
public class SwipeDetailFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /*============================= News POST*/
    private TextView detail_title_text,detail_category_list,detail_time,comment_here,commentcount_txt,author_txt;
    private ImageView detail_image_url;
    WebView detail_web_ontent,detail_image_webview;
    NestedScrollView nestedScroll;
    /**
     * mParam1 holds the raw post JSON from the arguments. getcatstring and getcatid are the
     * primary category name and id that getLatestPost reads and the category link sends to
     * CategoryPost.
     */
    private String mParam1,getcatstring,getcatid,extr;
    private List<SwipeNews> mResources;
    private JSONObject getcat1;
    LinearLayout share_layout,print_layout,author_layout;
    PublisherAdView publisherAdView1;
    RecyclerView catlist_recycler,comments_recycler;
    RelativeLayout cat_rel_ad,cat_rel_ad1;
    /**
     * Values copied out of the post by getLatestPost so the print page and the share action can
     * use them after the load: purl is the post URL, pheading the title, pdate the raw date,
     * webviewContent the unmodified body HTML and pimage the full-size thumbnail URL.
     */
    String purl,header_name,pheading,pdate,webviewContent,pimage;
    private SectionedRecyclerViewAdapter sectionAdapter;
    List<Main_Category> catList;
    DetailCategoryAdapter catadapter;
    SharedPreferences sharedPreferences;
    private String fileName;
    private List<Comments> parent;
    /**
     * Becomes true only at the very end of a getLatestPost run that threw nothing. It decides
     * whether onCreateView loads the post and whether setMenuVisibility reloads it.
     */
    Boolean fetched = false;
    /**
     * p_id is the post id from the JSON "id" field. The comment link passes it to CommentActivity
     * as "ID".
     */
    Integer p_id,revintratio;

    public SwipeDetailFragment() {
        // Required empty public constructor
    }
    /**
     * Builds the fragment with the post JSON stored under ARG_PARAM1. Going through the arguments
     * Bundle rather than a field lets the JSON survive the fragment being recreated by the system.
     */
    public static SwipeDetailFragment newInstance(String param1) {
        SwipeDetailFragment fragment = new SwipeDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        Log.d("MPARAMS",param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null. onCreateView then fails to build a JSONObject,
        // only prints the stack trace and shows an empty page.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            Log.e("PARAMS",mParam1);
        }
    }
    /**
     * Inflates the layout, looks up every view, starts both ad requests and attaches the click
     * handlers. The post is rendered only after catList, catadapter, parent and sectionAdapter
     * exist, because getLatestPost writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_detail, container, false);
        detail_web_ontent = (WebView)view.findViewById(R.id.detail_web_content);
        detail_image_webview = (WebView)view.findViewById(R.id.detail_image_webview);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        nestedScroll = (NestedScrollView)view.findViewById(R.id.nestedscroll);
        detail_title_text = (TextView) view.findViewById(R.id.detail_title);
        detail_category_list = (TextView)view.findViewById(R.id.detail_category_list);
        detail_time = (TextView)view.findViewById(R.id.detail_time);
        commentcount_txt = (TextView)view.findViewById(R.id.commentcount_txt);
        comment_here = (TextView)view.findViewById(R.id.comment_here);
        author_txt = (TextView)view.findViewById(R.id.author_txt);
        detail_image_url = (ImageView)view.findViewById(R.id.detail_image_url);
        share_layout = (LinearLayout)view.findViewById(R.id.share_layout);
        print_layout = (LinearLayout)view.findViewById(R.id.print_layout);
        author_layout = (LinearLayout)view.findViewById(R.id.author_layout);
        cat_rel_ad = (RelativeLayout)view.findViewById(R.id.cat_rel_ad);
        cat_rel_ad1 = (RelativeLayout)view.findViewById(R.id.cat_rel_ad1);

        // Both ad containers start hidden and are shown only from their ad's onAdLoaded, so a
        // failed or empty ad leaves no blank space.
        cat_rel_ad.setVisibility(View.GONE);
        cat_rel_ad1.setVisibility(View.GONE);

        // Private preferences file read by getLatestPost for the "FONTSIZE" setting that scales
        // the title and body text.
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);

        publisherAdView1 = (PublisherAdView)view.findViewById(R.id.publisherAdView1);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherAdView1.loadAd(adRequest);

        PublisherAdView publisherAdView2=(PublisherAdView)view.findViewById(R.id.publisherAdView2);
        PublisherAdRequest adRequest1 = new PublisherAdRequest.Builder().build();
        publisherAdView2.loadAd(adRequest1);

        // Only onAdLoaded changes the UI, by revealing cat_rel_ad. The other callbacks just log.
        publisherAdView1.setAdListener(new AdListener() {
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
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
            }
        });
        // Same pattern as the first ad, but this one reveals cat_rel_ad1.
        publisherAdView2.setAdListener(new AdListener() {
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
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
            }
        });



        // Shares the post URL as plain text through the system chooser. purl is set by
        // getLatestPost, so this depends on a load having reached that point.
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,purl.toString());
                startActivity(sendIntent);
            }
        });
        detail_category_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spanned category = Html.fromHtml(getcatstring);
                // The primary category comes from JSON, where a missing value can arrive as the
                // literal text "null". In that case a toast is shown instead of opening
                // CategoryPost with no real category.
                if(!category.toString().equalsIgnoreCase("null")){
                    Intent postactivity = new Intent(getActivity(),CategoryPost.class);
                    Bundle extras = new Bundle();
                    extras.putString("TITLE",getcatstring);
                    extras.putString("ID",getcatid);
                    postactivity.putExtras(extras);
                    getActivity().startActivity(postactivity);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else {
                    Toast.makeText(getActivity(),"Category not specified",Toast.LENGTH_SHORT).show();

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
        /*============COMMENTDATA*/
        parent = new ArrayList<>();
        // Each top-level comment becomes one section of this adapter. The sections are added in
        // getLatestPost.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        comments_recycler = (RecyclerView)view.findViewById(R.id.comments_recycler);
        // Nested scrolling is turned off on both lists so they scroll with the outer
        // NestedScrollView instead of inside it.
        comments_recycler.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager comments_layout = new LinearLayoutManager(getActivity());
        comments_recycler.setLayoutManager(comments_layout);
        comments_recycler.setItemAnimator(new DefaultItemAnimator());
        comments_recycler.setAdapter(sectionAdapter);
        // catList is shared with DetailCategoryAdapter. getLatestPost clears and refills this same
        // list object, so the adapter needs no new list, only a notify call.
        catList = new ArrayList<>();
        catlist_recycler = (RecyclerView)view.findViewById(R.id.catlist_recycler);
        catadapter = new DetailCategoryAdapter(catList,getActivity());
        RecyclerView.LayoutManager catlist_layout = new LinearLayoutManager(getActivity());
        catlist_recycler.setLayoutManager(catlist_layout);
        catlist_recycler.setItemAnimator(new DefaultItemAnimator());
        catlist_recycler.setAdapter(catadapter);
        catlist_recycler.setNestedScrollingEnabled(false);
        // A tap on a category row opens CategoryPost for that category's title and id. The id is
        // sent as a String, matching what the primary category link sends.
        catlist_recycler.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), catlist_recycler ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Main_Category main_category = catList.get(position);
                        String categorytitle = main_category.getTittle();
                        Integer categoryId = main_category.getId();
                        Log.d("IDTITLE",categorytitle+","+categoryId+",position"+position);
                        Intent postactivity = new Intent(getActivity(),CategoryPost.class);
                        Bundle extras = new Bundle();
                        extras.putString("TITLE",categorytitle);
                        extras.putString("ID",String.valueOf(categoryId));
                        postactivity.putExtras(extras);
                        // FLAG_ACTIVITY_CLEAR_TOP means that if a CategoryPost is already on the
                        // back stack, the activities above it are closed and that instance is
                        // reused instead of another copy being stacked.
                        postactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(postactivity);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        // First render of the post. The fetched check skips it if a load has already succeeded,
        // and a malformed JSON string is only logged.
        try {
            if(fetched == false){
                getLatestPost(new JSONObject(mParam1));
            }

        }catch (JSONException je){
            je.printStackTrace();
        }
        return view;
    }

    /**
     * Builds a dialog holding a WebView with a print-ready HTML page of the post. The dialog's
     * print icon hands that WebView to the system print service.
     */
    private void newprint() {
        final Dialog printDialog = new Dialog(getActivity());
        printDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        printDialog.setContentView(R.layout.webview_dialog);
        printDialog.setCancelable(true);
        final WebView webview = (WebView)printDialog.findViewById(R.id.postwebview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultFontSize(13);
        // Puts the title, URL, raw date, header image and body into one standalone page. Its CSS
        // hides every img and iframe and justifies the body text, so the printout is text only.
        String mybodyhtml = "<!doctype html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>Title</title>\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n    <style>\n    body {font-family: 'Helvetica Neue', Helvetica ; color: #696969; font-size: 14px; }\n    .outerwrap { width: 100%; margin:0px auto; }\n    h2 { font-size: 20px; font-weight: normal; color: #000; border-bottom: 1px #ccc solid; padding-bottom: 10px;}\n    .text-right { text-align: right; float: right;}\n    .img-v {vertical-align:middle;}\n    .clearfix { clear: both;}\n     img { display:none;}\n     a {word-wrap: break-word;}\n    iframe { margin-top: 0px; margin-bottom: 0px; border: 0px; height: auto; display: none;}\n    .content { padding:10px 0px;text-align: justify;}\n    </style>\n</head>\n<body>\n\n    <div class=\"outerwrap\">\n\n        <h2>"+pheading+"</h2>\n        <p><img src=\"favicons.png\" class=\"img-v\" />"+purl+"</p>\n        <p><span class=\"text-right\">"+pdate+"</p>\n        <div class=\"clearfix\"></div>\n        <img src=\""+pimage+"\" class=\"img-responsive\" />\n        \n        <div class=\"content\">\n"+webviewContent+"        </div>\n        \n        © Example News Ltd. 2017. All rights reserved.<br>\n        A Example News Company Ltd. Site\n\n    </div>\n\n</body>\n</html>";
        // An empty base URL means relative resources in the page resolve against nothing.
        webview.loadDataWithBaseURL("",mybodyhtml, "text/html", "UTF-8", "");

        ImageView print_view = (ImageView) printDialog.findViewById(R.id.printview);
        print_view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Printing is done only on KitKat (API 19) or later. Older versions just get a
                // toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PrintManager printManager = (PrintManager)getActivity().getSystemService(Context.PRINT_SERVICE);

                    PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter();

                    String jobName = "Example News Document";

                    PrintAttributes.Builder builder = new PrintAttributes.Builder();
                    // Asks for A5 paper. The page content comes from the WebView's own print
                    // adapter.
                    builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);

                    PrintJob printJob = printManager.print(jobName,printAdapter, builder.build());
                    if(printJob.isCompleted()){
                        Toast.makeText(getActivity(),"Completed",Toast.LENGTH_LONG).show();
                    }
                    else if (printJob.isFailed()){
                        Toast.makeText(getActivity(),"Failed",Toast.LENGTH_LONG).show();

                    }

                }

                else {
                    Toast.makeText(getActivity(),"OS not supporting",Toast.LENGTH_SHORT).show();

                }

            }
        });
        printDialog.show();

    }
    /**
     * Draws a view into a new bitmap of the given size. The parameters come as height then width,
     * but Bitmap.createBitmap takes width first.
     */
    public Bitmap getBitmapFromView(View view, int height, int width) {

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 bitmap takes about 8.3 MB.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // The view's background is painted first, or white if it has none, so transparent areas do
        // not come out transparent in the bitmap.
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null)
            backgroundDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        // The view draws itself at its current size on top of the background. It must already be
        // laid out to produce anything.
        view.draw(canvas);

        return returnedBitmap;
    }
    /**
     * Reads one post object and fills every part of the page in order: text fields, author, header
     * image or video, title size and date, categories, body HTML, then comments. Everything sits
     * in one try block, so a missing required key stops all the steps after it, only logs the
     * error, and leaves fetched false.
     */
    private void getLatestPost(JSONObject postobj){
        String content,title,postdate,posturl,authorname;
        try{
            Log.d("LOADING", "LOADING"+postobj.toString());
            // The raw content is saved to webviewContent before any style rewriting, so the print
            // page gets the body exactly as it came.
            content = postobj.getString("content");
            webviewContent = content;
            title = postobj.getString("title");
            pheading = title;
            postdate = postobj.getString("date");
            pdate = postdate;
            // The excerpt and string id are read without being kept, but getString still throws if
            // either key is missing, which stops the load.
            postobj.getString("excerpt");
            posturl = postobj.getString("url");
            postobj.getString("id");
            p_id = postobj.getInt("id");
            Log.d("LOADINGppppp", p_id+"");

            // purl is set here, before the optional author and image steps, so the share and
            // comment actions have it even if a later step fails.
            purl = posturl;
            try{

                // A missing author key, or an author object with no "name", hides the whole author
                // row. The inner catch keeps that from stopping the rest of the load.
                if(postobj.has("author") ){
                    JSONObject obj = postobj.getJSONObject("author");
                    authorname = obj.getString("name");
                    author_txt.setText(authorname);

                } else {
                    author_layout.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                author_layout.setVisibility(View.GONE);

            }

                // Picks the header. When post_format is present and true, the post is treated as a
                // video post, using the WebView. Otherwise, or when the key is absent, it is an
                // image post using the ImageView with the full-size thumbnail.
                if (postobj.has("post_format")) {
                    // getBoolean accepts true or false values and the strings "true" or "false".
                    // Any other value throws and stops the whole load.
                    Boolean formatBoolean = postobj.getBoolean("post_format");
                    if (formatBoolean) {
                        detail_image_url.setVisibility(View.GONE);
                        detail_image_webview.setVisibility(View.VISIBLE);

                        // If a video post has no video_source, nothing is loaded. The WebView is
                        // left visible and empty while the image stays hidden.
                        if (postobj.has("video_source") && (postobj.getString("video_source") != null)) {
                            String video = postobj.getString("video_source");
                            detail_image_webview.getSettings().setJavaScriptEnabled(true);
                            detail_image_webview.getSettings().getJavaScriptEnabled();
                            // An embed snippet already containing an iframe is stretched to fill
                            // the WebView.
                            if (video.contains("<iframe")) {
                                video = video.replace("<iframe", "<iframe style='width:100%;height:100%;'");
                            } else {
                                String ytlink = video;
                                // Treats the source as a YouTube link and captures the
                                // 11-character video id in group 1, from either the short youtu.be
                                // form or a youtube.com URL. matches() requires the whole string
                                // to be the link, so surrounding text makes it fail.
                                String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
                                Pattern compiledPattern = Pattern.compile(pattern ,Pattern.CASE_INSENSITIVE );
                                Matcher matcher = compiledPattern.matcher(ytlink);
                                // For example, a link ending in watch?v= followed by an
                                // 11-character id yields that id, and the source is replaced by an
                                // iframe pointing at the YouTube embed URL for it.
                                if (matcher.matches()) {
                                    String videoId = matcher.group(1); // Media ID
                                    Log.e("VIDEOID",videoId);
                                    video = "<iframe style='width:100%;height:100%;' frameborder=\"0\" src = \"https://www.youtube.com/embed/" + videoId + "\" ><iframe>";

                                } else {
                                    // A source that is neither an iframe nor a recognised link
                                    // falls back to the thumbnail image and shows the ImageView in
                                    // place of the WebView. The unchanged source text is still
                                    // loaded into the now hidden WebView below.
                                    Log.e("DOESNTMATCH","doesnt");
                                    detail_image_url.setVisibility(View.VISIBLE);
                                    detail_image_webview.setVisibility(View.GONE);
                                    // The thumbnail is used only when thumbnail_images is a JSON
                                    // object. An array or a string in that key skips the image and
                                    // leaves the ImageView blank.
                                    if (postobj.has("thumbnail_images") && ( postobj.get("thumbnail_images") instanceof JSONObject)) {
                                        try {
                                            JSONObject postthumb = postobj.getJSONObject("thumbnail_images");
                                            JSONObject full = postthumb.getJSONObject("full");
                                            final String img = full.getString("url");
                                            pimage = img;
                                            // The width and height must both be present. If either
                                            // is missing, getInt throws before Glide starts, and
                                            // the catch only logs it.
                                            final Integer iwidth = full.getInt("width");
                                            final Integer iheight = full.getInt("height");

                                            // Loads the full-size image with the original
                                            // resolution (SIZE_ORIGINAL), caches both source and
                                            // result on disk, shows header_image until it arrives,
                                            // then cross-fades over one second.
                                            Glide.with(getActivity())
                                                    .load(img)
                                                    .listener(new RequestListener<String, GlideDrawable>() {
                                                        // Returning false from both callbacks lets Glide
                                                        // handle the result itself, putting the image or the
                                                        // error into the view.
                                                        @Override
                                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                            return false;
                                                        }
                                                    })


                                                    .centerCrop()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .placeholder(R.drawable.header_image)
                                                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                                                    .crossFade(1000)
                                                    .into(detail_image_url);
                                            // Runs once after the next layout pass. The listener
                                            // removes itself first so later layouts do not fire it
                                            // again, then pins the view's height to the height it
                                            // was just measured at.
                                            detail_image_url.getViewTreeObserver().addOnGlobalLayoutListener(
                                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                                        @Override
                                                        public void onGlobalLayout() {
                                                            // Before Jelly Bean (API 16) only the older
                                                            // removeGlobalOnLayoutListener name exists.
                                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                                detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                            } else {
                                                                detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                            }
                                            /* CALCULATE WIDTH */
                                                            int width = detail_image_url.getMeasuredWidth();
                                                            int height = detail_image_url.getMeasuredHeight();

                                                            Log.d("WIDTH&SETHEIGHT", width + "," + height);

                                                            // Writing the measured height into the layout params
                                                            // fixes the height, so later image changes do not
                                                            // resize the view.
                                                            detail_image_url.getLayoutParams().height = height;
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
                            // Wraps the iframe, or the source text, in a page with zero body
                            // margin so the video fills the WebView edge to edge.
                            String vid = "<html><head></head><body style=\"margin: 0; padding: 0\">" + video + "</body></html>";
                            detail_image_webview.loadDataWithBaseURL("", vid, "text/html", "UTF-8", "");
                        }
                    }
                    else{
                        // Image post: the same thumbnail handling as the fallback above, with the
                        // ImageView shown and the WebView hidden.
                        detail_image_url.setVisibility(View.VISIBLE);
                        detail_image_webview.setVisibility(View.GONE);
                        if (postobj.has("thumbnail_images") && ( postobj.get("thumbnail_images") instanceof JSONObject)) {
                            try {
                                JSONObject postthumb = postobj.getJSONObject("thumbnail_images");
                                JSONObject full = postthumb.getJSONObject("full");
                                final String img = full.getString("url");
                                pimage = img;
                                final Integer iwidth = full.getInt("width");
                                final Integer iheight = full.getInt("height");

                                Glide.with(getActivity())
                                        .load(img)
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


                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.header_image)
                                        .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                                        .crossFade(1000)
                                        .into(detail_image_url);
                                detail_image_url.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                                                    detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                }else{
                                                    detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            /* CALCULATE WIDTH */
                                                int width = detail_image_url.getMeasuredWidth();
                                                int height = detail_image_url.getMeasuredHeight();

                                                Log.d("WIDTH&SETHEIGHT",width+","+height);

                                                detail_image_url.getLayoutParams().height = height;
                                                detail_image_url.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                detail_image_url.requestLayout();
                                            }
                                        }); }catch(Exception e){
                                Log.d("post_thumb",""+e.toString());
                            }
                        }
                    }
                } else {
                    // No post_format key at all: handled the same way as an image post.
                    detail_image_url.setVisibility(View.VISIBLE);
                    detail_image_webview.setVisibility(View.GONE);
                    if (postobj.has("thumbnail_images") && ( postobj.get("thumbnail_images") instanceof JSONObject)) {
                        try {
                            JSONObject postthumb = postobj.getJSONObject("thumbnail_images");
                            JSONObject full = postthumb.getJSONObject("full");
                            final String img = full.getString("url");
                            pimage = img;
                            final Integer iwidth = full.getInt("width");
                            final Integer iheight = full.getInt("height");

                            Glide.with(getActivity())
                                    .load(img)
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


                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.header_image)
                                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                                    .crossFade(1000)
                                    .into(detail_image_url);
                            detail_image_url.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                                                detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            }else{
                                                detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            /* CALCULATE WIDTH */
                                            int width = detail_image_url.getMeasuredWidth();
                                            int height = detail_image_url.getMeasuredHeight();

                                            Log.d("WIDTH&SETHEIGHT",width+","+height);

                                            detail_image_url.getLayoutParams().height = height;
                                            detail_image_url.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            detail_image_url.requestLayout();
                                        }
                                    }); }catch(Exception e){
                            Log.d("post_thumb",""+e.toString());
                        }
                    }
                }


            // The stored font size is kept as a string, with "14" as the default. A value that is
            // not a number makes parseInt throw and stops the rest of the load.
            String fixedSize = sharedPreferences.getString("FONTSIZE","14");
            Log.d("FONTSIZESHARED",fixedSize);
            Integer fontsint = Integer.parseInt(fixedSize);
            Integer font_plus_two = fontsint+2;
            // The title is two units larger than the body. With the default 14 the title is 16sp,
            // and the WebView default font size below is 14.
            float title_size = Integer.valueOf(font_plus_two);

            /*SET TITLE*/
            Spanned name_title = Html.fromHtml(title);

            // The title may contain HTML entities or tags, so it is converted with fromHtml
            // instead of set as plain text.
            detail_title_text.setText(name_title);
            detail_title_text.setTextSize(title_size);

            // Shows a relative time ("5 minutes ago") for posts from the last day and a calendar
            // date for older ones, as getfinaldate decides.
            detail_time.setText(getfinaldate(postdate));
            Log.d("Success","Success");
            // Cleared before refilling, so running the load again from setMenuVisibility does not
            // duplicate the category rows.
            catList.clear();
            JSONArray category = postobj.getJSONArray("categories");
            if (category.length() != 0) {
                getsortedArray(category).getJSONObject(category.length()-1);
            }
            // primary_category and primary_categoryid are both required. A missing key or a
            // non-numeric id throws and stops the load before the body and comments are rendered.
            getcatstring = postobj.getString("primary_category");
            getcatid = String.valueOf(postobj.getInt("primary_categoryid"));
            Log.d("response_categories",":"+category.toString());
            final StringBuilder tags_sb = new StringBuilder();
            // Each category becomes one row. The &amp; entity is turned back into & so titles read
            // naturally in the list.
            if(category.length()!=0){
                for(int catlist = 0; catlist < category.length();catlist++) {
                    Main_Category main_category = new Main_Category();
                    JSONObject titledata = category.getJSONObject(catlist);
                    String tagtitle = titledata.getString("title");
                    Integer tagid = titledata.getInt("id");
                    Log.d("ApiTITLEID",tagtitle+","+tagid);
                    String amp_fixed = tagtitle.replace("&amp;","&");
                    main_category.setId(tagid);
                    main_category.setTittle(amp_fixed);
                    catList.add(main_category);
                    // The adapter is told on every iteration, so it redraws once per added
                    // category rather than once at the end.
                    catadapter.notifyDataSetChanged();
                    // Builds a comma-separated list of the titles, for example "Sports,World". No
                    // comma follows the last one because of the index check below.
                    tags_sb.append("").append(amp_fixed);

                    if (catlist != category.length() - 1) {
                        tags_sb.append(",");
                    }
                }
            }

            // A primary category whose text reads "null" in any case is shown as "--", matching
            // the toast shown when it is tapped.
            Spanned catname = Html.fromHtml(getcatstring);
            if(catname.toString().equalsIgnoreCase("null")){
                detail_category_list.setText("--");
            }
            else{
                detail_category_list.setText(catname);
            }

            Log.d("Success","Success");
            Log.d("Success","Success");

            detail_web_ontent.getSettings().setJavaScriptEnabled(true);
            WebSettings settings = detail_web_ontent.getSettings();
            // The body font follows the stored preference directly, with no +2 like the title.
            settings.setDefaultFontSize(fontsint);
            // SINGLE_COLUMN makes the WebView reflow content to the screen width.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Every iframe in the body is forced to full width and a fixed 280px height, and every
            // div to full width, so embedded media and blocks fit the narrow WebView.
            if (content.contains("<iframe")) {
                content = content.replace("<iframe", "<iframe style='width:100%;height:280px;'");
            }
            if (content.contains("<div")) {
                content = content.replace("<div", "<div style='width:100%;height:auto;'");
            }
            if (content.contains("<a")) {
                content = content.replace("<a", "<a style = 'word-wrap: break-word;'");
            }
            String finalcontent;
            try {
                // The review box is added only when both review_rating and summary_text are
                // present and neither is the text "null". If either is missing, getString throws
                // and the catch falls back to the plain body.
                if((postobj.getString("review_rating").equals("null")) || ((postobj.getString("summary_text").equals("null")))){
                    finalcontent = "<html><head> <style>figure{max-width: 100% !important; width:auto !important; height: auto;}  img{max-width: 100%; width:auto; height: auto;}  .wp-caption-text { font-weight: bold;  font-style: italic; }</style> </head>"+content+"</html>";
                }
                else{
                    // Appends a "Summary" heading with the summary text, then a navy square
                    // holding the rating next to a SCORE label.
                    content += "<div><h4 style='margin-top: 0;margin-bottom:5px;padding-bottom: 8px;border-bottom: 1px solid #dadada;font: 400 18px/24px;color: #222 !important;'>Summary</h4><p style='line-height: 24px;margin-top: 0;margin-bottom: 15px;font-style: normal; color: #000;font-size: 14px;'>"+postobj.getString("summary_text")+"</p></div><div style='display:block!important; width:100%!important;'><a href='#'> <div style='   display: inline-block!important;color: white;font-size: 13px;height: 30px !important; text-align: center;vertical-align: 50%;width: 30px !important; background-color: navy;'><span style='line-height: 28px;vertical-align: middle;'>"+postobj.getString("review_rating")+"</span></div></a><div style='display: inline-block!important;vertical-align: 30%!important;width:auto!important;padding-left:5px;' ><div><a href='#' style=' color: #136CB2;font-size: 13px;font-weight:800;text-decoration: none;'>SCORE</a></div></div></div>";
                    finalcontent = "<html><head> <style>figure{max-width: 100% !important; width:auto !important; height: auto;}  img{max-width: 100%; width:auto; height: auto;}  .wp-caption-text { font-weight: bold;  font-style: italic; }</style> </head>"+ content +"</html>";
                }
            }catch (Exception e){
                finalcontent = "<html><head> <style>figure{max-width: 100% !important; width:auto !important; height: auto;}  img{max-width: 100%; width:auto; height: auto;}  .wp-caption-text { font-weight: bold;  font-style: italic; }</style> </head>"+content+"</html>";
            }
            Log.d("NewDetail Content",finalcontent);
            // Every variant wraps the body in CSS that caps images and figures at the screen width
            // and styles WordPress caption text in bold italics.
            detail_web_ontent.loadDataWithBaseURL("", finalcontent, "text/html", "UTF-8", "");
            Log.d("Success","Success");

            // Sections are removed before rebuilding so a repeat load does not add a second copy
            // of every comment.
            sectionAdapter.removeAllSections();
            sectionAdapter.notifyDataSetChanged();
            parent.clear();
            JSONArray comments = postobj.getJSONArray("comments");
            Log.d("response_comments",":"+comments.toString());
            // First pass: only comments whose parent is 0 are top-level. Replies are collected
            // later per top-level comment.
            for(int comment = 0; comment < comments.length();comment++) {
                JSONObject comment_obj = comments.getJSONObject(comment);
                Integer parent_id = comment_obj.getInt("parent");
                if(parent_id == 0){
                    Comments top_comment = new Comments();
                    top_comment.setId(comment_obj.getInt("id"));
                    top_comment.setName(comment_obj.getString("name"));
                    top_comment.setContent(comment_obj.getString("content"));
                    top_comment.setDate(comment_obj.getString("date"));
                    parent.add(top_comment);
                }
            }
            Log.d("MAINLENGTHCOMMENT",""+parent.size());
            // The count covers top-level comments only. For example, 1 gives "1 Comment" with
            // "View Comment", 0 gives "0 Comments" with "Add a Comment", and 3 gives "3 Comments"
            // with "View Comments".
            if(parent.size() == 1){
                commentcount_txt.setText(String.valueOf(parent.size())+" Comment");
                comment_here.setText("View Comment");
            }
            else if(parent.size() == 0){
                commentcount_txt.setText(String.valueOf(parent.size())+" Comments");
                comment_here.setText("Add a Comment");
            }
            else{
                commentcount_txt.setText(String.valueOf(parent.size())+" Comments");
                comment_here.setText("View Comments");
            }
            // Opens CommentActivity with the post URL and the numeric post id. It reads p_id and
            // purl when tapped, so the values from the latest load are the ones sent.
            comment_here.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent commentactivity = new Intent(getActivity(),CommentActivity.class);
                    Log.d("puidloading",String.valueOf(p_id));
                    Bundle extras = new Bundle();
                    extras.putString("URL",purl);
                    extras.putInt("ID",p_id);
                    commentactivity.putExtras(extras);
                    startActivity(commentactivity);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

            // Builds one section per top-level comment. Its header is a copy of the comment with
            // the date turned into display text by getfinaldate.
            for(int parents = 0; parents < parent.size(); parents++) {
                Comments parentcomment = parent.get(parents);
                Comments header_comment = new Comments();
                header_comment.setId(parentcomment.getId());
                header_comment.setDate(getfinaldate(parentcomment.getDate()));
                header_comment.setContent(parentcomment.getContent());
                header_comment.setName(parentcomment.getName());
                Log.d("SINGLEMAIN",""+parentcomment.getId());

                // Rescans the whole comments array for each top-level comment, so the work grows
                // with top-level count times total count. Only direct replies match, and a reply
                // to a reply is never attached to any section.
                JSONArray sub_comments = postobj.getJSONArray("comments");
                List<Replies> replies = new ArrayList<>();
                for (int reply = 0; reply<sub_comments.length();reply++)
                {
                    JSONObject sub_obj = sub_comments.getJSONObject(reply);
                    Log.d("checkObjectID",""+sub_obj.getInt("parent"));

                    if(parentcomment.getId() == sub_obj.getInt("parent")){
                        Replies sub_reply = new Replies();
                        sub_reply.setId(sub_obj.getInt("id"));
                        sub_reply.setName(sub_obj.getString("name"));
                        sub_reply.setContent(sub_obj.getString("content"));
                        sub_reply.setDate(getfinaldate(sub_obj.getString("date")));
                        sub_reply.setParentID(sub_obj.getInt("parent"));

                        replies.add(sub_reply);
                    }


                }

                // The header comment and its reply list are handed to a new section, which keeps
                // them for as long as the adapter holds it.
                sectionAdapter.addSection(new ExpandableContactsSection(header_comment, replies));
                sectionAdapter.notifyDataSetChanged();
            }


            Log.d("Success","Success");

            // Reached only if nothing above threw, so fetched also means the views hold a complete
            // render.
            fetched = true;
        }
        catch (Exception e){
            Log.d("EXCEPTION",e.toString());
        }
    }

    /**
     * When the fragment becomes the visible page, the post is rendered again from mParam1, but
     * only after a first load succeeded. Before that the views may not exist yet, so the fetched
     * check keeps getLatestPost from touching them.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try {
                if(fetched==true) {
                    getLatestPost(new JSONObject(mParam1));
                }

            }catch (JSONException je){
                je.printStackTrace();
            }
        }


    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp, read as GMT+3, into display text by splitting the
     * elapsed time into whole days, hours and minutes. Any non-zero day count gives a date such as
     * "05 Mar 2017". Otherwise it gives hours, then minutes, then "just now".
     */
    public String getfinaldate(String posteddate){
        String finaldate = null;
        SimpleDateFormat postsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Post dates are given in GMT+3
        postsdf.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date postdate = null;
        try {
            postdate = postsdf.parse(posteddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date c = new Date();

        long diffInMs = c.getTime()-postdate.getTime();
        // 86,400,000 ms is one day, and the int cast drops the fraction. For example, 7,500,000 ms
        // elapsed gives 0 days, then 2 hours with 300,000 ms left, then 5 minutes, so the result
        // is "2 hours ago".
        int diffInDays = (int) (diffInMs/(1000*60*60*24));
        long remDays = diffInMs - (diffInDays*(1000*60*60*24));

        int diffInHr = (int) (remDays/(1000*60*60));
        long remHrs = remDays - (diffInHr*(1000*60*60));

        int diffInMin = (int) (remHrs/(1000*60));
        Log.d("log_tag","Hours: " + diffInHr
                + ", Mins: " + diffInMin);

        // A post from yesterday that is under 24 hours old still has 0 whole days and shows as
        // hours ago. Only 24 or more elapsed hours switch to a date.
        if (!(diffInDays==0)) {
            // The new formatter has no time zone set, so the date is shown in the device's default
            // zone and locale, not GMT+3.
            postsdf = new SimpleDateFormat("dd MMM yyyy");
            finaldate = postsdf.format(postdate);

        }else{
            if(!(diffInHr==0)){
                if(diffInHr==1)
                    finaldate = diffInHr+" hour ago";
                else
                    finaldate = diffInHr+" hours ago";
            }
            else{
                // Under one minute since posting shows "just now". One minute is singular, two or
                // more plural.
                if(diffInMin==0){
                    finaldate = "just now";
                }
                else {
                    if (diffInMin == 1)
                        finaldate = diffInMin + " minute ago";
                    else
                        finaldate = diffInMin + " minutes ago";
                }
            }
        }

        return finaldate;
    }

    /**
     * Returns a copy of the array ordered by ascending "id". For example, ids 5, 2, 9 come out as
     * 2, 5, 9.
     */
    private JSONArray getsortedArray(JSONArray jdata) {
        JSONArray sortedJsonArray = new JSONArray();
        try {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jdata.length(); i++) {
                jsonValues.add(jdata.getJSONObject(i));
            }
            // The list sort is stable, so objects with equal ids keep their input order.
            Collections.sort( jsonValues, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "id";
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // Each id starts at 0, so if get throws JSONException for a missing id, that
                    // object sorts as if its id were 0.
                    Integer valA = 0;
                    Integer valB = 0;
                    try {
                        // The cast needs each id to be held as an Integer. Any other type throws
                        // ClassCastException out of compare, and the outer catch then returns the
                        // still empty result array.
                        valA = (Integer) a.get(KEY_NAME);
                        valB = (Integer) b.get(KEY_NAME);
                    }
                    catch (JSONException e) {
                    }
                    return valA.compareTo(valB);
                }
            });
            // The sorted objects are copied into the result only after sorting finishes, so a
            // failure during the sort leaves nothing half-copied.
            for (int i = 0; i < jdata.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            Log.d("CATARRAYSORTED",sortedJsonArray.toString());
        }catch (Exception ex){
        }
        return sortedJsonArray;
    }
    /**
     * One section of the comments list: a header row for a top-level comment and one item row per
     * direct reply. The item and header layouts come from SectionParameters.
     */
    private class ExpandableContactsSection extends StatelessSection {

        /**
         * Starts true, so the section shows all of its replies.
         */
        boolean expanded = true;
        List<Replies> list;
        Comments comments;
        int position;

        /**
         * Stores the header comment and its reply list. The section draws from these references,
         * not from its own copies.
         */
        ExpandableContactsSection(Comments data, List<Replies> list) {
            super(new SectionParameters.Builder(R.layout.comment_item)
                    .headerResourceId(R.layout.comment_header)
                    .build());
            this.list = list;
            comments = data;
            position = position;
        }

        /**
         * The library asks for this count to size the section. While expanded it equals the number
         * of replies, and zero hides them all.
         */
        @Override
        public int getContentItemsTotal() {
            return expanded ? list.size() : 0; // number of items of this section
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // return a custom instance of ViewHolder for the items of this section
            return new ItemViewHolder(view);
        }

        /**
         * The position here counts from the section's first item, not the whole list, so it
         * indexes straight into the reply list.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            Replies reply = list.get(position);

            //Showing data on the views
            itemHolder.rname_txt.setText(reply.getName());
            itemHolder.rtime_txt.setText(reply.getDate());

            // The two-argument fromHtml exists only from Nougat (API 24). Older versions use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                itemHolder.reply_txt.setText(Html.fromHtml(reply.getContent(),Html.FROM_HTML_MODE_COMPACT));
            } else {
                itemHolder.reply_txt.setText(Html.fromHtml(reply.getContent()));
            }


        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Fills the header from the top-level comment, whose date was already turned into display
         * text when the section was built.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.cname_txt.setText(comments.getName());
            headerHolder.ctime_txt.setText(comments.getDate());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                headerHolder.comment_txt.setText(Html.fromHtml(comments.getContent(),Html.FROM_HTML_MODE_COMPACT));
            } else {
                headerHolder.comment_txt.setText(Html.fromHtml(comments.getContent()));
            }

            // The reply area in the header is hidden when the comment has no replies.
            if(list.size()==0){
                headerHolder.reply_lay.setVisibility(View.GONE);
            }
            else{
                headerHolder.reply_lay.setVisibility(View.VISIBLE);
            }
            // Tapping the header asks the adapter to redraw all rows.
            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sectionAdapter.notifyDataSetChanged();
                }
            });

        }

        /**
         * Holds the three text views of one reply row, looked up once when the holder is created.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;

            private final TextView rname_txt,rtime_txt,reply_txt;

            ItemViewHolder(View view) {
                super(view);
                rootView = view;
                rname_txt = (TextView) view.findViewById(R.id.rname_txt);
                rtime_txt = (TextView) view.findViewById(R.id.rtime_txt);
                reply_txt = (TextView) view.findViewById(R.id.reply_txt);
            }
        }

        /**
         * Holds the header's name, time and text views plus the reply area that
         * onBindHeaderViewHolder shows or hides.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;

            private final TextView cname_txt,ctime_txt,comment_txt;
            private final RelativeLayout reply_lay;

            HeaderViewHolder(View view) {
                super(view);
                rootView = view;
                cname_txt = (TextView) view.findViewById(R.id.cname_txt);
                ctime_txt = (TextView) view.findViewById(R.id.ctime_txt);
                comment_txt = (TextView)view.findViewById(R.id.comment_txt);
                reply_lay = (RelativeLayout) view.findViewById(R.id.reply_lay);
            }
        }
    }


}
