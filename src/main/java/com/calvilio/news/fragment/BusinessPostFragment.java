/*
 * Fetches one news category's posts as JSON with Volley and shows the first post as a banner above
 * a RecyclerView list of the rest. A swipe refresh, or the first menu-visible call before any
 * parse has succeeded, runs getLatestPost. On success it clears postList, stores the raw response
 * and time in shared preferences and calls getParsedView; on failure it re-parses the stored
 * response if there is one. getParsedView fills the banner views, appends Posts items for the
 * adapter, and uses getfinaldate for relative times and getsortedArray to pick each post's
 * highest-id category. In the COMPACT layout the banner is hidden and the first post goes into the
 * list as well.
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

public class BusinessPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared by reference with mAdapter, so changes reach the screen only after
     * notifyDataSetChanged. getParsedView only appends, so callers clear it before a fresh parse.
     */
    private List<Posts> postList = new ArrayList<>();
    private PostAdapter mAdapter;
    private SwipeRefreshLayout _refresh;
    RecyclerView post_recycler;
    View v;
    /**
     * The posts array from the last parse that got that far, or null before then. The banner click
     * checks it for null, and every list item holds a reference to it.
     */
    JSONArray postArray;
    ImageView banner_img;
    TextView banheader_txt,bantime_txt,bancategory_txt,bgtext;
    RelativeLayout banner_layout;
    /**
     * Primary category name of the banner post, read when the category label is clicked rather
     * than when the listener is set.
     */
    String singlegetcat1;
    Integer  singlegetcatId;
    SharedPreferences sharedPreferences;
    /**
     * layoutType is read once from the LAYOUT preference in onCreateView and is an empty string
     * when the preference is unset. banner_id holds the banner post's id as text.
     */
    String layoutType,banner_id;
    /**
     * Set only after a parse with status "ok" completes. While it is false, each menu-visible call
     * loads again.
     */
    Boolean oncefetched=false;
    /**
     * Created on the first fetch, reused after that, and stopped in onDestroy.
     */
    RequestQueue queue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        v=inflater.inflate(R.layout.fragment_latestposts, container, false);

        sharedPreferences=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);

        banner_img=(ImageView)v.findViewById(R.id.banner_img);
        banheader_txt=(TextView)v.findViewById(R.id.banheader_txt);
        bantime_txt=(TextView)v.findViewById(R.id.bantime_txt);
        bancategory_txt=(TextView)v.findViewById(R.id.bancategory_txt);
        banner_layout=(RelativeLayout)v.findViewById(R.id.banner_layout);
        bgtext=(TextView)v.findViewById(R.id.bgtext);

        // The empty-state text stays hidden until a parse finds a posts array of length zero.
        bgtext.setVisibility(View.GONE);

        layoutType=sharedPreferences.getString("LAYOUT","");
        Log.d("layouttype", "" + layoutType);
        // Hides the banner at once. getParsedView applies the same rule again after each parse,
        // because it otherwise makes the banner visible.
        if(layoutType.equals("COMPACT"))
        {
            banner_layout.setVisibility(View.GONE);
        }

        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner is post 0 of postArray, so the detail screen opens at position 0.
                // With no parsed array there is nothing to open, and the user is asked to reload.
                if(postArray!=null)
                {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    // The whole array goes through preferences under ARRAY, and only the position
                    // and toolbar title go in the extras. commit writes synchronously, so the
                    // value is saved before the activity starts.
                    editor.putString("ARRAY", String.valueOf(postArray));
                    editor.commit();
                    Intent i = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("POSITION", String.valueOf(0));
                    b.putString("TOOLBARNAME","BUSINESS AND FINANCE");
                    i.putExtras(b);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                else
                {
                    ((Cyprus_Main)getActivity()).showsnackbar("Please reload the page");
                }

            }
        });

        post_recycler=(RecyclerView)v.findViewById(R.id.post_recycler);
        // The adapter gets the list object itself and the category title used for this screen.
        mAdapter = new PostAdapter(postList, getActivity(),"BUSINESS AND FINANCE");
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        post_recycler.setLayoutManager(mLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);
        post_recycler.setNestedScrollingEnabled(false);

        _refresh=(SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh);
        // A swipe calls onRefresh, which fetches after a one-second delay.
        _refresh.setOnRefreshListener(this);
        return v;
    }

    private void getLatestPost() {

        final ProgressDialog progress=new ProgressDialog(getActivity());
        progress.setMessage("Loading posts");
        progress.setCancelable(false);

        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        // The one queue is stopped in onDestroy. Each call clears its disk cache, so the response
        // always comes from the network.
        queue.getCache().clear();
        // Asks for the first page of 20 posts. The same request is made on every refresh.
        String url="https://news-portal.example/?json=get_category_posts&id=14&count=20&page=1";
        StringRequest strReq = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // A response can arrive after the fragment is detached. getActivity is then null,
                // and the preference and view work below would fail.
                if (getActivity() == null) {
                    return;
                }
                if(progress!=null)
                progress.dismiss();
                if (postList.size() != 0) {
                    postList.clear();
                }

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE).edit();
                // The stored body is the fallback for request errors and, when BACKGROUND is not
                // NORMAL, the source for the first display. The time is saved as Date.toString
                // text.
                editor.putString("BUSCACHEDRESPONSE",response);
                editor.putString("BUSCACHEDTIME",new Date().toString());
                editor.commit();

                getParsedView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                if(progress!=null){
                progress.dismiss();}
                // "NULL" is the default that marks that nothing has been stored yet.
                String cachedResponse=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE).getString("BUSCACHEDRESPONSE","NULL");
                if(!cachedResponse.equals("NULL")){
                    // Re-parsing the cache appends to the list, so drop the entries already shown
                    if (postList.size() != 0) {
                        postList.clear();
                    }
                    getParsedView(cachedResponse);
                }
                ((Main_DashBoard)getActivity()).showSnack(error);
                _refresh.setRefreshing(false);
            }
        });

        // Each attempt may take up to 60 seconds, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(strReq);
    }

    /**
     * Parses a response with status "ok" into the banner and postList. It appends and never
     * clears. Any exception stops the parse at that point: posts added so far stay, the spinner
     * stops, and the adapter is notified.
     */
    private void getParsedView(String response) {
        try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    // Replaces postArray before any item is read, so the banner click sees the new
                    // array even if parsing fails further on.
                    postArray = jsonObject.getJSONArray("posts");
                    // With zero posts the empty-state text is shown. getJSONObject(0) then throws,
                    // and the catch block stops the spinner and notifies the adapter without
                    // adding items.
                    if(postArray.length()==0)
                    {
                        bgtext.setVisibility(View.VISIBLE);
                    }else{
                        bgtext.setVisibility(View.GONE);
                    }
                    JSONObject jsonObject1 = postArray.getJSONObject(0);
                    Integer getpostId = jsonObject1.getInt("id");
                    String getMainTitle = jsonObject1.getString("title");
                    String getMainDate = jsonObject1.getString("date");

                    bantime_txt.setText(getfinaldate(getMainDate));
                    banner_id=String.valueOf(getpostId);
                    // thumbnail_images is used only when it is a JSON object. A missing full size
                    // or url is caught here, so the banner text is still filled.
                    if (jsonObject1.has("thumbnail_images") && jsonObject1.get("thumbnail_images") instanceof JSONObject){

                        try{
                            String getthumbail = jsonObject1.getJSONObject("thumbnail_images").getJSONObject("full").getString("url");
                            // Both callbacks return false, which leaves Glide to apply the loaded
                            // image or error as usual.
                            Glide.with(getActivity()).load(getthumbail).listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            }).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade(1000).into(banner_img);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // An empty categories array makes index length-1 equal -1, which gives null.
                    JSONArray catArray = jsonObject1.getJSONArray("categories");
                    JSONArray sortedcat=getsortedArray(catArray);
                    JSONObject objectcat = sortedcat.optJSONObject(catArray.length()-1);

                    // The banner's primary category name and id. getString and getInt throw when
                    // either key is missing, and that ends the parse.
                    singlegetcat1 =jsonObject1.getString("primary_category");
                    singlegetcatId =jsonObject1.getInt("primary_categoryid");

                    // Joins category titles with commas and decodes &amp;. For example, "A &amp;
                    // B" and "C" give "A & B,C".
                    StringBuilder builder = new StringBuilder();
                    if (catArray.length() != 0) {
                        for (int j = 0; j < catArray.length(); j++) {
                            JSONObject jo = catArray.getJSONObject(j);
                            String catTitle = jo.getString("title");
                            String finalTitle = catTitle.replace("&amp;", "&");
                            builder.append("" + finalTitle);
                            if (j != catArray.length() - 1) {
                                builder.append(",");
                            }
                        }
                    }
                    Spanned getmaintitle = Html.fromHtml(getMainTitle);
                    banheader_txt.setText(getmaintitle);
                    // A JSON null arrives as the text "null", so such a post shows "--" as its
                    // category.
                    if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                        bancategory_txt.setText(Html.fromHtml(singlegetcat1));
                    } else {
                        bancategory_txt.setText("--");
                    }
                    if(layoutType.equals("COMPACT"))
                    {
                        banner_layout.setVisibility(View.GONE);
                    }else{
                        banner_layout.setVisibility(View.VISIBLE);
                    }

                    Log.d("ARRAYLENGTH", "" + postArray.length());
                    // The compact layout hides the banner, so the first post goes into the list too
                    int i=(layoutType.equals("COMPACT"))? 0: 1;
                    // With 20 posts, the normal layout adds indices 1 to 19, which is 19 items,
                    // and the compact layout adds all 20.
                    for (i = i; i < postArray.length(); i++) {
                        Posts posts = new Posts();

                        JSONObject object = postArray.getJSONObject(i);
                        Integer getpost_Id = object.getInt("id");
                        String getTitle = object.getString("title");
                        String getDate = object.getString("date");
                        // Stays empty when the post has no thumbnail object or no post-thumb-3
                        // size.
                        String getImage = "";
                        if (object.has("thumbnail_images") && object.get("thumbnail_images") instanceof JSONObject){

                            try{
                                getImage = object.getJSONObject("thumbnail_images").getJSONObject("post-thumb-3").getString("url");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONArray catArray1 = object.getJSONArray("categories");
                        JSONArray sortedcat1=getsortedArray(catArray1);
                        // After the ascending sort, the last entry is the category with the
                        // highest id, or null when the post has no categories.
                        JSONObject objectcat1 = sortedcat1.optJSONObject(catArray1.length()-1);
                        StringBuilder builder1 = new StringBuilder();
                        if (catArray1.length() != 0) {
                            for (int j = 0; j < catArray1.length(); j++) {
                                JSONObject jo = catArray1.getJSONObject(j);
                                String catTitle = jo.getString("title");
                                String finalTitle1 = catTitle.replace("&amp;", "&");
                                builder1.append("" + finalTitle1);
                                if (j != catArray1.length() - 1) {
                                    builder1.append(",");
                                }
                            }
                        }
                        Integer primaryCatid = object.getInt("primary_categoryid");
                        String primaryCat = object.getString("primary_category");
                        posts.setId(getpost_Id);
                        posts.setHeader(getTitle);
                        posts.setThumbimage(getImage);
                        posts.setTime(getfinaldate(getDate));
                        // Each item carries the full posts array and its own JSON object alongside
                        // the extracted fields.
                        posts.setNewsarray(postArray);
                        posts.setCatObject(objectcat1);
                        posts.setPostObject(object);
                        posts.setCatid(primaryCatid);
                        posts.setCategory(primaryCat);

                        postList.add(posts);

                    }
                    mAdapter.notifyDataSetChanged();
                    oncefetched=true;
                    _refresh.setRefreshing(false);
                } else {
                    mAdapter.notifyDataSetChanged();
                    _refresh.setRefreshing(false);
                }
            }
       catch (Exception e) {
            mAdapter.notifyDataSetChanged();
            _refresh.setRefreshing(false);
            e.printStackTrace();
           Log.d("Exceptionpopular", "" + e.toString());
        }
        // Set again after every parse, even a failed one. The click builds the category screen's
        // extras from the banner's primary category name and id, and any exception in it is
        // swallowed.
        bancategory_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                        Intent intent = new Intent(getContext(), CategoryPost.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", Html.fromHtml(singlegetcat1).toString());
                        bundle.putString("ID", String.valueOf(singlegetcatId));
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        Toast.makeText(getActivity(), "Category not specified", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as GMT+3 and gives a relative time for posts under a day old.
     * For example, a difference of 2 h 5 min gives days 0 and Hours 2, so the result is "2 hours
     * ago". A difference of 90 s gives Mins 1, so the result is "1 minute ago". A difference of 26
     * h gives days 1, so the date is returned instead.
     */
    public String getfinaldate(String time) {
        String finaltime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date postdate = null;
        try {
            postdate = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();

        long diff = currentDate.getTime() - postdate.getTime();
        int days = (int) (diff / 86400000L);
        // Hours and minutes are used only when days is 0, and then rest equals diff.
        long rest = diff - 86400000 * days;
        int Hours = (int) (rest / 3600000L);
        int Mins = (int) (rest - 3600000 * Hours) / 60000;
        Log.d("log_tag", "Hours: " + Hours + ", Mins: " + Mins);
        if (days == 0) {
            if (Hours == 0) {
                if (Mins == 0) {
                    finaltime = "just now";
                } else if (Mins == 1) {
                    finaltime = (Mins) + " minute ago";
                } else {
                    finaltime = (Mins) + " minutes ago";
                }
            } else if (Hours == 1) {
                finaltime = Hours + " hour ago";
            } else {
                finaltime = Hours + " hours ago";
            }
        } else {
            // The date uses the device's default time zone and locale, not GMT+3.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            finaltime = sdf.format(postdate);
        }
        return finaltime;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stopping the queue ends its dispatch for this fragment.
            queue.stop();
        }
    }
    @Override
    public void onRefresh() {

        // The Handler is tied to the main thread's looper, so the fetch starts there one second
        // after the swipe.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestPost();
            }
        }, 1000);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Loads once the fragment is first made menu-visible and keeps trying on later calls until
        // a parse succeeds.
        if (menuVisible && !oncefetched) {
            SharedPreferences defpref=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
            String autoupdate=defpref.getString("BACKGROUND","NORMAL");
            // Any BACKGROUND value other than NORMAL shows the stored response when there is one,
            // and goes to the network only when nothing is stored.
            if(!autoupdate.equals("NORMAL"))
            {
                String cachedResponse=defpref.getString("BUSCACHEDRESPONSE","NULL");
                if(cachedResponse.equals("NULL")){
                    getLatestPost();
                }
                else
                {
                    getParsedView(cachedResponse);
                }
            }else{
                getLatestPost();
            }
        }
    }
    /**
     * Copies the categories and sorts them by integer id in ascending order, for example ids 7, 3,
     * 12 become 3, 7, 12. Any exception while copying or sorting is swallowed and yields an empty
     * array, on which optJSONObject returns null.
     */
    private JSONArray getsortedArray(JSONArray catArray){
        JSONArray sortedJsonArray = new JSONArray();
        try {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int j = 0; j < catArray.length(); j++) {
                jsonValues.add(catArray.getJSONObject(j));
            }
            Collections.sort( jsonValues, new Comparator<JSONObject>() {
                private final static String KEY_NAME = "id";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // An id that throws JSONException when read keeps the value 0 for that
                    // comparison.
                    Integer valA =0;
                    Integer valB =0;
                    try {
                        valA = (Integer)a.get(KEY_NAME);
                        valB = (Integer)b.get(KEY_NAME);
                    }
                    catch (JSONException ignored) {

                    }
                    return valA.compareTo(valB);
                }
            });
            for (int i = 0; i < catArray.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            Log.d("CATARRAYSORTED",sortedJsonArray.toString());
        }
        catch (Exception e){

        }

        return sortedJsonArray;
    }
}
