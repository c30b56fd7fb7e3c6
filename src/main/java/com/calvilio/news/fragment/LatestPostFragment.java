/*
 * Shows the latest news posts: it fetches a recent-posts JSON feed with Volley, or reuses the copy
 * stored in shared preferences, and getParsedView turns that reply into a banner for the first
 * post plus a RecyclerView list of Posts. onCreateView decides between network and cache,
 * getLatestPost stores each successful reply before parsing it, and a failed request falls back to
 * the stored reply when one exists. The postList field is shared with PostAdapter, so parsing
 * refills it in place and then notifies the adapter. The "LAYOUT" preference decides whether the
 * first post goes to the banner or into the list, and pull-to-refresh calls getLatestPost again
 * after a one-second delay.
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

public class LatestPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    View v;
    RecyclerView post_recycler;
    /**
     * Handed to PostAdapter by reference; each load clears and refills this same list rather than
     * replacing it, which is why mAdapter.notifyDataSetChanged is enough to redraw the rows.
     */
    private List<Posts> postList = new ArrayList<>();
    private PostAdapter mAdapter;
    private SwipeRefreshLayout _refresh;
    /**
     * Title and id of the banner post's category, kept for the category label's click handler;
     * singlegetcat1 holds the text "null" when the post has no category.
     */
    String banner_id,singlegetcat1;
    Integer sigleid;
    ImageView banner_img;
    TextView banheader_txt,bantime_txt,bancategory_txt,bgtext;
    RelativeLayout banner_layout;
    /**
     * Set after a reply with status "ok" has been parsed; while true, onCreateView skips loading,
     * so a recreated view of the same fragment instance reuses postList instead of fetching.
     */
    Boolean oncefetched=false;
    SharedPreferences sharedPreferences;
    /**
     * Posts array of the last parsed reply; it stays null until a parse reaches the "posts" field,
     * and the banner click checks it before opening the detail screen.
     */
    JSONArray postArray;
    /**
     * Read in onCreateView from the "LAYOUT" preference with "NORMAL" as the default; only the
     * value "COMPACT" changes behaviour.
     */
    String layoutType;
    RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_latestposts,container,false);
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        layoutType=sharedPreferences.getString("LAYOUT","NORMAL");

        banner_img=(ImageView)v.findViewById(R.id.banner_img);
        banheader_txt=(TextView)v.findViewById(R.id.banheader_txt);
        bantime_txt=(TextView)v.findViewById(R.id.bantime_txt);
        bancategory_txt=(TextView)v.findViewById(R.id.bancategory_txt);
        banner_layout=(RelativeLayout) v.findViewById(R.id.banner_layout);
        bgtext=(TextView)v.findViewById(R.id.bgtext);
        // The empty-feed message stays hidden until a parse finds zero posts.
        bgtext.setVisibility(View.GONE);
        // The compact layout never shows the banner; getParsedView repeats this check where it
        // would otherwise make the banner visible.
        if (layoutType.equals("COMPACT")){
            banner_layout.setVisibility(View.GONE);
        }
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen gets the whole posts array through the "ARRAY" preference
                // rather than the intent, with position 0 being the banner post. commit writes
                // synchronously, so the value is stored before the activity starts.
                if (postArray != null) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    editor.putString("ARRAY", postArray.toString());
                    editor.commit();
                    Intent intent = new Intent(getActivity(), SwipeNewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("POSITION", String.valueOf(0));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
                }
                else {
                    ((Cyprus_Main)getActivity()).showsnackbar("Please reload the page");
                }
            }
        });
        post_recycler=(RecyclerView) v.findViewById(R.id.post_recycler);
        // The adapter receives the same list object that parsing fills, plus the "LATEST POSTS"
        // label.
        mAdapter=new PostAdapter(postList,getActivity(),"LATEST POSTS");
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());

        post_recycler.setLayoutManager(linearLayoutManager);
        post_recycler.setItemAnimator(new DefaultItemAnimator());
        post_recycler.setAdapter(mAdapter);
        post_recycler.setNestedScrollingEnabled(false);
        _refresh=(SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh);
        _refresh.setOnRefreshListener(this);

        // Only the first view creation loads data. With the "BACKGROUND" preference at its default
        // "NORMAL" the feed is fetched; any other value shows the stored reply straight away and
        // fetches only when none is stored, "NULL" being the marker for a missing cache.
        if (!oncefetched){
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
            if (sharedPreferences.getString("BACKGROUND","NORMAL").equals("NORMAL")){
                getLatestPost();
            }
            else {
                String cache=sharedPreferences.getString("CACHEDRESPONSE","NULL");
                if (cache.equals("NULL")){
                    getLatestPost();
                }
                else {
                    getParsedView(cache);

                }
            }
        }

        return v;
    }
    private void getLatestPost(){
        final ProgressDialog progress=new ProgressDialog(getActivity());
        progress.setMessage("Loading posts");
        progress.setCancelable(false);
        // One queue serves every fetch of this fragment and is stopped in onDestroy. Clearing
        // Volley's cache means every call reaches the server instead of replaying a stored reply.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.getCache().clear();
        // A successful reply clears the list, is saved under "CACHEDRESPONSE" with its arrival
        // time under "CACHEDTIME", and is then parsed; the saved copy is what onCreateView and the
        // error path reuse.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://news.example/?json=get_recent_posts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley may deliver after the fragment is detached; getActivity is then null and
                // the reply is dropped, which also skips the cache write.
                if (getActivity() == null) {
                    return;
                }
                if (progress!=null){
                    progress.dismiss();
                }
                // The list is emptied first because getParsedView only appends rows.
                if (postList.size()!=0){
                    postList.clear();
                }
                SharedPreferences.Editor editor=getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                editor.putString("CACHEDRESPONSE",response);
                editor.putString("CACHEDTIME",new Date().toString());
                editor.commit();
                getParsedView(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                if (progress!=null){
                   progress.dismiss();
                }
                // On failure the last stored reply, if any, is shown again, so the previous posts
                // stay visible; the error is reported either way.
                SharedPreferences sharedPreferences=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
                    String cache=sharedPreferences.getString("CACHEDRESPONSE","NULL");
                    if (!cache.equals("NULL")){
                        if (postList.size()!=0){
                            postList.clear();
                        }
                        getParsedView(cache);
                    }
                ((Main_DashBoard)getActivity()).showSnack(error);
                // The spinner is stopped here as well, since when no cache exists getParsedView,
                // which also stops it, is never called.
                _refresh.setRefreshing(false);
            }
        });
            // Each attempt may wait 60000 ms, with one retry. Volley grows the timeout by itself
            // times the multiplier, so with 1.0 the retry waits up to 120000 ms before the error
            // listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            requestQueue.add(stringRequest);

    }
    /**
     * Turns one feed reply into the banner and the list rows. It requires a top-level "status" of
     * "ok"; any other status only refreshes the adapter and stops the spinner, leaving postList as
     * the caller left it. Any JSON error lands in the outer catch, so a post missing "id",
     * "title", "date" or "categories" ends parsing there, and the rows added before it are kept.
     */
    private void getParsedView(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            String status=jsonObject.getString("status");
            if(status.equals("ok"))
            {
                postArray= jsonObject.getJSONArray("posts");
                if (postArray.length() == 0) {
                    bgtext.setVisibility(View.VISIBLE);
                } else {
                    bgtext.setVisibility(View.GONE);
                }
                // An empty "posts" array throws here, after bgtext has been made visible. Control
                // jumps to the catch below, which stops the spinner and shows the emptied list.
                JSONObject jobj = postArray.getJSONObject(0);
                Integer id = jobj.getInt("id");
                String title = jobj.getString("title");
                String posttime = jobj.getString("date");
                // The banner time is the relative label built by getfinaldate.
                bantime_txt.setText(getfinaldate(posttime));
                banner_id=String.valueOf(id);
               // Only an object-valued "thumbnail_images" is read. A missing "full" size is caught
               // and logged, and the rest of parsing goes on.
               if (jobj.has("thumbnail_images")) {
                    if (jobj.get("thumbnail_images") instanceof JSONObject) {
                        try {
                            JSONObject imageJson = jobj.getJSONObject("thumbnail_images");
                            JSONObject image_full = imageJson.getJSONObject("full");
                            String image_url = image_full.getString("url");
                            // Glide loads asynchronously at the original size, showing
                            // header_image until the picture arrives and keeping both source and
                            // resized images in its disk cache. Both listener callbacks return
                            // false, which lets Glide carry on with its normal handling of errors
                            // and results.
                            Glide.with(getActivity())
                                    .load(image_url)
                                    .listener (new RequestListener<String, GlideDrawable>() {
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
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .crossFade(1000)

                                    .into(banner_img);

                        } catch (Exception e) {
                            Log.d("post_thumb_latest", "" + e.toString());
                        }
                    }

                }
                ///////////////////////sorting categoryArray
                JSONArray categoryArray = jobj.getJSONArray("categories");
                JSONArray catarray=new JSONArray();
                List<JSONObject> jsonList = new ArrayList<JSONObject>();
                for (int j=0;j<categoryArray.length();j++){
                    jsonList.add(categoryArray.getJSONObject(j));
                }
                // Orders categories by ascending integer "id"; when reading an id throws
                // JSONException, the default of 0 is used in the comparison.
                Collections.sort( jsonList, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        Integer idA =0;
                        Integer  idB = 0;
                        try {
                            idA = (Integer) a.get("id");
                            idB = (Integer) b.get("id");
                        } catch (JSONException e) {
                        }
                        return idA.compareTo(idB);
                    }
                });

                for (int k = 0; k < categoryArray.length(); k++) {
                    catarray.put(jsonList.get(k));

                }
                Log.d("CATARRAYSORTED",catarray.toString());

                // the category with the highest id is shown on the banner
                JSONArray sortedarray=getsortedArray(categoryArray);
                // Categories are sorted by ascending id, so the last index holds the highest id. A
                // post with no categories gets null here and the "null" title, shown as "--".
                JSONObject catjsonObj = sortedarray.optJSONObject(categoryArray.length()-1);
                singlegetcat1 = catjsonObj == null ? "null" : catjsonObj.getString("title");
                sigleid = catjsonObj == null ? null : catjsonObj.getInt("id");
                StringBuilder catbuilder = new StringBuilder();
                if (categoryArray.length() != 0) {
                    for (int p = 0; p < categoryArray.length(); p++) {
                        JSONObject catjsonObject2 = categoryArray.getJSONObject(p);
                        String catname = catjsonObject2.getString("title");
                        catname = catname.replace("&amp;", "&");
                        catbuilder.append("" + catname);
                        if (p != categoryArray.length() - 1) {
                            catbuilder.append(",");
                        }
                    }
                }
                // Titles arrive as HTML, so entities and tags go through Html.fromHtml rather than
                // being shown raw.
                Spanned span = Html.fromHtml(title);
                banheader_txt.setText(span);
                // The category text is compared after HTML decoding, so the "null" marker set
                // above, in any letter case, shows "--".
                if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                    bancategory_txt.setText(Html.fromHtml(singlegetcat1));

                } else {
                    bancategory_txt.setText("--");
                }
                // The banner is made visible only here, after a successful parse, and never in the
                // compact layout.
                if (layoutType.equals("COMPACT")){
                    banner_layout.setVisibility(View.GONE);
                } else {
                    banner_layout.setVisibility(View.VISIBLE);
                }
                Log.d("ARRAYLENGTH",""+postArray.length());
                // in the normal layout the first post is shown in the banner, not in the list
                Integer start=1;
                // Example: with 10 posts the normal layout makes rows for indexes 1 to 9, the
                // compact one for 0 to 9.
                if (layoutType.equals("COMPACT")){
                    start=0;
                }
                for (int i = start; i < postArray.length(); i++) {
                    Posts posts=new Posts();
                    JSONObject jsonObject1 = postArray.getJSONObject(i);
                    Integer id1 = jsonObject1.getInt("id");
                    String title1 = jsonObject1.getString("title");
                    String posttime1 = jsonObject1.getString("date");
                    // A row without an object "thumbnail_images" or without a "post-thumb-3" size
                    // keeps an empty thumbnail URL; rows use the "post-thumb-3" image while the
                    // banner uses "full".
                    String post_thumb="";
                    if (jsonObject1.has("thumbnail_images")) {
                        if (jsonObject1.get("thumbnail_images") instanceof JSONObject) {
                            try {
                                JSONObject imageJson1 = jsonObject1.getJSONObject("thumbnail_images");
                                JSONObject image_full1 = imageJson1.getJSONObject("post-thumb-3");
                                post_thumb = image_full1.getString("url");
                            } catch (Exception e) {
                                Log.d("post_thumb_latest2", "" + e.toString());
                            }

                        }
                    }


                    ///////////////////////sorting categoryArray
                    JSONArray categoryArray1 = jsonObject1.getJSONArray("categories");
                    // Each list row shows the category with the highest id, picked the same way as
                    // for the banner. A post with no categories gets null and the "null" category.
                    JSONObject catjsonObj1 = getsortedArray(categoryArray1).optJSONObject(categoryArray1.length()-1);

                    JSONArray sortedcatarray=new JSONArray();
                    List<JSONObject> jsonList1 = new ArrayList<JSONObject>();
                    for (int q=0;q<categoryArray1.length();q++){
                        jsonList1.add(categoryArray1.getJSONObject(q));
                    }
                    Collections.sort( jsonList1, new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            Integer idA =0;
                            Integer  idB = 0;
                            try {
                                idA = (Integer) a.get("id");
                                idB = (Integer) b.get("id");
                            } catch (JSONException e) {
                            }
                            return idA.compareTo(idB);
                        }
                    });

                    for (int k = 0; k < categoryArray1.length(); k++) {
                        sortedcatarray.put(jsonList1.get(k));

                    }
                    Log.d("CATARRAYSORTED",sortedcatarray.toString());

                    StringBuilder catbuilder1 = new StringBuilder();
                    if (categoryArray1.length() != 0) {
                        for (int j = 0; j < categoryArray1.length(); j++) {
                            JSONObject catjsonObject2 = categoryArray1.getJSONObject(j);
                            String catname = catjsonObject2.getString("title");
                            catname = catname.replace("&amp;", "&");
                            catbuilder1.append("" + catname);
                            if (j != categoryArray1.length() - 1) {
                                catbuilder1.append(",");
                            }
                        }
                    }
                    // Each row gets the category title, id and object chosen above, its relative
                    // time, and the same whole postArray rather than just its own entry.
                    posts.setId(id1);
                    posts.setCategory(catjsonObj1 == null ? "null" : catjsonObj1.getString("title"));
                    posts.setCatid(catjsonObj1 == null ? null : catjsonObj1.getInt("id"));
                    posts.setHeader(title1);
                    posts.setThumbimage(post_thumb);
                    posts.setTime(getfinaldate(posttime1));
                    posts.setNewsarray(postArray);
                    posts.setCatObject(catjsonObj1);
                    postList.add(posts);
                }
                // oncefetched becomes true only on this path, so a failed load lets the next view
                // creation try again.
                mAdapter.notifyDataSetChanged();
                oncefetched=true;
                _refresh.setRefreshing(false);
            } else {
                // A status other than "ok" adds nothing; the adapter is still notified because the
                // caller may already have cleared postList.
                mAdapter.notifyDataSetChanged();
                _refresh.setRefreshing(false);
            }
        }
        catch (Exception e){
            // The list may have been cleared or partly filled before the failure.
            mAdapter.notifyDataSetChanged();
            _refresh. setRefreshing(false);
            e.printStackTrace();
        }

        // The listener is set again on every parse, even a failed one, and reads singlegetcat1 and
        // sigleid only when clicked, so it uses the latest banner category.
        bancategory_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens CategoryPost with the decoded category title and the id as string
                    // extras; a "null" category shows a toast instead. Any exception from the
                    // launch is swallowed.
                    if (!Html.fromHtml(singlegetcat1).toString().equalsIgnoreCase("null")) {
                        Intent intent = new Intent(getContext(), CategoryPost.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", Html.fromHtml(singlegetcat1).toString());
                        bundle.putString("ID", String.valueOf(sigleid));
                        Log.d("Tittlecategory", ""+sigleid);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else {
                        Toast.makeText(getActivity(),"Category not specified",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                }
            }
        });
    }
    /**
     * Turns a feed timestamp into a relative label. The input must match "yyyy-MM-dd HH:mm:ss" and
     * is read as GMT+3, then compared with the current time: under a day gives minutes or hours
     * ago, and a day or more gives a date.
     */
    public String getfinaldate(String input_date1){
        String finaldate;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format1.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date dt1 = null;
        try {

            dt1 = format1.parse(input_date1);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // Splits the elapsed milliseconds into whole days, then hours, then minutes, each by
        // truncating division. Example: 5,400,000 ms gives 0 days and 1 hour with 1,800,000 ms
        // left, so 30 minutes; the label is "1 hour ago" because minutes are shown only when hours
        // are 0.
        Date currentDate = new Date();
        long diff =  currentDate.getTime() - dt1.getTime();
        int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
        long leftOverMillis = diff - 24 * 60 * 60 * 1000 * diffDays;
        int diffhours = (int) (leftOverMillis / (60 * 60 * 1000));
        long leftOverMillis2 = leftOverMillis - 60 * 60 * 1000 * diffhours;
        int diffminutes = (int) (leftOverMillis2 / (60 * 1000));
        Log.d("log_tag", "Hours: "+diffhours+", Mins: "+diffminutes);
        // Hours and minutes are used only when diffDays is 0. Example: 150,000 ms gives "2 minutes
        // ago", and anything under 60,000 ms gives "just now".
        if (diffDays==0){
            if (diffhours==0){
                if (diffminutes==0){
                    finaldate="just now";
                }
                else if (diffminutes==1){
                    finaldate=diffminutes+" minute ago";
                }
                else {
                    finaldate=diffminutes+" minutes ago";
                }
            }
            else {
                if (diffhours==1){
                    finaldate=diffhours+" hour ago";
                }
                else {
                    finaldate=diffhours+" hours ago";
                }
            }
        }
        else {
            // Older posts show the day, abbreviated month and year, formatted in the device's
            // default time zone and locale rather than GMT+3.
            SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMM yyyy");
            finaldate = formattedDate.format(dt1);
        }
        return finaldate;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its cache and network dispatchers, so requests still waiting
        // are not processed once the fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
    @Override
    public void onRefresh() {
        // The Handler is bound to the thread running onRefresh, the UI thread for
        // SwipeRefreshLayout callbacks, so getLatestPost runs there one second later; the spinner
        // keeps turning until parsing or the error path stops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestPost();
            }
        }, 1000);
    }
    /**
     * Returns a new array holding the same category objects ordered by ascending integer "id".
     * Example: ids 7, 3 and 12 come back as 3, 7, 12, so the caller's last index holds 12.
     */
    private JSONArray getsortedArray(JSONArray catarray){
        JSONArray sortedarray=new JSONArray();
        try {
            List<JSONObject> jsonList = new ArrayList<JSONObject>();
            for (int j=0;j<catarray.length();j++){
                jsonList.add(catarray.getJSONObject(j));
            }
            Collections.sort( jsonList, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    Integer idA =0;
                    Integer  idB = 0;
                    try {
                        idA = (Integer) a.get("id");
                        idB = (Integer) b.get("id");
                    } catch (JSONException e) {
                    }
                    return idA.compareTo(idB);
                }
            });

            for (int k = 0; k <catarray.length() ; k++) {
                sortedarray.put(jsonList.get(k));
            }
            Log.d("CATARRAYSORTED",sortedarray.toString());
        }
        catch (Exception e){

        }

        // If reading or sorting throws, nothing has been put yet, so the array comes back empty.
        // The caller's lookup of the last element then gives null as well.
        return sortedarray;
    }
}
