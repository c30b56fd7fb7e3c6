/*
 * Builds the home news screen: a featured banner, two short post lists and six groups of category
 * sections, plus eight ad rows that appear only once their ad has loaded. Two Volley GET requests
 * run side by side on one shared queue. Each success handler saves the raw body in shared
 * preferences before parsing it, and each error handler replays that saved body, so the screen can
 * still fill while offline. getParsedView turns the home feed into the banner and the Posts lists
 * behind two Post_Home_Adapter lists, while getParseView turns the category feed into
 * ExpandableContactsSection objects spread over six SectionedRecyclerViewAdapter instances. Taps
 * hand a JSON array of posts to the detail screen through the ARRAY preference plus a POSITION
 * extra, and getfinaldate turns server timestamps into relative labels.
 */
package com.calvilio.news.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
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
import android.widget.LinearLayout;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.CareerJobsActivity;
import com.calvilio.news.CategoryPost;
import com.calvilio.news.CommonWebView_Activity;
import com.calvilio.news.Cyprus_Main;
import com.calvilio.news.Main_DashBoard;
import com.calvilio.news.R;
import com.calvilio.news.SwipeNewsDetailActivity;
import com.calvilio.news.adapters.Post_Home_Adapter;
import com.calvilio.news.utilities.Main_Category;
import com.calvilio.news.utilities.Posts;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between the parse methods and the click listeners. The banner and
 * category listeners read featuredObject, banmaincat and sigleid at tap time, so they act on the
 * most recently parsed featured post, not on the one present when the listener was set.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * This is the list behind mAdapterA1, which onCreateView builds over it. getParsedView clears
     * it, adds posts 0 and 1 of the home feed and then notifies the adapter. The list must be
     * changed in place: assigning a new list to the field would leave the adapter showing the old
     * one.
     */
    private List<Posts> postList = new ArrayList<>();
    SharedPreferences sharedPreferences;
    /**
     * Banner text views for the featured post's relative time, its HTML-decoded title and its
     * primary category.
     */
    TextView bantime_txt, banheader_txt, bancategory_txt;
    ImageView banner_img, add1, add2, add3;
    /**
     * banner_layout wraps the featured post. r0_layout to r7_layout each wrap one ad slot; they
     * start hidden and become visible only from the matching ad's onAdLoaded.
     */
    RelativeLayout banner_layout, r0_layout, r1_layout, r2_layout, r3_layout, r4_layout,
            r5_layout, r6_layout, r7_layout;
    /**
     * The posts array of the last home response that reached the parse step; getParsedView reads
     * indices 0 to 4 of it.
     */
    JSONArray postArray;
    /**
     * The raw featured post from the last successfully parsed home response, null until then. The
     * banner click checks it before opening the detail screen.
     */
    JSONObject featuredObject;
    String banner_id;
    /**
     * The layout preference, read once each time the view is created. "COMPACT" hides the banner;
     * any other value, including the default "NORMAL", shows it after a parse.
     */
    String layoutType;
    /**
     * Scratch holders for the primary category of the post being parsed in getParseView. They are
     * overwritten for every post and copied into that Posts object at once.
     */
    Integer singlegetcatId;
    String singlegetcat1;
    Integer initialval;
    /**
     * One adapter per band of category indices from the category feed. All six are recreated in
     * onCreateView and emptied at the start of each getParseView.
     */
    private SectionedRecyclerViewAdapter sectionedAdapterD;
    private SectionedRecyclerViewAdapter sectionedAdapterE;
    private SectionedRecyclerViewAdapter sectionedAdapterC;
    private SectionedRecyclerViewAdapter sectionedAdapterB;
    private SectionedRecyclerViewAdapter sectionedAdapterA;
    private SectionedRecyclerViewAdapter sectionedAdapterF;
    RecyclerView sectionedD_recycler, sectionedE_recycler, sectionedC_recycler,
    sectionedB_recycler, sectionedA_recycler,sectionedF_recycler, sectionA2_recycler, sectionA1_recycler;

    private SwipeRefreshLayout _refresh;

    private List<Posts> postListA1 = new ArrayList<>();
    /**
     * The list behind mAdapterA2, refilled by getParsedView with posts 2 to 4 of the home feed.
     */
    private List<Posts> postListA2 = new ArrayList<>();
    private Post_Home_Adapter mAdapterA1, mAdapterA2;

    /**
     * Primary category id of the featured post, null until the first parse; it is passed as the ID
     * extra when the banner's category label is tapped.
     */
    Integer sigleid;
    Boolean firstViewed = false;
    /**
     * Primary category text of the featured post, possibly HTML-encoded. The literal text "null"
     * means the server sent no category, and the label then shows "--".
     */
    String banmaincat = "";
    RequestQueue queue;
    /**
     * The framework re-creates fragments through this no-argument constructor, for example after a
     * configuration change, so state has to come from the fetched feeds rather than from
     * constructor parameters.
     */
    public HomeFragment()
    {
        // Required empty public constructor
    }
    /**
     * firstLoadDone stays false until the first successful home response arrives. onCreateView fetches
     * only while it is false, and onResume fetches only once it is true. The first showing
     * therefore loads once, and every later resume reloads both feeds, including a return from a
     * detail screen. If the first request fails, the flag stays false and later resumes do not
     * retry; only a new view or a pull to refresh fetches again.
     */
    Boolean firstLoadDone = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Wires a fresh view each time it is called. It finds the banner and ad views, starts eight ad
     * loads, builds two flat lists and six sectioned lists, applies the layout preference, fetches
     * both feeds only before the first successful load, and sets the banner click. The sectioned
     * adapters are new and start empty. The two flat lists keep their last items, because their
     * new adapters wrap the same list fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        banner_img = (ImageView) view.findViewById(R.id.banner_img);
        banheader_txt = (TextView) view.findViewById(R.id.banheader_txt);
        bantime_txt = (TextView) view.findViewById(R.id.bantime_txt);
        bancategory_txt = (TextView) view.findViewById(R.id.bancategory_txt);

        banner_layout = (RelativeLayout) view.findViewById(R.id.banner_layout);
        r0_layout = (RelativeLayout) view.findViewById(R.id.r0_layout);
        r1_layout = (RelativeLayout) view.findViewById(R.id.r1_layout);
        r2_layout = (RelativeLayout) view.findViewById(R.id.r2_layout);
        r3_layout = (RelativeLayout) view.findViewById(R.id.r3_layout);
        r4_layout = (RelativeLayout) view.findViewById(R.id.r4_layout);
        r5_layout = (RelativeLayout) view.findViewById(R.id.r5_layout);
        r6_layout = (RelativeLayout) view.findViewById(R.id.r6_layout);
        r7_layout = (RelativeLayout) view.findViewById(R.id.r7_layout);

        // All eight ad rows start hidden so an empty slot takes no space; each row is shown only
        // by its own listener when an ad arrives.
        r0_layout.setVisibility(View.GONE);
        r1_layout.setVisibility(View.GONE);
        r2_layout.setVisibility(View.GONE);
        r3_layout.setVisibility(View.GONE);
        r4_layout.setVisibility(View.GONE);
        r5_layout.setVisibility(View.GONE);
        r6_layout.setVisibility(View.GONE);
        r7_layout.setVisibility(View.GONE);
        List<String> testDeviceIds;
        testDeviceIds = Arrays.asList("468DDDAD9E15FFF3ABA1D08BCB98169C");

        // Each slot builds its own default request and loads it. The eight loads run
        // independently, so any subset of rows may end up visible.
        PublisherAdView mAdView0 = (PublisherAdView) view.findViewById(R.id.publisherAdView0);
        PublisherAdRequest adRequest0 = new PublisherAdRequest.Builder().build();
        mAdView0.loadAd(adRequest0);
        PublisherAdView mAdView1 = (PublisherAdView) view.findViewById(R.id.publisherAdView1);
        PublisherAdRequest adRequest1 = new PublisherAdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
        PublisherAdView mAdView2 = (PublisherAdView) view.findViewById(R.id.publisherAdView2);
        PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);
 PublisherAdView mAdView3 = (PublisherAdView) view.findViewById(R.id.publisherAdView3);
        PublisherAdRequest adRequest3 = new PublisherAdRequest.Builder().build();
        mAdView3.loadAd(adRequest3);
 PublisherAdView mAdView4 = (PublisherAdView) view.findViewById(R.id.publisherAdView4);
        PublisherAdRequest adRequest4 = new PublisherAdRequest.Builder().build();
        mAdView4.loadAd(adRequest4);
 PublisherAdView mAdView5 = (PublisherAdView) view.findViewById(R.id.publisherAdView5);
        PublisherAdRequest adRequest5 = new PublisherAdRequest.Builder().build();
        mAdView5.loadAd(adRequest5);
 PublisherAdView mAdView6 = (PublisherAdView) view.findViewById(R.id.publisherAdView6);
        PublisherAdRequest adRequest6 = new PublisherAdRequest.Builder().build();
        mAdView6.loadAd(adRequest6);
 PublisherAdView mAdView7 = (PublisherAdView) view.findViewById(R.id.publisherAdView7);
        PublisherAdRequest adRequest7 = new PublisherAdRequest.Builder().build();
        mAdView7.loadAd(adRequest7);


        // Only onAdLoaded changes the screen, by making r0_layout visible. A failed load only
        // logs, with the slot digit placed before the error code, so slot 0 failing with code 3
        // logs "onAdFailedToLoad03" and its row stays hidden. The other seven listeners repeat
        // this pattern, each for its own row.
        mAdView0.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r0_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad0" + errorCode);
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
        mAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r1_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad1" + errorCode);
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
        mAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r2_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad2" + errorCode);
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

        mAdView3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r3_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad3" + errorCode);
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

        mAdView4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r4_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad4" + errorCode);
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

        mAdView5.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r5_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad5" + errorCode);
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

        mAdView6.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                r6_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad6" + errorCode);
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

        mAdView7.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads","onAdLoaded");
                r7_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad7" + errorCode);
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

        // This fragment is the refresh listener. A pull calls onRefresh, and the spinner it starts
        // is stopped by getParseView or by either error handler.
        _refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        _refresh.setOnRefreshListener(this);

        // The upper flat list shows postList. Nested scrolling is disabled here and on every
        // recycler below, so none of them dispatches nested scroll events to an enclosing
        // scrolling parent.
        sectionA1_recycler = (RecyclerView) view.findViewById(R.id.sectionA1_recycler);
        mAdapterA1 = new Post_Home_Adapter(postList, getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        sectionA1_recycler.setLayoutManager(mLayoutManager);
        sectionA1_recycler.setItemAnimator(new DefaultItemAnimator());
        sectionA1_recycler.setAdapter(mAdapterA1);
        sectionA1_recycler.setNestedScrollingEnabled(false);

        // The second flat list shows postListA2, which holds posts 2 to 4 of the home feed.
        sectionA2_recycler = (RecyclerView) view.findViewById(R.id.sectionA2_recycler);
        mAdapterA2 = new Post_Home_Adapter(postListA2, getActivity());
        LinearLayoutManager mLayoutManagera2 = new LinearLayoutManager(getActivity());
        sectionA2_recycler.setLayoutManager(mLayoutManagera2);
        sectionA2_recycler.setItemAnimator(new DefaultItemAnimator());
        sectionA2_recycler.setAdapter(mAdapterA2);
        sectionA2_recycler.setNestedScrollingEnabled(false);

        // The six sectioned adapters start empty; getParseView adds one section per category to
        // them.
        sectionedAdapterA = new SectionedRecyclerViewAdapter();
        sectionedA_recycler = (RecyclerView) view.findViewById(R.id.sectionedA_recycler);
        sectionedA_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedA_recycler.setAdapter(sectionedAdapterA);
        sectionedA_recycler.setNestedScrollingEnabled(false);

        sectionedAdapterB = new SectionedRecyclerViewAdapter();
        sectionedB_recycler = (RecyclerView) view.findViewById(R.id.sectionedB_recycler);
        sectionedB_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedB_recycler.setAdapter(sectionedAdapterB);
        sectionedB_recycler.setNestedScrollingEnabled(false);

        sectionedAdapterC = new SectionedRecyclerViewAdapter();
        sectionedC_recycler = (RecyclerView) view.findViewById(R.id.sectionedC_recycler);
        sectionedC_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedC_recycler.setAdapter(sectionedAdapterC);
        sectionedC_recycler.setNestedScrollingEnabled(false);

        sectionedAdapterD = new SectionedRecyclerViewAdapter();
        sectionedD_recycler = (RecyclerView) view.findViewById(R.id.sectionedD_recycler);
        sectionedD_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedD_recycler.setAdapter(sectionedAdapterD);
        sectionedD_recycler.setNestedScrollingEnabled(false);

        sectionedAdapterE = new SectionedRecyclerViewAdapter();
        sectionedE_recycler = (RecyclerView) view.findViewById(R.id.sectionedE_recycler);
        sectionedE_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedE_recycler.setAdapter(sectionedAdapterE);
        sectionedE_recycler.setNestedScrollingEnabled(false);

        sectionedAdapterF = new SectionedRecyclerViewAdapter();
        sectionedF_recycler = (RecyclerView) view.findViewById(R.id.sectionedF_recycler);
        sectionedF_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedF_recycler.setAdapter(sectionedAdapterF);
        sectionedF_recycler.setNestedScrollingEnabled(false);
        // Reads the layout mode from the same preference file that caches both feed bodies and
        // carries the ARRAY handoff to the detail screen.
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        layoutType = sharedPreferences.getString("LAYOUT", "NORMAL");
        // Hiding the banner here covers the time before the first parse. getParsedView sets the
        // banner's visibility again after each parse, so the same check is repeated there.
        if (layoutType.equals("COMPACT")) {
            banner_layout.setVisibility(View.GONE);
        }
        if(!firstLoadDone)
        {
            // Both requests are queued back to back and finish independently, in either order;
            // neither parse method depends on the other's result.
            getHomePosts();
            getBelowSectionedNews();
        }

        // Opening the featured post uses the detail screen's list handoff: a one-element array is
        // stored as ARRAY, and POSITION 0 points at its only entry.
        banner_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONArray realArray = new JSONArray();
                // Before the first successful home parse there is nothing to open, so a snackbar
                // asks for a reload instead. The code casts the host activity to call it.
                if (featuredObject != null) {
                    realArray.put(featuredObject);
                    SharedPreferences sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("ARRAY", realArray.toString());
                    // commit() finishes the write before returning, so ARRAY already holds the new
                    // array when the detail screen is started.
                    ed.commit();
                    Intent in = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("POSITION", String.valueOf(0));
                    bundle.putString("TOOLBARNAME", "TOP STORIES");
                    in.putExtras(bundle);
                    startActivity(in);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    ((Cyprus_Main) getActivity()).showsnackbar("Please reload the page");
                }
            }
        });

        return view;
    }
    /**
     * Fetches the home feed. On success the body is saved with a timestamp and then parsed. On
     * failure the last saved body, if any, is parsed instead and the error is shown. Only the
     * error path stops the refresh spinner here. On success the spinner is left to getParseView,
     * which stops it when the category feed is parsed.
     */
    private void getHomePosts() {
        Log.e("REPEAT", "repeat");
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading posts");
        progress.setCancelable(false);
        // One RequestQueue serves the fragment until onDestroy; each call clears its cache, so a
        // refresh goes to the network rather than being answered from Volley's cache. The offline
        // fallback is the copy kept in SharedPreferences instead.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        // The request asks for five posts, which is exactly how many getParsedView reads: indices
        // 0 and 1 for the upper list and 2 to 4 for the lower one.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://newsportal.example/?json=get_postsincatandfeatured&count=5", new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {
                // The response can arrive after the fragment has left its activity, for example
                // after navigating away. With no activity there are no preferences or views to
                // update, so the body is dropped and firstLoadDone stays as it was.
                if (getActivity() == null) {
                    return;
                }
                Log.e("HOMERESP", string);
                // The flag is set before parsing, so even a body that fails to parse counts as the
                // first load, and later resumes will refetch.
                firstLoadDone = true;
                if (progress != null) {
                    progress.dismiss();
                }
                if (postList.size() != 0) {
                    postList.clear();
                }
                SharedPreferences sp;
                SharedPreferences.Editor ed;
                sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                ed = sp.edit();
                // The body is saved before parsing, so a body that later fails to parse is still
                // the one the error path replays. The time is stored as Date.toString() text.
                ed.putString("HOMECACHEDRESPONSE", string);
                ed.putString("HOMECACHEDTIME", new Date().toString());
                ed.commit();
                getParsedView(string);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Log.e("ERROR", error.toString());
                if (progress != null) {
                    progress.dismiss();
                }
                SharedPreferences sp;
                sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);

                // "NULL" is the default returned for a missing key, so it marks that no body has
                // been saved yet; in that case the error leaves the screen as it is.
                String str = sp.getString("HOMECACHEDRESPONSE", "NULL");
                if (!str.equals("NULL")) {
                    getParsedView(str);
                }

                ((Main_DashBoard) getActivity()).showSnack(error);
                // The spinner from a pull to refresh has to be stopped here, because getParsedView
                // never stops it.
                _refresh.setRefreshing(false);
            }
        });
        try {
            Log.e("STRINGREQUEST", "" + strReq.getHeaders().toString());
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // Sets a 60 000 ms initial timeout, one retry and a backoff multiplier of 1. Volley adds
        // timeout × multiplier before the retry, so the second attempt waits 120 000 ms. An
        // unresponsive connection therefore reaches the error handler after about three minutes.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        queue.add(strReq);

    }
    /**
     * Applies a home feed body. The featured post fills the banner, posts 0 and 1 fill postList,
     * and posts 2 to 4 fill postListA2. Any of these stops the parse at the point reached and is
     * logged: a missing required key, a listed post with an empty categories array, or fewer than
     * five posts. Steps already done stay applied. The banner category listener is attached after
     * the try block, so it is set even when parsing fails.
     */
    private void getParsedView(String response) {
        try {
            JSONObject json;
            json = new JSONObject(response);


            // A body whose status is not "ok" changes nothing; the previous lists and banner stay
            // on screen.
            if (json.getString("status").equals("ok")) {
                if (postList.size() > 0) {
                    postList.clear();
                }
                if (postListA2.size() > 0) {
                    postListA2.clear();
                }
                postArray = json.getJSONArray("posts");
                // getJSONObject throws if featured is absent or not an object, which skips the
                // rest of the parse, including both lists.
                JSONObject featuredPost = json.getJSONObject("featured");
                featuredObject = featuredPost;
                Integer topid = featuredPost.getInt("id");
                String topposttittle = featuredPost.getString("title");
                String time = featuredPost.getString("date");
                String realtime = getfinaldate(time);
                bantime_txt.setText(realtime);

                banner_id = String.valueOf(topid);
                if (featuredPost.has("thumbnail_images")) {
                    // thumbnail_images is used only when it is a JSON object; any other form, such
                    // as an array, leaves the banner image untouched. A missing full size or url
                    // inside it is caught here, so the rest of the banner still fills.
                    if (featuredPost.get("thumbnail_images") instanceof JSONObject) {
                        try {
                            String bannerpost = featuredPost.getJSONObject("thumbnail_images").getJSONObject("full").getString("url");


                            // Both listener methods return false, so Glide still handles the
                            // result itself. SIZE_ORIGINAL loads the full-size image, header_image
                            // shows while loading, and the result fades in over 1000 ms.
                            Glide.with(getActivity()).load(bannerpost).listener(new RequestListener<String, GlideDrawable>()

                            {
                                @Override
                                public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource)
                                { return false; }
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                        target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            }).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.header_image).override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                                    .crossFade(1000).into(banner_img);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                JSONArray bannercategory = featuredPost.getJSONArray("categories");
                // These are kept in fields, not locals, because the category label's click
                // listener reads them later.
                banmaincat = featuredPost.getString("primary_category");
                sigleid = featuredPost.getInt("primary_categoryid");
                StringBuilder sb = new StringBuilder();


                if (bannercategory.length() != 0) {
                    for (int b = 0; b < bannercategory.length(); b++) {
                        String category = bannercategory.getJSONObject(b).getString("title");
                        category = category.replace("&amp;", "&");

                        sb.append("").append(category);
                        if (b != bannercategory.length() - 1) {
                            sb.append(",");
                        }
                    }
                }

                Spanned spann;
                spann = Html.fromHtml(topposttittle);
                banheader_txt.setText(spann);
                // org.json returns the text "null" for a JSON null, so a featured post without a
                // primary category shows "--".
                if (Html.fromHtml(banmaincat).toString().equalsIgnoreCase("null")) {
                    bancategory_txt.setText("--");
                } else {
                    bancategory_txt.setText(Html.fromHtml(banmaincat));
                }

                // Visibility is set again after every parse because the non-compact branch makes
                // the banner visible.
                if (layoutType.equals("COMPACT")) {
                    banner_layout.setVisibility(View.GONE);
                } else {
                    banner_layout.setVisibility(View.VISIBLE);
                }
                Log.d("ARRAYLENGTH", "" + postArray.length());
                JSONArray realArray;
                realArray = new JSONArray();
                // The first two posts go to the upper list. The same realArray instance is passed
                // to each post and keeps growing, so it holds [post 0, post 1] when the loop ends.
                for (int i = 0; i < 2; i++) {

                    Posts post = new Posts();
                    // getJSONObject throws for an index past the end, so a feed with fewer than
                    // two posts stops the parse here, with postList already cleared.
                    JSONObject postsobj = postArray.getJSONObject(i);
                    realArray.put(postsobj);
                    Integer id = postsobj.getInt("id");
                    final String mainposttitle = postsobj.getString("title");

                    String time2 = postsobj.getString("date");
                    String finaltime2 = getfinaldate(time2);
                    String postthumbimage = "";
                    // For the thumbnail, the post-thumb-2 size is used when present, otherwise
                    // thumbnail. A non-object thumbnail_images, or a failure inside it, leaves the
                    // URL empty.
                    if (postsobj.has("thumbnail_images")) {
                        if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                            try {
                                JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");

                                if (thumbnailImages.has("post-thumb-2")) {
                                    JSONObject postthumb = thumbnailImages.getJSONObject("post-thumb-2");
                                    postthumbimage = postthumb.getString("url");
                                } else {
                                    JSONObject postthumb = thumbnailImages.getJSONObject("thumbnail");
                                    postthumbimage = postthumb.getString("url");

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    int catidd = postsobj.getInt("primary_categoryid");
                    String maincat = postsobj.getString("primary_category");
                    JSONArray category = postsobj.getJSONArray("categories");
                    // catObject is the category with the highest id, because getsortedArray orders
                    // by ascending id and the last index is taken. For example, ids 12, 3, 7 sort
                    // to 3, 7, 12, and the object with id 12 is chosen. An empty categories array
                    // makes c equal -1, the lookup throws and the parse stops.
                    JSONArray newarray = getsortedArray(category);
                    int c = category.length() - 1;
                    JSONObject catObject = newarray.getJSONObject(c);
                    StringBuilder sb1 = new StringBuilder();
                    if (category.length() != 0) {
                        for (int j = 0; j < category.length(); j++) {
                            String categories = category.getJSONObject(j).getString("title");
                            categories = categories.replace("&amp;", "&");
                            sb1.append("").append(categories);
                            if (j != category.length() - 1) {
                                sb1.append(",");
                            }
                        }
                    }
                    post.setId(id);
                    post.setHeader(mainposttitle);
                    post.setThumbimage(postthumbimage);
                    post.setTime(finaltime2);
                    post.setNewsarray(realArray);
                    post.setCatObject(catObject);
                    post.setPostObject(postsobj);
                    post.setCatid(catidd);
                    post.setCategory(maincat);
                    postList.add(post);
                }
                // Notifying after the loop redraws the upper list once, with both posts.
                mAdapterA1.notifyDataSetChanged();
                JSONArray realArray2;
                realArray2 = new JSONArray();
                // Posts 2, 3 and 4 fill the lower list. With only three or four posts in the feed,
                // the lookup throws here, after the upper list has already been updated and
                // notified. Like realArray, realArray2 is a single instance that ends as [post 2,
                // post 3, post 4].
                for (int i = 2; i < 5; i++) {
                    Posts post = new Posts();
                    JSONObject postsobj2 = postArray.getJSONObject(i);
                    realArray2.put(postsobj2);

                    Integer id2 = postsobj2.getInt("id");
                    final String mainposttitle2 = postsobj2.getString("title");

                    String time2 = postsobj2.getString("date");
                    String finaltime2 = getfinaldate(time2);
                    String postthumbimage2 = "";
                    if (postsobj2.has("thumbnail_images")) {
                        if (postsobj2.get("thumbnail_images") instanceof JSONObject) {
                            try {
                                JSONObject thumbnailImages = postsobj2.getJSONObject("thumbnail_images");

                                if (thumbnailImages.has("post-thumb-2")) {
                                    JSONObject postthumb = thumbnailImages.getJSONObject("post-thumb-2");
                                    postthumbimage2 = postthumb.getString("url");
                                } else {
                                    JSONObject postthumb = thumbnailImages.getJSONObject("thumbnail");
                                    postthumbimage2 = postthumb.getString("url");

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    int catidd = postsobj2.getInt("primary_categoryid");
                    String maincat = postsobj2.getString("primary_category");
                    JSONArray category2 = postsobj2.getJSONArray("categories");
                    JSONArray newarray = getsortedArray(category2);
                    int c = category2.length() - 1;
                    JSONObject catObject2 = newarray.getJSONObject(c);
                    StringBuilder sb2 = new StringBuilder();
                    if (category2.length() != 0) {
                        for (int j = 0; j < category2.length(); j++) {
                            String categories = category2.getJSONObject(j).getString("title");
                            categories = categories.replace("&amp;", "&");
                            sb2.append("").append(categories);
                            if (j != category2.length() - 1) {
                                sb2.append(",");
                            }
                        }
                    }

                    post.setId(id2);
                    post.setHeader(mainposttitle2);
                    post.setThumbimage(postthumbimage2);
                    post.setTime(finaltime2);
                    post.setNewsarray(realArray2);
                    post.setCatObject(catObject2);
                    post.setPostObject(postsobj2);
                    post.setCategory(maincat);
                    post.setCatid(catidd);
                    postListA2.add(post);
                }
                mAdapterA2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exceptionpopular", "" + e.toString());
        }

        // This listener is attached again on each parse. It reads banmaincat and sigleid when
        // tapped, so a tap opens the category of the latest featured post.
        bancategory_txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
try {
    // Category text "null" means none was sent, so a toast appears instead of the category screen.
    // The ID extra carries the category id as text.
    if (!Html.fromHtml(banmaincat).toString().equalsIgnoreCase("null")) {
        Intent categoryintent = new Intent(getContext(), CategoryPost.class);
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", Html.fromHtml(banmaincat).toString());
        bundle.putString("ID", String.valueOf(sigleid));
        categoryintent.putExtras(bundle);
        getContext().startActivity(categoryintent);
        ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
    } else {
        Toast.makeText(getActivity(), "Category not specified", Toast.LENGTH_SHORT).show();
    }
}catch(Exception e)
{

}
            }
        });



    }
    @Override
    public void onResume() {
        if(firstLoadDone)
        {
            Log.e("RESUME","ResumeCycle");
            getHomePosts();
            getBelowSectionedNews();
        }
        super.onResume();
    }

    /**
     * Stops the queue's dispatcher threads when the fragment is destroyed, so requests still
     * waiting in it are not processed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Same pattern as getHomePosts for the category feed: the shared queue with its cache cleared,
     * the same retry policy, and the body cached under BELOWHOMECACHEDRESPONSE as the fallback.
     */
    private void getBelowSectionedNews() {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading posts...");
        progress.setCancelable(false);
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://newsportal.example/?json=get_categoryspecific_posts_new&count=3", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The same detached-fragment check as for the home feed; the body is not saved in
                // that case.
                if (getActivity() == null) {
                    return;
                }
                Log.e("BELOWRESP",response);
                if (progress != null) {
                    progress.dismiss();
                }
                SharedPreferences sp;
                SharedPreferences.Editor ed;
                sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                ed = sp.edit();
                // This feed is stored under its own keys, so the two feeds' fallbacks never
                // overwrite each other.
                ed.putString("BELOWHOMECACHEDRESPONSE", response);
                ed.putString("BELOWHOMECACHEDTIME", new Date().toString());
                ed.commit();
                Log.d("RESPONSE", response);
                getParseView(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Log.e("ERROR", error.toString());
                if (progress != null) {
                    progress.dismiss();
                }
                SharedPreferences sp;
                sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                String str = sp.getString("BELOWHOMECACHEDRESPONSE", "NULL");
                if (!str.equals("NULL")) {
                    getParseView(str);
                }
                // The spinner is stopped here, as on the home error path; on success getParseView
                // stops it.
                _refresh.setRefreshing(false);
                ((Main_DashBoard) getActivity()).showSnack(error);
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        queue.add(strReq);

    }

    // Category 0 goes to section A, 1 to B, 2 to C, 3-7 to D, 8-13 to E and the rest to F.
    private void getParseView(String response) {
        // Before anything is added, every sectioned adapter is emptied, so a reload replaces the
        // sections instead of adding a second copy. Each entry of allPosts becomes one section
        // holding its category and its Posts; categories with no posts are skipped. The fixed
        // index bands assume at least 14 entries. A shorter array throws at the first missing
        // index, which leaves every later band empty. The setRefreshing(false) call sits after the
        // catch and runs whether or not parsing succeeds.
        try
        {
            // Only non-empty adapters are cleared; an empty adapter needs no change.
            if (sectionedAdapterA.getItemCount() > 0) {
                sectionedAdapterA.removeAllSections();
            }
            if (sectionedAdapterB.getItemCount() > 0) {
                sectionedAdapterB.removeAllSections();
            }
            if (sectionedAdapterC.getItemCount() > 0) {
                sectionedAdapterC.removeAllSections();
            }
            if (sectionedAdapterD.getItemCount() > 0) {
                sectionedAdapterD.removeAllSections();
            }
            if (sectionedAdapterE.getItemCount() > 0) {
                sectionedAdapterE.removeAllSections();
            }
            if (sectionedAdapterF.getItemCount() > 0) {
                sectionedAdapterF.removeAllSections();
            }


            JSONObject json = new JSONObject(response);
            JSONArray posts;
            posts = json.getJSONArray("allPosts");
            // An empty allPosts adds no sections, leaving all six adapters empty.
            if (posts.length() > 0) {
                // A single pass for index 0. The entries at indices 1 and 2 are handled the same
                // way by the next two single-pass loops.
                for (int i = 0; i < 1; i += 1) {

                    Main_Category category = new Main_Category();
                    JSONObject c = null;
                    List<Posts> list;
                    JSONObject category_object;
                    c = posts.getJSONObject(i);
                    category_object = c.getJSONObject("category");
                    category.setTittle(category_object.getString("title"));
                    category.setId(category_object.getInt("id"));
                    JSONArray catposts = c.getJSONArray("posts");
                    list = new ArrayList<>();
                    if (catposts.length() > 0) {
                        int catlength = 0;
                        // Sections titled "profile" or "a minute with", compared
                        // case-insensitively, keep only their first post; onBindItemViewHolder
                        // draws these titles with the profile layout.
                        if (category_object.getString("title").equalsIgnoreCase("profile") || category_object.getString("title").equalsIgnoreCase("a minute with")) {
                            catlength = 1;
                        } else {
                            catlength = catposts.length();
                        }

                        for (int k = 0; k < catlength; k++) {
                            Posts post = new Posts();
                            JSONObject postsobj = catposts.getJSONObject(k);
                            Integer id = postsobj.getInt("id");
                            final String mainposttitle = postsobj.getString("title");


                            String time2 = postsobj.getString("date");
                            String finaltime2 = getfinaldate(time2);
                            String postthumbimagee = "";
                            if (postsobj.has("thumbnail_images")) {
                                if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                                    try {
                                        JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");
                                        {
                                            if (thumbnailImages.has("post-thumb-2")) {
                                                JSONObject postthumb = thumbnailImages.getJSONObject("post-thumb-2");
                                                postthumbimagee = postthumb.getString("url");
                                            } else {
                                                JSONObject postthumb = thumbnailImages.getJSONObject("thumbnail");
                                                postthumbimagee = postthumb.getString("url");

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }


                            JSONArray catar = postsobj.getJSONArray("categories");
                            // Overwritten for each post and copied into its Posts object straight
                            // away, so later posts do not change earlier ones.
                            singlegetcat1 = postsobj.getString("primary_category");
                            singlegetcatId = postsobj.getInt("primary_categoryid");
                            StringBuilder sb = new StringBuilder();
                            if (catar.length() != 0) {
                                for (int j = 0; j < catar.length(); j++) {
                                    String cat = catar.getJSONObject(j).getString("title");
                                    cat = cat.replace("&amp;", "&");

                                    sb.append("").append(cat);
                                    if (j != catar.length() - 1) {
                                        sb.append(",");
                                    }
                                }
                            }


                            post.setId(id);
                            post.setCategory(singlegetcat1);
                            post.setHeader(mainposttitle);

                            post.setThumbimage(postthumbimagee);
                            post.setTime(finaltime2);
                            // Every post in a section is handed the category's full posts array.
                            // list is built in the same order as catposts, so the post at section
                            // position k is index k of the array handed to the detail screen. For
                            // a profile section the array still holds all the category's posts,
                            // though only the first is listed.
                            post.setNewsarray(catposts);
                            post.setCatObject(category_object);
                            post.setPostObject(postsobj);
                            post.setCatid(singlegetcatId);
                            // author is required: getJSONObject throws if it is missing, which
                            // ends the whole parse and leaves later sections unbuilt.
                            JSONObject jsonobject = postsobj.getJSONObject("author");
                            post.setAuthor(jsonobject);
                            // url is optional, and it is what a careers title opens; setMaintitle
                            // is called only when the post has one.
                            if (postsobj.has("url")) {
                                String maintitle = postsobj.getString("url");
                                post.setMaintitle(maintitle);
                            }
                            list.add(post);
                        }


                        // The section is added only when the category has at least one post, and
                        // the adapter is notified after each addition.
                        sectionedAdapterA.addSection(new ExpandableContactsSection(category, list, getActivity()));
                        sectionedAdapterA.notifyDataSetChanged();
                    }
                }
                // Index 1 goes to section B, built the same way as A.
                for (int i = 1; i < 2; i += 1) {
                    Main_Category category = new Main_Category();
                    JSONObject c = null;
                    List<Posts> list;
                    JSONObject category_object;
                    c = posts.getJSONObject(i);
                    category_object = c.getJSONObject("category");
                    category.setTittle(category_object.getString("title"));
                    category.setId(category_object.getInt("id"));
                    JSONArray catposts = c.getJSONArray("posts");
                    list = new ArrayList<>();
                    if (catposts.length() > 0) {
                        int catlength = 0;
                        if (category_object.getString("title").equalsIgnoreCase("profile") || category_object.getString("title").equalsIgnoreCase("a minute with")) {
                            catlength = 1;
                        } else {
                            catlength = catposts.length();
                        }
                        for (int k = 0; k < catlength; k++) {
                            Posts post = new Posts();
                            JSONObject postsobj = catposts.getJSONObject(k);
                            Integer id = postsobj.getInt("id");
                            final String mainposttitle = postsobj.getString("title");
                            String time2 = postsobj.getString("date");
                            String finaltime2 = getfinaldate(time2);
                            String postthumb = "";
                            if (postsobj.has("thumbnail_images")) {
                                if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                                    try {
                                        JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");
                                        {
                                            if (thumbnailImages.has("post-thumb-2")) {
                                                JSONObject postthumbnail = thumbnailImages.getJSONObject("post-thumb-2");
                                                postthumb = postthumbnail.getString("url");
                                            } else {
                                                JSONObject postthumbnail = thumbnailImages.getJSONObject("thumbnail");
                                                postthumb = postthumbnail.getString("url");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONArray catar = postsobj.getJSONArray("categories");

                            singlegetcat1 = postsobj.getString("primary_category");
                            singlegetcatId = postsobj.getInt("primary_categoryid");
                            StringBuilder sb = new StringBuilder();
                            if (catar.length() != 0) {
                                for (int j = 0; j < catar.length(); j++) {
                                    String cat = catar.getJSONObject(j).getString("title");
                                    cat = cat.replace("&amp;", "&");
                                    sb.append("").append(cat);
                                    if (j != catar.length() - 1) {
                                        sb.append(",");
                                    }
                                }
                            }

                            post.setId(id);
                            post.setCategory(singlegetcat1);
                            post.setHeader(mainposttitle);

                            post.setThumbimage(postthumb);
                            post.setTime(finaltime2);
                            post.setNewsarray(catposts);
                            post.setCatObject(category_object);
                            post.setPostObject(postsobj);
                            post.setCatid(singlegetcatId);
                            JSONObject jsonobject = postsobj.getJSONObject("author");
                            post.setAuthor(jsonobject);
                            if (postsobj.has("url")) {
                                String maintitle = postsobj.getString("url");
                                post.setMaintitle(maintitle);
                            }
                            list.add(post);
                        }


                        sectionedAdapterB.addSection(new ExpandableContactsSection(category, list, getActivity()));
                        sectionedAdapterB.notifyDataSetChanged();
                    }
                }
                // Index 2 goes to section C, again built the same way.
                for (int i = 2; i < 3; i += 1) {
                    Main_Category category = new Main_Category();
                    JSONObject c = null;
                    List<Posts> list;
                    JSONObject category_object;
                    c = posts.getJSONObject(i);
                    category_object = c.getJSONObject("category");
                    category.setTittle(category_object.getString("title"));
                    category.setId(category_object.getInt("id"));
                    JSONArray catposts = c.getJSONArray("posts");
                    list = new ArrayList<>();
                    if (catposts.length() > 0) {
                        int catlength = 0;
                        if (category_object.getString("title").equalsIgnoreCase("profile") || category_object.getString("title").equalsIgnoreCase("a minute with")) {
                            catlength = 1;
                        } else {
                            catlength = catposts.length();
                        }
                        for (int k = 0; k < catlength; k++) {
                            Posts post = new Posts();
                            JSONObject postsobj = catposts.getJSONObject(k);
                            Integer id = postsobj.getInt("id");
                            final String mainposttitle = postsobj.getString("title");
                            String time2 = postsobj.getString("date");
                            String finaltime2 = getfinaldate(time2);

                            String postthumb = "";
                            if (postsobj.has("thumbnail_images")) {
                                if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                                    try {
                                        JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");
                                        {
                                            if (thumbnailImages.has("post-thumb-2")) {
                                                JSONObject postthumbnail = thumbnailImages.getJSONObject("post-thumb-2");
                                                postthumb = postthumbnail.getString("url");
                                            } else {
                                                JSONObject postthumbnail = thumbnailImages.getJSONObject("thumbnail");
                                                postthumb = postthumbnail.getString("url");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONArray catar = postsobj.getJSONArray("categories");

                            singlegetcat1 = postsobj.getString("primary_category");
                            singlegetcatId = postsobj.getInt("primary_categoryid");
                            StringBuilder sb = new StringBuilder();
                            if (catar.length() != 0) {
                                for (int j = 0; j < catar.length(); j++) {
                                    String cat = catar.getJSONObject(j).getString("title");
                                    cat = cat.replace("&amp;", "&");
                                    sb.append("").append(cat);
                                    if (j != catar.length() - 1) {
                                        sb.append(",");
                                    }
                                }
                            }
                            post.setId(id);
                            post.setCategory(singlegetcat1);
                            post.setHeader(mainposttitle);
                            post.setThumbimage(postthumb);
                            post.setTime(finaltime2);
                            post.setNewsarray(catposts);
                            post.setCatObject(category_object);
                            post.setPostObject(postsobj);
                            post.setCatid(singlegetcatId);
                            JSONObject jsonobject = postsobj.getJSONObject("author");
                            post.setAuthor(jsonobject);
                            if (postsobj.has("url")) {
                                String maintitle = postsobj.getString("url");
                                post.setMaintitle(maintitle);
                            }
                            list.add(post);
                        }


                        sectionedAdapterC.addSection(new ExpandableContactsSection(category, list, getActivity()));
                        sectionedAdapterC.notifyDataSetChanged();
                    }
                }


                // Indices 3 to 7 each add a section to D. For example, with six entries in
                // allPosts, sections for indices 3, 4 and 5 are added and index 6 throws. D then
                // holds three sections, and E and F stay empty.
                for (int i = 3; i < 8; i += 1) {
                    Main_Category category = new Main_Category();
                    JSONObject c = null;
                    List<Posts> list;
                    JSONObject category_object;
                    c = posts.getJSONObject(i);
                    category_object = c.getJSONObject("category");
                    category.setTittle(category_object.getString("title"));
                    category.setId(category_object.getInt("id"));
                    JSONArray catposts = c.getJSONArray("posts");
                    list = new ArrayList<>();

                    if (catposts.length() > 0) {
                        int catlength = 0;
                        if (category_object.getString("title").equalsIgnoreCase("profile") ||
                                category_object.getString("title").equalsIgnoreCase("a minute with")) {
                            catlength = 1;
                        } else {
                            catlength = catposts.length();
                        }
                        for (int k = 0; k < catlength; k++) {

                            Posts post = new Posts();
                            JSONObject postsobj = catposts.getJSONObject(k);
                            Integer id = postsobj.getInt("id");
                            final String mainposttitle = postsobj.getString("title");
                            String time2 = postsobj.getString("date");
                            String finaltime2 = getfinaldate(time2);
                            String postthumbnail = "";
                            if (postsobj.has("thumbnail_images")) {
                                if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                                    try {
                                        JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");
                                        {
                                            if (thumbnailImages.has("post-thumb-2")) {
                                                JSONObject postthumbnail2 = thumbnailImages.getJSONObject("post-thumb-2");
                                                postthumbnail = postthumbnail2.getString("url");
                                            } else {
                                                JSONObject postthumbnail2 = thumbnailImages.getJSONObject("thumbnail");
                                                postthumbnail = postthumbnail2.getString("url");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }


                            JSONArray catar = postsobj.getJSONArray("categories");


                            singlegetcat1 = postsobj.getString("primary_category");
                            singlegetcatId = postsobj.getInt("primary_categoryid");
                            StringBuilder sb = new StringBuilder();
                            if (catar.length() != 0) {
                                for (int j = 0; j < catar.length(); j++) {
                                    String cat = catar.getJSONObject(j).getString("title");
                                    cat = cat.replace("&amp;", "&");
                                    sb.append("").append(cat);
                                    if (j != catar.length() - 1) {
                                        sb.append(",");
                                    }
                                }
                            }
                            post.setId(id);
                            post.setCategory(singlegetcat1);
                            post.setHeader(mainposttitle);
                            post.setThumbimage(postthumbnail);
                            post.setTime(finaltime2);
                            post.setNewsarray(catposts);
                            post.setCatObject(category_object);
                            post.setPostObject(postsobj);
                            post.setCatid(singlegetcatId);
                            JSONObject jsonobject = postsobj.getJSONObject("author");
                            post.setAuthor(jsonobject);
                            if (postsobj.has("url")) {
                                String maintitle = postsobj.getString("url");
                                post.setMaintitle(maintitle);
                            }
                            list.add(post);

                        }
                        sectionedAdapterD.addSection(new ExpandableContactsSection(category, list, getActivity()));
                        sectionedAdapterD.notifyDataSetChanged();
                    }
                }
                // Indices 8 to 13 go to E, again with fixed bounds.
                for (int i = 8; i < 14; i += 1) {
                    Main_Category category = new Main_Category();
                    JSONObject c = null;
                    List<Posts> list;
                    JSONObject category_object;
                    c = posts.getJSONObject(i);
                    category_object = c.getJSONObject("category");
                    category.setTittle(category_object.getString("title"));
                    category.setId(category_object.getInt("id"));
                    JSONArray catposts = c.getJSONArray("posts");
                    list = new ArrayList<>();

                    if (catposts.length() > 0) {
                        int catlength = 0;
                        if (category_object.getString("title").equalsIgnoreCase("profile") ||
                                category_object.getString("title").equalsIgnoreCase("a minute with")) {
                            catlength = 1;
                        } else {
                            catlength = catposts.length();
                        }
                        for (int k = 0; k < catlength; k++) {

                            Posts post = new Posts();
                            JSONObject postsobj = catposts.getJSONObject(k);
                            Integer id = postsobj.getInt("id");
                            final String mainposttitle = postsobj.getString("title");
                            String time2 = postsobj.getString("date");
                            String finaltime2 = getfinaldate(time2);
                            String postthumbnail = "";
                            if (postsobj.has("thumbnail_images")) {
                                if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                                    try {
                                        JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");
                                        {
                                            if (thumbnailImages.has("post-thumb-2")) {
                                                JSONObject postthumbnail2 = thumbnailImages.getJSONObject("post-thumb-2");
                                                postthumbnail = postthumbnail2.getString("url");
                                            } else {
                                                JSONObject postthumbnail2 = thumbnailImages.getJSONObject("thumbnail");
                                                postthumbnail = postthumbnail2.getString("url");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }


                            JSONArray catar = postsobj.getJSONArray("categories");


                            singlegetcat1 = postsobj.getString("primary_category");
                            singlegetcatId = postsobj.getInt("primary_categoryid");
                            StringBuilder sb = new StringBuilder();
                            if (catar.length() != 0) {
                                for (int j = 0; j < catar.length(); j++) {
                                    String cat = catar.getJSONObject(j).getString("title");
                                    cat = cat.replace("&amp;", "&");
                                    sb.append("").append(cat);
                                    if (j != catar.length() - 1) {
                                        sb.append(",");
                                    }
                                }
                            }
                            post.setId(id);
                            post.setCategory(singlegetcat1);
                            post.setHeader(mainposttitle);
                            post.setThumbimage(postthumbnail);
                            post.setTime(finaltime2);
                            post.setNewsarray(catposts);
                            post.setCatObject(category_object);
                            post.setPostObject(postsobj);
                            post.setCatid(singlegetcatId);
                            JSONObject jsonobject = postsobj.getJSONObject("author");
                            post.setAuthor(jsonobject);
                            if (postsobj.has("url")) {
                                String maintitle = postsobj.getString("url");
                                post.setMaintitle(maintitle);
                            }
                            list.add(post);

                        }
                        sectionedAdapterE.addSection(new ExpandableContactsSection(category, list, getActivity()));
                        sectionedAdapterE.notifyDataSetChanged();
                    }
                }

                // Everything from index 14 to the end goes to F. This loop is bounded by the array
                // length, so it never throws on a missing index, and it adds nothing when there
                // are 14 entries or fewer.
                for (int i = 14; i < posts.length(); i += 1) {
                    Main_Category category = new Main_Category();
                    JSONObject c = null;
                    List<Posts> list;
                    JSONObject category_object;
                    c = posts.getJSONObject(i);
                    category_object = c.getJSONObject("category");
                    category.setTittle(category_object.getString("title"));
                    category.setId(category_object.getInt("id"));
                    JSONArray catposts = c.getJSONArray("posts");
                    list = new ArrayList<>();

                    if (catposts.length() > 0) {
                        int catlength = 0;
                        if (category_object.getString("title").equalsIgnoreCase("profile") ||
                                category_object.getString("title").equalsIgnoreCase("a minute with")) {
                            catlength = 1;
                        } else {
                            catlength = catposts.length();
                        }
                        for (int k = 0; k < catlength; k++) {
                            Posts post = new Posts();
                            JSONObject postsobj = catposts.getJSONObject(k);
                            Integer id = postsobj.getInt("id");
                            final String mainposttitle = postsobj.getString("title");
                            String time2 = postsobj.getString("date");
                            String finaltime2 = getfinaldate(time2);
                            Log.e("TITLE",mainposttitle);
                            String postthumbnail = "";
                            if (postsobj.has("thumbnail_images")) {
                                if (postsobj.get("thumbnail_images") instanceof JSONObject) {
                                    try {
                                        JSONObject thumbnailImages = postsobj.getJSONObject("thumbnail_images");
                                        {
                                            if (thumbnailImages.has("post-thumb-2")) {
                                                JSONObject postthumbnail2 = thumbnailImages.getJSONObject("post-thumb-2");
                                                postthumbnail = postthumbnail2.getString("url");
                                            } else {
                                                JSONObject postthumbnail2 = thumbnailImages.getJSONObject("thumbnail");
                                                postthumbnail = postthumbnail2.getString("url");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }


                            JSONArray catar = postsobj.getJSONArray("categories");


                            singlegetcat1 = postsobj.getString("primary_category");
                            singlegetcatId = postsobj.getInt("primary_categoryid");
                            StringBuilder sb = new StringBuilder();
                            if (catar.length() != 0) {
                                for (int j = 0; j < catar.length(); j++) {
                                    String cat = catar.getJSONObject(j).getString("title");
                                    cat = cat.replace("&amp;", "&");
                                    sb.append("").append(cat);
                                    if (j != catar.length() - 1) {

                                        sb.append(",");
                                    }
                                }
                            }
                            post.setId(id);
                            post.setCategory(singlegetcat1);
                            post.setHeader(mainposttitle);
                            post.setThumbimage(postthumbnail);
                            post.setTime(finaltime2);
                            post.setNewsarray(catposts);
                            post.setCatObject(category_object);
                            post.setPostObject(postsobj);
                            post.setCatid(singlegetcatId);
                            JSONObject jsonobject = postsobj.getJSONObject("author");
                            post.setAuthor(jsonobject);
                            if (postsobj.has("url")) {
                                String maintitle = postsobj.getString("url");
                                post.setMaintitle(maintitle);
                            }
                            list.add(post);
                        }
                        sectionedAdapterF.addSection(new ExpandableContactsSection(category, list, getActivity()));
                        sectionedAdapterF.notifyDataSetChanged();

                    }

                }
            }


        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("ERRORhOMEFRAGMENT",e.toString());
        }
        // Runs on both the success and the failure path. This is how the spinner stops after a
        // successful pull to refresh.
        _refresh.setRefreshing(false);

    }


    /**
     * Returns a new array holding the same category objects, ordered by ascending id; the input
     * array keeps its original order. If an id is not held as an Integer, for example when it
     * arrives as a string, the cast throws out of the sort. The outer catch then returns the
     * still-empty result, and the caller's lookup by index fails.
     */
    private JSONArray getsortedArray(JSONArray array) {
        JSONArray resultArray = new JSONArray();
        try {
            List<JSONObject> objects = new ArrayList<JSONObject>();

            for (int y = 0; y < array.length(); y++) {
                objects.add(array.getJSONObject(y));
            }
            Collections.sort(objects, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    Integer valA = new Integer(0);
                    Integer valB = new Integer(0);
                    try {
                        valA = (Integer) a.get("id");
                        valB = (Integer) b.get("id");
                    } catch (JSONException e) {
                    }
                    return valA.compareTo(valB);
                }
            });
            for (int i = 0; i < array.length(); i++) {
                resultArray.put(objects.get(i));
            }
        } catch (Exception e) {

        }
        return resultArray;
    }

    /**
     * One category section: a header row from mynews_header showing the category title, and one
     * item row from single_posts_exp per post. The row layout and colours are chosen from the
     * category title. The context passed in is used for Glide loads and for some activity starts.
     */
    private class ExpandableContactsSection extends StatelessSection {
        Main_Category title;
        List<Posts> list;
        Context context;
        boolean expanded = true;
        int position;
        ExpandableContactsSection(Main_Category title, List<Posts> list, Context context) {
            super(new SectionParameters.Builder(R.layout.single_posts_exp)
                    .headerResourceId(R.layout.mynews_header)
                    .build());

            this.title = title;
            this.list = list;
            this.position = position;
            this.context = context;
        }

        @Override
        public int getContentItemsTotal() {
            // Returns the number of item rows: the full list while expanded is true, otherwise
            // none, leaving only the header.
            return expanded ? list.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * The position here is the row's index within this section. It indexes list and, because
         * of the way list was built, the category's posts array too.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            Posts post = list.get(position);
            // One of four row layouts is chosen by the lower-cased title: opinion; profile or "a
            // minute with"; careers express; or the normal card. Each branch sets all four
            // visibilities, so exactly one layout ends up visible whatever state the reused holder
            // arrives in.
            if (title.getTittle().toLowerCase().equals("opinion")) {
                itemHolder.opinion_layout.setVisibility(View.VISIBLE);
                itemHolder.single_card.setVisibility(View.GONE);
                itemHolder.profile_layout.setVisibility(View.GONE);
                itemHolder.career_layout.setVisibility(View.GONE);
            } else if (title.getTittle().toLowerCase().equals("profile") || title.getTittle().toLowerCase().
                    equals("a minute with")) {
                itemHolder.opinion_layout.setVisibility(View.GONE);
                itemHolder.single_card.setVisibility(View.GONE);
                itemHolder.career_layout.setVisibility(View.GONE);
                itemHolder.profile_layout.setVisibility(View.VISIBLE);
            } else {
                if (title.getTittle().toLowerCase().equals("careers express")) {
                    itemHolder.opinion_layout.setVisibility(View.GONE);
                    itemHolder.single_card.setVisibility(View.GONE);
                    itemHolder.profile_layout.setVisibility(View.GONE);
                    itemHolder.career_layout.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.single_card.setVisibility(View.VISIBLE);
                    itemHolder.opinion_layout.setVisibility(View.GONE);
                    itemHolder.profile_layout.setVisibility(View.GONE);
                    itemHolder.career_layout.setVisibility(View.GONE);
                }

            }
            // Colours also follow the title, compared case-insensitively. "good living" gets a
            // black card with white text and a white divider, "business" gets the business card
            // colour, and every other title gets a white card. Every branch sets all five views.
            if (title.getTittle().equalsIgnoreCase("good living")) {
                itemHolder.single_card.setCardBackgroundColor(getActivity().getResources().getColor(android.R.
                        color.black));
                itemHolder.title_txt.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                itemHolder.category_txt.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                itemHolder.time_txt.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                itemHolder.view.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
            } else if (title.getTittle().equalsIgnoreCase("business")) {
                itemHolder.single_card.setCardBackgroundColor(getActivity().getResources().getColor(R.color.business));
                itemHolder.title_txt.setTextColor(getActivity().getResources().getColor(android.R.color.
                        secondary_text_light));
                itemHolder.category_txt.setTextColor(getActivity().getResources().getColor(R.color.baseColor));
                itemHolder.time_txt.setTextColor(getActivity().getResources().getColor(android.R.color.
                        secondary_text_light));
                itemHolder.view.setBackgroundColor(getActivity().getResources().getColor(android.R.
                        color.black));
            } else {
                itemHolder.single_card.setCardBackgroundColor(getActivity().getResources().getColor(android.R.
                        color.white));
                itemHolder.title_txt.setTextColor(getActivity().getResources().getColor(android.R.color.
                        secondary_text_light));
                itemHolder.category_txt.setTextColor(getActivity().getResources().getColor(R.color.baseColor));
                itemHolder.time_txt.setTextColor(getActivity().getResources().getColor(android.R.
                        color.secondary_text_light));
                itemHolder.view.setBackgroundColor(getActivity().getResources().getColor(android.R.
                        color.black));
            }
            try {
            String modifiedDate = post.getPostObject().getString("date");
            String currentDate = post.getPostObject().getString("modified");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                Date d1 = null;

                d1 = format.parse(modifiedDate);
                Date d2 = null;
                d2 = format.parse(currentDate);

                //in milliseconds
                long diff = d2.getTime() - d1.getTime();

                if (diff > 0) {
                    itemHolder.m_layout.setVisibility(View.GONE);
                } else {
                    itemHolder.m_layout.setVisibility(View.GONE);
                }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }catch(Exception e){}
            // The same decoded title goes into all four title views, since any of the four layouts
            // may be the visible one.
            final Spanned spann;
            spann = Html.fromHtml(post.getHeader());
            itemHolder.title_txt.setText(spann);
            itemHolder.opinion_title_txt.setText(spann);
            itemHolder.profilepost_txt.setText(spann);
            itemHolder.career_title.setText(spann);


            // A careers title opens the in-app web view, with the decoded title as NAME and the
            // post's url field as URL.
            itemHolder.career_title.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), CommonWebView_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("NAME", spann.toString());
                    bundle.putString("URL", post.getMaintitle());
                    in.putExtras(bundle);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });


            // The profile image uses the same thumbnail URL as the card; any exception from
            // starting the load is caught, so the rest of the row still binds.
            try {
                Glide.with(context).load(post.getThumbimage()).listener(new RequestListener<String, GlideDrawable>()

                {
                    @Override
                    public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource)
                    { return false; }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.postimage).crossFade(1000).into(itemHolder.profilepostimage_img);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Opinion rows show the author's name and a circular author photo. A missing name or
            // author_image_url key throws JSONException, which is caught, so the row still binds
            // its time and category.
            try {

                itemHolder.opinion_desc_txt.setText(post.getAuthor().getString("name"));
                String authorimage = post.getAuthor().getString("author_image_url");
                // setResource is overridden to wrap the bitmap in a RoundedBitmapDrawable with
                // setCircular(true), which crops the photo to a circle before it is shown.
                Glide.with(context).load(authorimage).asBitmap().centerCrop().into(new BitmapImageViewTarget(itemHolder.opinion_img) {
                    @Override
                    protected void setResource(Bitmap resourceImage) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resourceImage);
                        circularBitmapDrawable.setCircular(true);
                        itemHolder.opinion_img.setImageDrawable(circularBitmapDrawable);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


            itemHolder.time_txt.setText(post.getTime());
            // A primary category of "null" shows "--" and, when tapped, a toast. Any other
            // category opens that category's screen with the post's primary category id.
            final Spanned spannedCategory = Html.fromHtml(post.getCategory());
            Log.e("SPANNEDTEXT",""+spannedCategory);
            if (spannedCategory != null) {
                if (!spannedCategory.toString().equalsIgnoreCase("null")) {
                    itemHolder.category_txt.setText(spannedCategory);
                } else {
                    itemHolder.category_txt.setText("--");
                }
            } else {
                itemHolder.category_txt.setText("--");
            }


            itemHolder.category_txt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (spannedCategory.toString().equalsIgnoreCase("null")) {
                        Toast.makeText(getActivity(), "Category not specified", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent categoryintent = new Intent(context, CategoryPost.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", spannedCategory.toString());
                        bundle.putString("ID", String.valueOf(post.getCatid()));
                        categoryintent.putExtras(bundle);
                        startActivity(categoryintent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                }
            });
            // The card image loads at original size with centerCrop, the postimage placeholder and
            // a 1000 ms cross-fade.
            Glide.with(context).load

                    (post.

                            getThumbimage()).

                    listener(new RequestListener<String, GlideDrawable>()

                    {
                        @Override
                        public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource)
                        { return false; }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).

                    centerCrop().

                    diskCacheStrategy(DiskCacheStrategy.ALL).

                    placeholder(R.drawable.postimage).override(com.bumptech.glide.request.target.
                    Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).
                    crossFade(1000).

                    into(itemHolder.post_img);

            itemHolder.post_img.

                    requestLayout();
            // The card, opinion and profile layouts all open the detail screen the same way. The
            // category's posts array is stored as ARRAY, and POSITION is this row's section
            // position. For example, tapping the third row of a section stores that category's
            // array and sends POSITION "2", with the toolbar name "TOP STORIES".
            itemHolder.single_card.

                    setOnClickListener(new View.OnClickListener()

                    {
                        public void onClick(View v) {
                            SharedPreferences sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("ARRAY", post.getNewsarray().toString());
                            ed.commit();
                            Intent in = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("POSITION", String.valueOf(position));
                            bundle.putString("TOOLBARNAME", "TOP STORIES");
                            in.putExtras(bundle);
                            startActivity(in);
                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });

            itemHolder.opinion_layout.

                    setOnClickListener(new View.OnClickListener()

                    {
                        public void onClick(View v) {
                            SharedPreferences sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("ARRAY", post.getNewsarray().toString());
                            ed.commit();
                            Intent in = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("POSITION", String.valueOf(position));
                            bundle.putString("TOOLBARNAME", "TOP STORIES");
                            in.putExtras(bundle);
                            startActivity(in);
                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });

            itemHolder.profile_layout.

                    setOnClickListener(new View.OnClickListener()

                    {
                        public void onClick(View v) {
                            SharedPreferences sp = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("ARRAY", post.getNewsarray().toString());
                            ed.commit();
                            Intent in = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("POSITION", String.valueOf(position));
                            bundle.putString("TOOLBARNAME", "TOP STORIES");
                            in.putExtras(bundle);
                            startActivity(in);
                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });


        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Header colours mirror the row colours for "good living" and "business", so a section's
         * header and cards match. Every branch sets the text colour, the arrow and the card
         * colour.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            final Spanned spanned;
            spanned = Html.fromHtml(title.getTittle());
            headerHolder.tvTitle.setText(spanned);
            if (title.getTittle().equalsIgnoreCase("good living")) {
                headerHolder.tvTitle.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                headerHolder.imgArrow.setImageResource(R.drawable.ic_rightarrow_white);
                headerHolder.cat_card.setCardBackgroundColor(getActivity().getResources().getColor(android.R.color.black));

            } else if (title.getTittle().equalsIgnoreCase("business")) {
                headerHolder.tvTitle.setTextColor(getActivity().getResources().getColor(android.R.color.black));
                headerHolder.imgArrow.setImageResource(R.drawable.ic_rightarrow);
                headerHolder.cat_card.setCardBackgroundColor(getActivity().getResources().getColor(R.color.business));

            } else {
                headerHolder.tvTitle.setTextColor(getActivity().getResources().getColor(android.R.color.black));
                headerHolder.imgArrow.setImageResource(R.drawable.ic_rightarrow);
                headerHolder.cat_card.setCardBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
            }

            // A tap on the header opens the job list for "careers express", and otherwise the
            // category screen. The category screen gets the title as received, not the
            // HTML-decoded text shown in the header, plus the category id.
            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (title.getTittle().equalsIgnoreCase("careers express")) {
                        Intent in = new Intent(context, CareerJobsActivity.class);
                        startActivity(in);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        Intent categoryintent = new Intent(context, CategoryPost.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", title.getTittle());
                        bundle.putString("ID", String.valueOf(title.getId()));
                        categoryintent.putExtras(bundle);
                        startActivity(categoryintent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

                    }
                }
            });

        }

        /**
         * Holds the views of all four row layouts in single_posts_exp, so binding can switch
         * layouts by visibility alone.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private final View rootView;

            private RelativeLayout m_layout;

            private ImageView post_img,profilepostimage_img ,   opinion_img ;
            private TextView title_txt, category_txt , time_txt ,
                    opinion_desc_txt,opinion_title_txt,career_title,profilepost_txt ;
            private LinearLayout opinion_layout  , career_layout;
            private RelativeLayout profile_layout;
            private View view   ;
            private CardView single_card ;

            ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;

                single_card=(CardView) itemView.findViewById(R.id.single_card);
                post_img = (ImageView) itemView.findViewById(R.id.post_img);
                opinion_img = (ImageView) itemView.findViewById(R.id.opinion_img);
                profilepostimage_img=(ImageView) itemView.findViewById(R.id.profilepostimage_img);

                title_txt = (TextView) itemView.findViewById(R.id.title_txt);
                profilepost_txt=(TextView)itemView.findViewById(R.id.profilepost_txt);

                time_txt = (TextView) itemView.findViewById(R.id.time_txt);

                category_txt = (TextView) itemView.findViewById(R.id.category_txt);

                opinion_title_txt = (TextView) itemView.findViewById(R.id.opinion_title_txt);
                opinion_desc_txt=(TextView)itemView.findViewById(R.id.opinion_desc_txt);

                career_title=(TextView)itemView.findViewById(R.id.career_title);

                m_layout = (RelativeLayout) itemView.findViewById(R.id.m_layout);

                opinion_layout = (LinearLayout) itemView.findViewById(R.id.opinion_layout);
                career_layout=(LinearLayout)itemView.findViewById(R.id.career_layout);

                profile_layout=(RelativeLayout)itemView.findViewById(R.id.profile_layout);

                view = itemView.findViewById(R.id.view);
            }
        }

        /**
         * In mynews_header the title view has the id category_txt; the arrow image is swapped to
         * match each colour scheme.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private final View rootView;
            private final TextView tvTitle;
            private final ImageView imgArrow;
            private final CardView cat_card;

            HeaderViewHolder(View view) {
                super(view);

                rootView = view;
                tvTitle = (TextView) view.findViewById(R.id.category_txt);
                imgArrow = (ImageView) view.findViewById(R.id.addcat_btn);
                cat_card=(CardView)view.findViewById(R.id.cat_card);
            }
        }
    }

    /**
     * Turns a server timestamp into a short label by comparing it with the current time. Under one
     * minute gives "just now", under an hour "N minute(s) ago", under a day "N hour(s) ago", and a
     * day or more a formatted date. For example, a post 2 h 5 min old gives days 0, hours 2 and "2
     * hours ago"; one 90 s old gives minutes 1 and "1 minute ago"; one 26 h old gives days 1 and a
     * date.
     */
    public String getfinaldate(String sublocaltime) {
        String finaltime = " ";
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text carries no zone, so it is read as GMT+3 whatever the device's zone; the parsed
        // Date is then an instant that can be compared with new Date().
        date_format.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));

        Date date = null;

        try {
            date = date_format.parse(sublocaltime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = new Date();
        long diff = currentDate.getTime() - date.getTime();

        // Whole days come first, then the hours and minutes of the remainder, and each division
        // truncates. The millisecond constants are int products, 86 400 000 for a day, well within
        // int range.
        int days = (int) (diff / (1000 * 60 * 60 * 24));
        diff -= days * (1000 * 60 * 60 * 24);
        int hours = (int) (diff / (1000 * 60 * 60));
        diff -= hours * (1000 * 60 * 60);
        int minutes = (int) (diff / (1000 * 60));

        Log.d("log_tag", "Hours: "+hours+", Mins: "+minutes);
        if(days == 0)
        {
            if(hours == 0)
            {
                if(minutes == 0)
                    finaltime = "just now";
                else if(minutes == 1)
                    finaltime = minutes+" minute ago" ;
                else
                    finaltime = minutes+" minutes ago";
            }
            else if(hours == 1)
                finaltime = hours+" hour ago";
            else
                finaltime = hours+" hours ago";
        }
        else
        {

            // For older posts the label is the day, short month name and four-digit year. This
            // formatter has no zone set, so the day shown is in the device's default zone.
            SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");

             finaltime = dt.format(date);
        }
        return finaltime;
    }

    /**
     * A pull to refresh reloads both feeds after a 1000 ms delay and asks the host activity to
     * reload its side categories. The spinner started by the pull keeps turning until a parse or
     * an error handler stops it.
     */
    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so the runnable runs back on the main thread,
        // where requests can be queued and views touched.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                getHomePosts();
                getBelowSectionedNews();
                ((Cyprus_Main) getActivity()).getSideCategoriesfirst();
            }
        }, 1000);


    }
}
