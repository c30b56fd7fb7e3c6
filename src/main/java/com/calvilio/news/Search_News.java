/*
 * Runs a search screen: the user types a query, the app fetches matching posts from a JSON search
 * endpoint with Volley, and the results are shown in a RecyclerView list. Pressing the keyboard
 * action or the try-again text calls getSearchResults. Its response listener clears postList and
 * rebuilds it as Posts objects, using getsortedArray to pick a category object and getfinaldate to
 * turn each post's timestamp into a relative label. postList is the same list the adapter
 * displays, so each change is followed by notifyDataSetChanged. Tapping a row saves the whole
 * result array to shared preferences and opens SwipeNewsDetailActivity at that position.
 */
package com.calvilio.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvilio.news.adapters.PostAdapter;
import com.calvilio.news.utilities.Posts;
import com.calvilio.news.utilities.RecyclerItemClickListener;

import java.lang.reflect.Field;
import java.text.DateFormat;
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

public class Search_News extends AppCompatActivity {

    /**
     * Backs the adapter directly, so clearing or adding here and then notifying the adapter is how
     * the list on screen changes; click positions index into this list.
     */
    private List<Posts> postList = new ArrayList<>();

    /**
     * Responses switch between three panels: the results holder, the empty-results message and the
     * no-connection view. Each branch makes one of them visible and hides the other two.
     */
    RelativeLayout no_internet_connection,search_holder,searchvisible;
    LinearLayout searchContainer;
    ImageView searchClearButton,searchbackButton;
    EditText toolbarSearchView;

