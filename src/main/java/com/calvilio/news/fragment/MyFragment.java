/*
 * Shows one news category as a tab: a banner for the first post of a JSON feed above a scrolling
 * list of the other posts, fetched by category id. Loading starts in setMenuVisibility when the
 * tab is first shown. It either parses a copy of the feed kept in shared preferences or calls
 * getLatestPost, which fetches the feed with Volley and stores each reply whose status is "ok"
 * under the category id. parseResponse and the network callback build banner views and Posts rows
 * for PostAdapter in much the same way, using getfinaldate for relative times and getsortedArray
 * to order categories by id. The fields postArray, fetched and the banner category values are
 * shared by these paths and by the click handlers that open the detail and category screens.
 */
package com.calvilio.news.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
import android.view.ViewTreeObserver;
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

public class MyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Category id taken from the arguments; it is both the id query value of the feed request and
     * the shared-preferences key under which the raw reply is stored.
     */
    String ID;
    private String mParam1;
    private String mParam2;
    TextView banheader_txt, bancategory_txt, bantime_txt, bgtext;
    ImageView banner_img;
    View v;
    RecyclerView post_recycler;
    /**
     * Set only after a full parse with status "ok", and never reset here, so once true, showing
     * the tab again does not reload; only swipe refresh does.
     */
    Boolean fetched = false;
    private PostAdapter mAdapter;
    /**
     * The same list instance is handed to PostAdapter, so it is cleared and refilled in place and
     * the adapter sees the change on notifyDataSetChanged.
     */
    private List<Posts> postList = new ArrayList<>();
    private SwipeRefreshLayout _refresh;
    /**
     * Banner category title and id; the category click listener reads them when tapped, so they
     * reflect the most recent parse from either path.
     */
    String singlegetcat1;
    Integer singlegetcatId;
    SharedPreferences sharedPreferences;
    RelativeLayout banner_layout;
    String layoutType;
    /**
     * The posts array of the last feed with status "ok"; it stays null until then, which the
     * banner click handler uses to tell whether anything has loaded.
     */
    JSONArray postArray;
    String tabname;
    String banner_id;
    /**
     * Created on the first getLatestPost call and reused for later refreshes; onDestroy stops it.
     */
    RequestQueue queue;

    /**
     * Packs the category id under "CATID" and the tab title under "TAB" in the argument bundle,
     * which the framework keeps when it recreates the fragment, so onCreate can read them back.
     */
    public static MyFragment newInstance(String catId, String tab) {
        Log.d("PASSEDID", catId);
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString("CATID", catId);
        args.putString("TAB", tab);
        fragment.setArguments(args);
        return fragment;
    }

    public MyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Log.d("PASSEDID", getArguments().getString("CATID"));
            // When no arguments were set, ID and tabname stay null.
            ID = getArguments().getString("CATID");
            tabname = getArguments().getString("TAB");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_latestposts, container, false);
        // The layout setting is read once per view creation, so a change takes effect the next
        // time this view is built; a missing value counts as not compact.
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        layoutType = sharedPreferences.getString("LAYOUT", "");
        banner_img = (ImageView) v.findViewById(R.id.banner_img);
        banheader_txt = (TextView) v.findViewById(R.id.banheader_txt);
        bantime_txt = (TextView) v.findViewById(R.id.bantime_txt);
        bancategory_txt = (TextView) v.findViewById(R.id.bancategory_txt);
        banner_layout = (RelativeLayout) v.findViewById(R.id.banner_layout);
        bgtext = (TextView) v.findViewById(R.id.bgtext);
        // Stays hidden until a parse finds an empty posts array.
        bgtext.setVisibility(View.GONE);
        // Compact layout has no banner; its first post becomes the first list row instead.
        if (layoutType.equals("COMPACT")) {
            banner_layout.setVisibility(View.GONE);
        }
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postArray is null until a feed with status "ok" has been parsed, so a tap before
                // then only shows a toast.
                if (postArray != null) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    // The detail screen receives the whole post list through preferences under
                    // "ARRAY" rather than in the intent; commit writes synchronously, so the value
                    // is stored before the activity starts.
                    editor.putString("ARRAY", postArray.toString());
                    editor.commit();

                    Intent i = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The banner shows element 0 of the stored array, so the detail screen opens
                    // at position 0.
                    bundle.putString("POSITION", String.valueOf(0));
                    bundle.putString("TOOLBARNAME", tabname);
                    i.putExtras(bundle);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else
                {
                    Toast.makeText(getActivity(),"Please reload the page",Toast.LENGTH_SHORT).show();
                }

            }
        });
        post_recycler = (RecyclerView) v.findViewById(R.id.post_recycler);

        // tabname is also passed to the adapter along with the shared postList.
        mAdapter = new PostAdapter(postList, getActivity(), tabname);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        post_recycler.setLayoutManager(mLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);
        post_recycler.setNestedScrollingEnabled(false);
        _refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        // A pull-to-refresh gesture calls onRefresh on this fragment.
        _refresh.setOnRefreshListener(this);
        // A tab marked visible before it was attached loads now.
        if (isMenuVisible()) {
            setMenuVisibility(true);
        }

        return v;
    }

    /**
     * Used as a visibility hook: when the tab becomes visible and nothing has loaded yet, it
     * loads. fetched turns true only after a successful parse, so a failed load retries the next
     * time the tab is shown. Before the tab is attached it waits for onCreateView.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Needs all three: tab visible, nothing loaded yet, and the fragment attached so
        // getActivity can reach preferences and views.
        if (visible && !fetched && getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
            // A missing "BACKGROUND" value defaults to "NORMAL", which always goes to the network;
            // any other value first tries the stored reply for this category.
            String background = sharedPreferences.getString("BACKGROUND", "NORMAL");
            if (!background.equals("NORMAL")) {
                // "NOVAL" is the default returned when no reply has been stored under this id,
                // which sends the load to the network.
                String Cached_Response = sharedPreferences.getString(ID, "NOVAL");
                if (Cached_Response.equals("NOVAL")) {
                    getLatestPost();
                } else {
                    parseResponse(Cached_Response);
                }
            } else {
                getLatestPost();
            }
        }

    }


    /**
     * Fills the banner and list from a feed string without any request. Unlike the network path,
     * it shows the banner category straight from the post's primary_category and
     * primary_categoryid fields, with no "null" check, and sets no category click listener.
     */
    private void parseResponse(String response) {
        // Clearing first makes a reparse replace the rows instead of appending; if parsing then
        // fails, only rows added before the failure remain.
        if(postList.size()!=0)
        {
            postList.clear();
        }
        try {
            JSONObject jObj = new JSONObject(response);
            String status = jObj.getString("status");
            // Only a status of "ok" fills anything; otherwise just the cleared list is shown.
            if (status.equals("ok")) {
                postArray = jObj.getJSONArray("posts");


                // An empty posts array shows the background text; otherwise it is hidden again
                // after an earlier empty result.
                if (postArray.length() == 0) {
                    bgtext.setVisibility(View.VISIBLE);
                } else {
                    bgtext.setVisibility(View.GONE);
                }
                // Element 0 always feeds the banner views, even in compact layout, where the
                // banner is hidden.
                JSONObject bannerPost = postArray.getJSONObject(0);
                Integer bannerId = bannerPost.getInt("id");
                String bannertitle = bannerPost.getString("title");
                String bannertime = bannerPost.getString("date");
                bantime_txt.setText(getfinaldate(bannertime));
                banner_id= String.valueOf(bannerId);
                // The image is loaded only when thumbnail_images is a JSON object; otherwise the
                // banner keeps whatever image it already shows.
                if (bannerPost.has("thumbnail_images")) {
                    if ((bannerPost.get("thumbnail_images") instanceof JSONObject)) {
                        try {
                            JSONObject imgObject = bannerPost.getJSONObject("thumbnail_images");
                            JSONObject imgSize = imgObject.getJSONObject("full");
                            String bannerstring = imgSize.getString("url");
                            // Loads the "full" size URL, showing header_image until it arrives,
                            // caching every form on disk and fading in over 1000 ms.
                            Glide.with(getActivity())
                                    .load(bannerstring)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        // Returning false from both callbacks lets Glide carry on
                                        // with its default handling of errors and loaded images.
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
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .crossFade(1000)
                                    .into(banner_img);
                            // Runs once after the next layout pass, because the listener removes
                            // itself on its first call.
                            banner_img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Before Jelly Bean only removeGlobalOnLayoutListener exists;
                                    // the newer name is used from Jelly Bean on.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        banner_img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        banner_img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    int width = banner_img.getMeasuredWidth();
                                    int height = banner_img.getMeasuredHeight();
                                    Log.d("WIDTH&SETHEIGHT", "" + width + "," + height);
                                    // Writes the measured size back as fixed layout params so the
                                    // view keeps its laid-out size when the original-size image
                                    // replaces the placeholder.
                                    banner_img.getLayoutParams().height = height;
                                    banner_img.getLayoutParams().width = width;
                                    banner_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    banner_img.requestLayout();
                                }
                            });

                        } catch (Exception e) {
                            Log.d("post_thumb_myfragment", "" + e.toString());
                        }
                    }
                }
                JSONArray catArray = bannerPost.getJSONArray("categories");
                // The categories are sorted by ascending id and the last one is taken, which has
                // the highest id; for ids 7, 3 and 12 it is the category with id 12.
                JSONArray sortedCatArray = getsortedArray(catArray);
                JSONObject currCatObj = sortedCatArray.getJSONObject(catArray.length() - 1);
                // On this path, the banner category comes from the post's primary fields, not from
                // the sorted category.
                singlegetcat1 = bannerPost.getString("primary_category");
                singlegetcatId = bannerPost.getInt("primary_categoryid");
                // Builds the comma-joined category titles with "&amp;" turned into "&". Example:
                // "A &amp; B" and "C" give "A & B,C", with no trailing comma.
                StringBuilder builder = new StringBuilder();
                if (catArray.length() != 0) {
                    for (int i = 0; i < catArray.length(); i++) {
                        JSONObject catobj = catArray.getJSONObject(i);
                        String categories = catobj.getString("title");
                        categories = categories.replace("&amp;", "&");
                        builder.append("").append(categories);
                        if (i != catArray.length() - 1) { // Do not append comma at the end of the last element
                            builder.append(",");
                        }
                    }

                }
                // fromHtml decodes entities and markup in the feed title before display.
                Spanned bantext = Html.fromHtml(bannertitle);
                banheader_txt.setText(bantext);
                Spanned sentence = Html.fromHtml(singlegetcat1);
                bancategory_txt.setText(sentence);


                //Adding multiple post
                if (layoutType.equals("COMPACT")) {
                    banner_layout.setVisibility(View.GONE);
                } else {
                    banner_layout.setVisibility(View.VISIBLE);
                }
                // The banner already shows post 0, so the normal layout starts rows at 1; with 10
                // posts that gives 9 rows, while compact gives 10.
                int startindex;
                Log.d("ARRAYLENGTH", "" + postArray.length());
                if (layoutType.equals("COMPACT")) {
                    startindex = 0;
                } else {
                    startindex = 1;
                }
                for (int i = startindex; i < postArray.length(); i++) {
                    Posts mListRecyclerViewItems = new Posts();
                    JSONObject objRecentPost = postArray.getJSONObject(i);
                    Integer id = objRecentPost.getInt("id");
                    String header = objRecentPost.getString("title");
                    String time = objRecentPost.getString("date");
                    String imageUrl = "";

                    // Rows use the "post-thumb-3" size; if it is missing or malformed the
                    // exception is printed and imageUrl stays empty.
                    if (objRecentPost.has("thumbnail_images")) {
                        if ((objRecentPost.get("thumbnail_images") instanceof JSONObject)) {
                            try {
                                JSONObject imgObject1 = objRecentPost.getJSONObject("thumbnail_images");
                                JSONObject imgSize1 = imgObject1.getJSONObject("post-thumb-3");
                                imageUrl = imgSize1.getString("url");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // As for the banner, the row keeps the category with the highest id after
                    // sorting.
                    JSONArray catArray2 = objRecentPost.getJSONArray("categories");
                    JSONArray sortedCatarray = getsortedArray(catArray2);
                    JSONObject currCatObj2 = sortedCatarray.getJSONObject(catArray2.length() - 1);
                    StringBuilder builder2 = new StringBuilder();
                    if (catArray2.length() != 0) {
                        for (int j = 0; j < catArray2.length(); j++) {
                            JSONObject catobj2 = catArray2.getJSONObject(j);
                            String cat2 = catobj2.getString("title");
                            cat2 = cat2.replace("&amp;", "&");
                            builder2.append("").append(cat2);
                            if (j != catArray2.length() - 1) { // Do not append comma at the end of the last element
                                builder2.append(",");
                            }
                        }

                    }
                    // The row shows its primary category title and id, not the highest-id category
                    // it also stores.
                    Integer catId = objRecentPost.getInt("primary_categoryid");
                    String primCategory = objRecentPost.getString("primary_category");
                    mListRecyclerViewItems.setId(id);
                    mListRecyclerViewItems.setCategory(primCategory);
                    mListRecyclerViewItems.setHeader(header);
                    mListRecyclerViewItems.setThumbimage(imageUrl);
                    mListRecyclerViewItems.setTime(getfinaldate(time));
                    // Each row keeps the whole posts array and its own post object as well as its
                    // display fields.
                    mListRecyclerViewItems.setNewsarray(postArray);
                    mListRecyclerViewItems.setCatObject(currCatObj2);
                    mListRecyclerViewItems.setPostObject(objRecentPost);
                    mListRecyclerViewItems.setCatid(catId);
                    postList.add(mListRecyclerViewItems);
                }
                // Reached only after every row has been built; the spinner from a swipe refresh is
                // stopped here or in the catch.
                fetched = true;
                _refresh.setRefreshing(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _refresh.setRefreshing(false);

        }
        // Runs on every outcome, so the adapter always reflects the cleared or refilled list.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches this category's feed, stores a reply with status "ok" for later cached loads, fills
     * the banner and rows, and attaches the category click handler. On failure it shows an error
     * through the dashboard and stops the refresh spinner, leaving fetched false.
     */
    private void getLatestPost() {
        final ProgressDialog Loading = new ProgressDialog(getActivity());
        Loading.setMessage("Loading posts");
        Loading.setCancelable(false);

        if (!fetched) {
        }

        // One queue serves the fragment until onDestroy. Its HTTP cache is cleared, so the GET
        // always goes to the network instead of returning a stored response.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        final Cache cache = queue.getCache(); // for invalidate GET Request.
        cache.clear();
        // The category id is appended as the only variable part of the query.
        String urllatestPost = "https://news.example/?json=get_category_posts&id=" + ID;
        StringRequest myReq = new StringRequest(Request.Method.GET, urllatestPost, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity; then nothing is
                // handled, because preferences, dialogs and views need the activity.
                if (getActivity() == null) {
                    return;
                }
                if (Loading != null) {
                    Loading.dismiss();
                }

                if(postList.size()!=0)
                {
                    postList.clear();
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if (status.equals("ok")) {
                        // The raw reply is stored under the category id only when its status is
                        // "ok"; setMenuVisibility reads it back when the background mode is not
                        // "NORMAL".
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                        editor.putString(ID, response);
                        editor.commit();
                        postArray = jObj.getJSONArray("posts");


                        if (postArray.length() == 0) {
                            bgtext.setVisibility(View.VISIBLE);
                        } else {
                            bgtext.setVisibility(View.GONE);
                        }
                        JSONObject bannerPost = postArray.getJSONObject(0);
                        Integer bannerId = bannerPost.getInt("id");
                        String bannertitle = bannerPost.getString("title");
                        String bannertime = bannerPost.getString("date");
                        bantime_txt.setText(getfinaldate(bannertime));
                        banner_id= String.valueOf(bannerId);
                        // Same banner handling as parseResponse, with the type check folded into
                        // one condition.
                        if (bannerPost.has("thumbnail_images") && bannerPost.get("thumbnail_images") instanceof JSONObject) {
                            try {
                                JSONObject imgObject = bannerPost.getJSONObject("thumbnail_images");
                                JSONObject imgSize = imgObject.getJSONObject("full");
                                String bannerstring = imgSize.getString("url");

                                Glide.with(getActivity())
                                        .load(bannerstring)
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
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .crossFade(1000)
                                        .into(banner_img);
                                banner_img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            banner_img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        } else {
                                            banner_img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                        int width = banner_img.getMeasuredWidth();
                                        int height = banner_img.getMeasuredHeight();
                                        Log.d("WIDTH&SETHEIGHT", "" + width + "," + height);
                                        banner_img.getLayoutParams().height = height;
                                        banner_img.getLayoutParams().width = width;
                                        banner_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        banner_img.requestLayout();
                                    }
                                });
                            } catch (Exception e) {
                                Log.d("post_thumb_myfragment2", "" + e.toString());
                            }
                        }
                        JSONArray catArray = bannerPost.getJSONArray("categories");
                        JSONArray sortedCatArray = getsortedArray(catArray);
                        // Here the banner category title and id come from the highest-id category
                        // object rather than from the primary fields used by parseResponse.
                        JSONObject currCatObj = sortedCatArray.getJSONObject(catArray.length() - 1);
                        singlegetcat1 = currCatObj.getString("title");
                        singlegetcatId = currCatObj.getInt("id");
                        StringBuilder builder = new StringBuilder();
                        if (catArray.length() != 0) {
                            for (int i = 0; i < catArray.length(); i++) {
                                JSONObject catobj = catArray.getJSONObject(i);
                                String categories = catobj.getString("title");
                                categories = categories.replace("&amp;", "&");
                                builder.append("").append(categories);
                                if (i != catArray.length() - 1) { // Do not append comma at the end of the last element
                                    builder.append(",");
                                }
                            }

                        }
                        Spanned bantext = Html.fromHtml(bannertitle);
                        banheader_txt.setText(bantext);
                        Spanned sentence = Html.fromHtml(singlegetcat1);
                        // org.json returns the text "null" for a JSON null title, which is shown
                        // as "--" instead.
                        if (!sentence.toString().equalsIgnoreCase("null")) {
                            bancategory_txt.setText(sentence);
                        } else {
                            bancategory_txt.setText("--");
                        }

                        if (layoutType.equals("COMPACT")) {
                            banner_layout.setVisibility(View.GONE);
                        } else {
                            banner_layout.setVisibility(View.VISIBLE);
                        }
                        int startindex;
                        Log.d("ARRAYLENGTH", "" + postArray.length());
                        if (layoutType.equals("COMPACT")) {
                            startindex = 0;
                        } else {
                            startindex = 1;
                        }

                        // Same row building and start index as parseResponse; only the logging
                        // differs.
                        for (int i = startindex; i < postArray.length(); i++) {
                            Posts mListRecyclerViewItems = new Posts();
                            JSONObject objRecentPost = postArray.getJSONObject(i);
                            Integer id = objRecentPost.getInt("id");
                            String header = objRecentPost.getString("title");
                            String time = objRecentPost.getString("date");
                            String imageUrl = "";

                            if (objRecentPost.has("thumbnail_images") && objRecentPost.get("thumbnail_images") instanceof JSONObject) {

                                try {
                                    JSONObject imgObject1 = objRecentPost.getJSONObject("thumbnail_images");
                                    JSONObject imgSize1 = imgObject1.getJSONObject("post-thumb-3");
                                    imageUrl = imgSize1.getString("url");
                                } catch (Exception e) {
                                    Log.d("post_thumb_myfragment3", "" + e.toString());
                                }
                            }
                            JSONArray catArray2 = objRecentPost.getJSONArray("categories");
                            JSONArray sortedCatarray = getsortedArray(catArray2);
                            JSONObject currCatObj2 = sortedCatarray.getJSONObject(catArray2.length() - 1);
                            StringBuilder builder2 = new StringBuilder();
                            if (catArray2.length() != 0) {
                                for (int j = 0; j < catArray2.length(); j++) {
                                    JSONObject catobj2 = catArray2.getJSONObject(j);
                                    String cat2 = catobj2.getString("title");
                                    cat2 = cat2.replace("&amp;", "&");
                                    builder2.append("").append(cat2);
                                    if (j != catArray2.length() - 1) { // Do not append comma at the end of the last element
                                        builder2.append(",");
                                    }
                                }

                            }
                            Integer catId = objRecentPost.getInt("primary_categoryid");
                            String primCategory = objRecentPost.getString("primary_category");
                            mListRecyclerViewItems.setId(id);
                            mListRecyclerViewItems.setCategory(primCategory);
                            mListRecyclerViewItems.setHeader(header);
                            mListRecyclerViewItems.setThumbimage(imageUrl);
                            mListRecyclerViewItems.setTime(getfinaldate(time));
                            mListRecyclerViewItems.setNewsarray(postArray);
                            mListRecyclerViewItems.setCatObject(currCatObj2);
                            mListRecyclerViewItems.setPostObject(objRecentPost);
                            mListRecyclerViewItems.setCatid(catId);
                            postList.add(mListRecyclerViewItems);

                        }
                        // fetched becomes true only here, after every row was built from a reply
                        // with status "ok".
                        fetched = true;
                        _refresh.setRefreshing(false);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    _refresh.setRefreshing(false);

                }
                mAdapter.notifyDataSetChanged();
                // Registered after each reply, replacing the earlier listener; it reads the
                // category fields at tap time, so a later cached parse changes where a tap leads.
                bancategory_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // A category whose title decodes to "null" has no page to open, so a
                            // toast is shown instead.
                            if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                                Intent i = new Intent(getContext(), CategoryPost.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("TITLE", Html.fromHtml(singlegetcat1).toString());
                                bundle.putString("ID", String.valueOf(singlegetcatId));
                                i.putExtras(bundle);
                                // Any exception during navigation is swallowed, so a failed tap
                                // does nothing.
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

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as the success path.
                if (getActivity() == null) {
                    return;
                }
                if (Loading != null) {
                    Loading.dismiss();
                }
                ((Main_DashBoard) getActivity()).showSnack(error);
                // fetched stays false after an error, so showing the tab again retries the load.
                _refresh.setRefreshing(false);

            }
        });
        // Allows 60 seconds per attempt, with Volley's default retry count and backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(myReq);
    }

    /**
     * Turns a feed timestamp read as GMT+3 into a label of minutes or hours ago for under a day,
     * or an absolute day, month and year otherwise. For example, a gap of 7,500,000 ms gives 0
     * days, 2 hours and 5 minutes, so the result is "2 hours ago"; a gap of 90,000,000 ms gives 1
     * day, so the date is formatted instead.
     */
    public String getfinaldate(String reqTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Feed times carry no zone, so they are taken as GMT+3 before comparing with the current
        // instant.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date date = null;
        try {
            date = formatter.parse(reqTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date CurrentDate = new Date();
        long diff = (CurrentDate.getTime() - date.getTime());
        // Whole days, then whole hours and minutes of the remainder, each truncated; 61 seconds
        // gives 1 minute, for example.
        int DaysDiff = (int) (diff / (1000 * 60 * 60 * 24));
        diff = diff - (DaysDiff * (1000 * 60 * 60 * 24));
        int HoursDiff = (int) (diff / (1000 * 60 * 60));
        diff = diff - (HoursDiff * (1000 * 60 * 60));
        int MinsDiff = (int) diff / (1000 * 60);
        Log.d("log_tag", "Hours: " + HoursDiff + ", Mins: " + MinsDiff);

        String strTimeAgo = "";
        // Only a gap under a full day gets a relative label; each branch picks the singular word
        // for exactly 1.
        if (DaysDiff == 0) // If Less than one day
        {
            if (HoursDiff == 0) // IF Less than 1 Hour
            {
                if (MinsDiff == 0) {
                    strTimeAgo = "just now";
                } else if (MinsDiff == 1) {
                    strTimeAgo = (MinsDiff) + " minute ago";
                } else {
                    strTimeAgo = (MinsDiff) + " minutes ago";
                }

            } else if (HoursDiff == 1) {
                strTimeAgo = (HoursDiff) + " hour ago";
            } else {
                strTimeAgo = (HoursDiff) + " hours ago";
            }
        } else {
            // Older posts show an absolute date such as the day number, short month name and year.
            SimpleDateFormat spf = new SimpleDateFormat("dd MMM yyyy");
            return (spf.format(date));

        }
        return strTimeAgo;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue made in getLatestPost, if one was created.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public void onRefresh() {
        // The Handler posts to the looper of the thread that calls onRefresh, so getLatestPost
        // runs there after 1000 ms; each swipe schedules its own request.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestPost();
            }
        }, 1000);

    }

    /**
     * Returns a new array holding the same category objects ordered by ascending "id". If copying
     * or sorting throws, the catch returns the new array as filled so far, which is empty when the
     * failure came before the copy back.
     */
    private JSONArray getsortedArray(JSONArray catarray) {
        JSONArray categoryArray = new JSONArray();

        try {
            // jsonArray to java List

            List<JSONObject> jsons = new ArrayList<JSONObject>();
            for (int i = 0; i < catarray.length(); i++) {
                jsons.add(catarray.getJSONObject(i));
            }


            //sort using comparator
            Collections.sort(jsons, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    Integer compid1 = 0;
                    Integer compid2 = 0;
                    try {
                        // The cast expects ids stored as Integer; a missing id throws
                        // JSONException, and the value that was not read stays 0.
                        compid1 = (Integer) lhs.get("id");
                        compid2 = (Integer) rhs.get("id");
                    } catch (JSONException e) {

                    }
                    // Ascending order, so the highest id ends up at the last index that callers
                    // read.
                    return compid1.compareTo(compid2);

                }
            });

            // java list to JsonArray
            for (int j = 0; j < catarray.length(); j++) {
                // Copies back exactly as many objects as the input holds, now in sorted order.
                categoryArray.put(jsons.get(j));

            }
            Log.d("CATARRAYSORTED", "" + categoryArray.toString());

        } catch (Exception ex) {
        }
        // Callers read index length minus one of this array, taken from the input's length.
        return categoryArray;
    }
}