    RecyclerView search_recycler;
    PostAdapter mAdapter;
    TextView try_again1,search_results;
    /**
     * Holds the latest response's "posts" array; every Posts built from it keeps a reference to
     * the whole array.
     */
    JSONArray postArray;
    /**
     * Overwritten for each post in the loop, so between searches these hold only the last parsed
     * post's values.
     */
    String primary_cat_name;
    Integer primary_catid;
    /**
     * Created on the first search, reused for later ones, and stopped in onDestroy.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search__news);

        searchContainer  = (LinearLayout)findViewById(R.id.search_container);
        toolbarSearchView = (EditText) findViewById(R.id.search_view);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);
        search_recycler = (RecyclerView) findViewById(R.id.search_recycler);
        searchbackButton = (ImageView) findViewById(R.id.search_back);
        search_holder = (RelativeLayout) findViewById(R.id.searchholder11);
        searchvisible = (RelativeLayout) findViewById(R.id.searchvisible);
        no_internet_connection = (RelativeLayout) findViewById(R.id.no_internet_connection);
        search_results = (TextView)findViewById(R.id.search_results);
        try_again1 = (TextView) findViewById(R.id.try_again1);

        // The adapter receives postList itself, not a copy, so later changes to the list show up
        // after a notify call.
        mAdapter = new PostAdapter(postList,getApplicationContext(),"SEARCH NEWS");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        search_recycler.setLayoutManager(mLayoutManager);
        search_recycler.setItemAnimator(new DefaultItemAnimator());
        search_recycler.setAdapter(mAdapter);



        searchContainer=new LinearLayout(this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        searchContainer.setLayoutParams(params);

        // The clear button stays hidden until the field has text.
        searchClearButton.setVisibility(View.INVISIBLE);

        int[] attrs = {android.R.attr.actionBarSize};

        try {
            final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
        }
        catch (Exception ignored) {
        }

        // Any edit shows the clear button, and afterTextChanged, which runs after onTextChanged,
        // hides it again when the field is empty, so clearing the text ends with the button gone.
        toolbarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    searchClearButton.setVisibility(View.GONE);
                }
            }
        });
        // Fires for any editor action, not only the search key, and searches with whatever the
        // field holds, even an empty string. The keyboard is hidden before the request is sent,
        // and returning true consumes the action.
        toolbarSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String search_item = toolbarSearchView.getText().toString();

                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                getSearchResults(search_item);
                return true;

            }});


        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field runs the text watcher, which is what hides this button.
                toolbarSearchView.setText("");
            }
        });


        searchContainer.setVisibility(View.GONE);


        searchbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Positions from this listener match postList because the adapter draws from the same
        // list.
        search_recycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), search_recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Posts mapObj = postList.get(position);
                    SharedPreferences sharedPref = Search_News.this.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // Stores the full result array as a JSON string under "ARRAY" in the
                    // "CYPRUS_MAIL" preferences. commit() writes synchronously, so the value is
                    // saved before the detail activity is started.
                    editor.putString("ARRAY",mapObj.getNewsarray().toString());
                    editor.commit();

                    Intent detailsIntent = new Intent(getApplicationContext(), SwipeNewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The position travels as a string extra, not an int.
                    bundle.putString("POSITION", String.valueOf(position));
                    detailsIntent.putExtras(bundle);
                    startActivity(detailsIntent);



                } catch (Exception e) {
                    // Any failure here, such as a position outside postList, is only logged, and
                    // no detail screen opens.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));



        // Retries with the text currently in the field, so an edited query is what gets sent.
        try_again1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search_item = toolbarSearchView.getText().toString();
                getSearchResults(search_item);
            }
        });


    }



    /**
     * Sends one GET for the query and fills postList from the reply on Volley's callback. Each
     * call builds a new request; a previous request already in the queue is not cancelled.
     */
    private void getSearchResults(String search_item)
    {
        final ProgressDialog progress;

        progress = new ProgressDialog(this);
        progress.setMessage("Loading posts");
        progress.setCancelable(false);
        // The screen keeps one queue, and its cache is cleared, so a repeated query is fetched
        // again rather than served from cache.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.getCache().clear();


        // Uri.encode keeps spaces and symbols inside the search parameter, e.g. "tax & vat"
        // becomes "tax%20%26%20vat".
        String url = "https://news-portal.example/?json=get_search_results&search="+Uri.encode(search_item);


        StringRequest request = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String stringResponse) {
                Log.d("responsesearch", "" + stringResponse.toString());
                if (progress != null) {
                    progress.dismiss();
                }

                // A response with an empty body is shown the same way as a search with no matches.
                if (stringResponse.length() == 0) {
                    postList.clear();
                    mAdapter.notifyDataSetChanged();
                    no_internet_connection.setVisibility(View.GONE);
                    search_holder.setVisibility(View.GONE);
                    search_results.setText("No Search Results for '"+search_item+"'");
                    searchvisible.setVisibility(View.VISIBLE);
                } else {
                    // The list is emptied before parsing so results from an earlier query never
                    // mix with the new ones.
                    postList.clear();
                    mAdapter.notifyDataSetChanged();
                    try {
                        JSONObject response = new JSONObject(stringResponse);
                        Log.d("response", "" + response.toString());
                        // If status is anything other than "ok", the list stays empty and the
                        // panels keep their previous state.
                        if (response.getString("status").equals("ok")) {
                            postArray = response.getJSONArray("posts");

                            // The panel is chosen before the loop, so a non-empty array reveals
                            // the results holder even if a later post fails to parse.
                            if (postArray.length() == 0) {
                                no_internet_connection.setVisibility(View.GONE);
                                search_holder.setVisibility(View.GONE);
                                search_results.setText("No Search Results for '"+search_item+"'");
                                searchvisible.setVisibility(View.VISIBLE);
                            } else {
                                no_internet_connection.setVisibility(View.GONE);
                                searchvisible.setVisibility(View.GONE);
                                search_holder.setVisibility(View.VISIBLE);
                            }


                            Log.d("postArray", "" + postArray.toString());

                            // Any required field missing from a post (id, title, date, categories,
                            // primary_categoryid, primary_category) throws, ends the loop, and
                            // lands in the outer catch.
                            for (int idx = 0; idx < postArray.length(); idx++) {
                                Posts post = new Posts();
                                JSONObject postObj = postArray.getJSONObject(idx);
                                Integer postId = postObj.getInt("id");
                                String postTitle = postObj.getString("title");
                                String postDate = postObj.getString("date");
                                String thumbnailUrl = "";
                                // The thumbnail is read only when thumbnail_images is a JSON
                                // object containing "post-thumb-3" with a "url". Otherwise the URL
                                // stays empty, and a failure inside the block costs only the
                                // image, not the post.
                                if(postObj.has("thumbnail_images"))
                                {
                                    if(postObj.get("thumbnail_images") instanceof JSONObject)
                                    {
                                        try {
                                            JSONObject postimgObj = postObj.getJSONObject("thumbnail_images");
                                            JSONObject mediumObject = postimgObj .getJSONObject("post-thumb-3");
                                            thumbnailUrl = mediumObject.getString("url");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                                // A missing categories key throws here, which stops parsing this
                                // post and all later ones.
                                JSONArray catarray = postObj.getJSONArray("categories");
                                JSONArray cat_sorted = getsortedArray(catarray);
                                // Categories are sorted by ascending id, so this takes the one
                                // with the highest id. An empty categories array gives null here
                                // and the post is still listed.
                                JSONObject catObj = cat_sorted.optJSONObject(catarray.length()-1);
                                // Both primary-category values come straight from the post and are
                                // independent of the sorted category array above.
                                primary_catid = postObj.getInt("primary_categoryid");
                                primary_cat_name = postObj.getString("primary_category");
                                StringBuilder cat = new StringBuilder();

                                // Joins the category titles in their original order and decodes
                                // "&amp;". For example, titles "World" and "Arts &amp; Culture"
                                // give "World,Arts & Culture".
                                if (catarray.length() != 0) {
                                    for (int i = 0; i < catarray.length(); i++) {
                                        String catnames = catarray.getJSONObject(i).getString("title").replace("&amp;", "&");
                                        cat.append("" + catnames);
                                        if (i != catarray.length() - 1) {
                                            cat.append(",");
                                        }
                                    }
                                }



                                post.setId(postId);
                                post.setCategory(primary_cat_name);
                                post.setCatid(primary_catid);
                                post.setHeader(postTitle);
                                post.setThumbimage(thumbnailUrl);
                                post.setTime(getfinaldate(postDate));
                                // Every post gets the same array reference, which the click
                                // handler later serialises as the full result set.
                                post.setNewsarray(postArray);
                                post.setCatObject(catObj);
                                post.setPostObject(postObj);

                                postList.add(post);
                            }
                            // The adapter is notified once, after all posts are added.
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        // Posts added before a malformed one are still shown.
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null) {
                    progress.dismiss();
                }

                // Volley's NoConnectionError is a subclass of NetworkError, so this branch must
                // stay ahead of the NetworkError check or offline failures would show a snackbar
                // instead of the no-connection panel. Server and network errors show a snackbar,
                // and the remaining types change nothing visible apart from dismissing the dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    search_holder.setVisibility(View.GONE);
                    searchvisible.setVisibility(View.GONE);
                    no_internet_connection.setVisibility(View.VISIBLE);

                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                    showsnackbar("Something has gone wrong");
                } else if (error instanceof NetworkError) {
                    showsnackbar("Network Error");
                } else if (error instanceof ParseError) {
                }
            }
        });
        // Each attempt may wait 60 seconds before timing out. The default retry count and backoff
        // multiplier from Volley apply, and with Volley's policy the retry waits longer than the
        // first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed. The null check covers a
        // screen closed before any search ran.
        if (requestQueue != null)
            requestQueue.stop();
    }

    private void showsnackbar(String message){
        // Anchored to the result list; the message text view is found through the support
        // library's snackbar_text id so it can be coloured white.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.search_recycler), message,  Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#C40034"));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp, read as GMT+3, into a label measured against the
     * current time. Under a day it gives minutes or hours, e.g. a gap of 2 h 5 min gives "2 hours
     * ago" because minutes are dropped once hours is non-zero, and a gap under a minute gives
     * "just now". A gap of a day or more gives the calendar date instead.
     */
    public String getfinaldate(String dateStr)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date convertedDate = null;
        try {
            convertedDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = new Date().getTime() - convertedDate.getTime();
        // The int constant 1000*60*60*24 is 86,400,000 ms per day. hours and mins are read only
        // when numOfDays is 0, so for older posts their values do not affect the result.
        int numOfDays = (int) (diff / (1000 * 60 * 60 * 24));
        int hours = (int) ((diff - (1000 * 60 * 60 * 24 * numOfDays))/(1000 * 60 * 60));
        int mins = (int) (diff - (1000 * 60 * 60 * 24 * numOfDays) - (1000 * 60 * 60 * hours)) / (1000 * 60);
        String finaldate = "";

        Log.d("log_tag","Hours: "+hours+", Mins: "+mins);
        if(numOfDays == 0)
        {
            if(hours==0)
            {
                if(mins == 0)
                {
                    finaldate = "just now";
                }
                else if(mins == 1)
                {
                    finaldate = mins+" minute ago";
                }

                else
                {
                    finaldate = mins+" minutes ago";
                }
            }
            else
            {
                if(hours==1)
                {
                    finaldate = hours+" hour ago";
                }
                else
                {
                    finaldate = hours+" hours ago";
                }
            }
        }
        else
        {
            // Formats with the device's default time zone and locale, not GMT+3. For example, 26
            // hours after posting the label is the date, such as "05 Mar 2020", not "26 hours
            // ago".
            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            finaldate = outputFormat.format(convertedDate);
        }
        return finaldate;
    }


    /**
     * Returns a new array of the same category objects sorted by ascending integer "id", leaving
     * the input untouched. For example, ids [12, 3, 7] come back as [3, 7, 12], and the caller
     * then takes the last entry, id 12. If an exception escapes the try block, such as an id that
     * is not an Integer, an empty array is returned.
     */
    private JSONArray getsortedArray(JSONArray catArray)
    {
        JSONArray cat_conv = new JSONArray();

        try
        {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            JSONArray resultArray = new JSONArray();
            for (int i = 0; i < catArray.length(); i++) {
                jsonValues.add(catArray.getJSONObject(i));
            }

            Collections.sort( jsonValues, new Comparator<JSONObject>() {

                public int compare(JSONObject a, JSONObject b) {
                    // When reading an id throws JSONException, the values read so far are
                    // compared, and any id not yet read counts as 0.
                    Integer valA = new Integer(0);
                    Integer valB = new Integer(0);

                    try
                    {
                        valA = (Integer) a.get("id");
                        valB = (Integer) b.get("id");
                    }
                    catch (JSONException ignored) {
                    }
                    return valA.compareTo(valB);
                }
            });

            // Copies the sorted list into the result array, which has the same length as the
            // input.
            for (int i = 0; i < catArray.length(); i++) {
                resultArray.put(jsonValues.get(i));
            }
            Log.d("CATARRAYSORTED",resultArray.toString());
            cat_conv = resultArray;
        }
        catch (Exception e){
        }


        return cat_conv;
    }

}
