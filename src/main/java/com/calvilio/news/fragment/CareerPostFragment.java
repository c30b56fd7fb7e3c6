/*
 * Loads one page of job posts as JSON with Volley and lists them through JobPostAdapter, storing
 * each raw response in shared preferences for reuse. onCreateView starts a load at once. A swipe
 * refresh, or the first menu-visible call before any parse has succeeded, resets page to 0 and
 * calls getJobPosts, which increments it so page 1 is requested. On success the list is cleared,
 * the response stored and getParsedView run; on error the stored response is re-parsed if there is
 * one and the error is shown.
 */
package com.calvilio.news.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvilio.news.R;
import com.calvilio.news.adapters.JobPostAdapter;
import com.calvilio.news.utilities.Posts;
import com.calvilio.news.utilities.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareerPostFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{
    View v;
    private List<Posts> postsList=new ArrayList<>();
    RecyclerView jobs_recycler;
    private JobPostAdapter jobPostAdapter;
    private SwipeRefreshLayout _refresh;
    /**
     * Hidden right after the first load is started in onCreateView.
     */
    private Button morejobs_btn;

    /**
     * The last page asked for. getJobPosts increments it before building the URL, so 0 means the
     * next request is page 1.
     */
    private int page=0;
    SharedPreferences sharedPreferences;
    Boolean oncefetched=false;
    /**
     * Created on the first load, reused after that, and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        v=inflater.inflate(R.layout.fragment_career_jobs, container, false);
        sharedPreferences=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);

        jobs_recycler=(RecyclerView)v.findViewById(R.id.jobs_recycler);
        morejobs_btn=(Button)v.findViewById(R.id.morejobs_btn);
        jobPostAdapter=new JobPostAdapter(postsList,getActivity(),"");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        jobs_recycler.setLayoutManager(layoutManager);
        jobs_recycler.setAdapter(jobPostAdapter);
        jobs_recycler.setNestedScrollingEnabled(false);

        _refresh=(SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh);
        _refresh.setOnRefreshListener(this);
        // Starts the first load when the view is created, before any menu-visibility call.
        getJobPosts();
        morejobs_btn.setVisibility(View.GONE);
        return v;
    }

    private void getJobPosts() {
        page++;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // Clears Volley's disk cache on each call, so the response comes from the network.
        requestQueue.getCache().clear();
        String URL="https://jobs-board.example/api/?json=get_category_posts&count=10&page="+page;
        StringRequest stringRequest=new StringRequest(com.android.volley.Request.Method.GET,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (getActivity() == null) {
                    return;
                }

                // Each successful response replaces the list, because getParsedView only appends.
                if (postsList.size() != 0) {
                    postsList.clear();
                }

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE).edit();
                // The stored body is the error fallback and, when BACKGROUND is not NORMAL, the
                // source for the first display.
                editor.putString("CAREERCACHEDRESPONSE",response);
                editor.putString("CAREERCACHEDTIME",new Date().toString());
                editor.commit();

                getParsedView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                String cachedResponse=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE).getString("CAREERCACHEDRESPONSE","NULL");
                if(!cachedResponse.equals("NULL")){
                    // Re-parsing the cache appends to the list, so drop the entries already shown
                    if (postsList.size() != 0) {
                        postsList.clear();
                    }
                    getParsedView(cachedResponse);
                }
                // The error is shown against the activity's content view.
                Utilities.showVolleyError(error,getActivity().findViewById(android.R.id.content));
                _refresh.setRefreshing(false);
            }
        });
        // Each attempt may take up to 60 seconds, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets the page so a refresh always reloads page 1.
                page=0;
                getJobPosts();
            }
        },1000);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Loads on first visibility until a parse succeeds, once attached (onCreateView has loaded
        // before that). A non-"NORMAL" BACKGROUND prefers the cache.
        if (menuVisible && !oncefetched && getActivity() != null) {
            SharedPreferences defpref=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
            String autoupdate=defpref.getString("BACKGROUND","NORMAL");
            if(!autoupdate.equals("NORMAL"))
            {
                String cachedResponse=defpref.getString("CAREERCACHEDRESPONSE","NULL");
                if(cachedResponse.equals("NULL")){
                    // As in onRefresh, page 1 is asked for again, not the page after a load still
                    // in flight.
                    page=0;
                    getJobPosts();
                }
                else
                {
                    getParsedView(cachedResponse);
                }
            }else{
                page=0;
                getJobPosts();
            }
        }
    }
    /**
     * Appends one item per post when status is "ok". Any other status or an exception shows a
     * toast, and the adapter is told of whatever the list then holds.
     */
    private void getParsedView(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");

            if (status.equals("ok")) {
                JSONArray array = jsonObject.getJSONArray("posts");
                Log.e("ARRAYLENGTH",""+array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Posts posts = new Posts();
                    // A post needs title_plain, author, url and taxonomy_job_listing_region. If
                    // any is missing, a JSON exception ends the loop and the toast is shown.
                    posts.setMaintitle(json.getString("title_plain"));
                    if(json.has("thumbnail")) {
                        posts.setThumbimage(json.getString("thumbnail"));
                    }
                    else
                    {
                        posts.setThumbimage("");
                    }
                    // The author's first and last names, joined by a space, become the item's
                    // title.
                    posts.setTitle(json.getJSONObject("author").getString("first_name")+" "+json.getJSONObject("author").getString("last_name"));
                    // Only the first region's title is kept, and a post with an empty region list
                    // gets an empty string.
                    if(json.getJSONArray("taxonomy_job_listing_region").length()>0){
                        posts.setContent(json.getJSONArray("taxonomy_job_listing_region").getJSONObject(0).getString("title"));
                    }
                    else
                    {
                        posts.setContent("");
                    }
                    posts.setHeader(json.getString("url"));
                    postsList.add(posts);
                }
                jobPostAdapter.notifyDataSetChanged();
                // Once a parse succeeds, setMenuVisibility no longer reloads.
                oncefetched=true;
                _refresh.setRefreshing(false);
            } else {
                jobPostAdapter.notifyDataSetChanged();
                _refresh.setRefreshing(false);
                Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jobPostAdapter.notifyDataSetChanged();
            _refresh.setRefreshing(false);
            Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_SHORT).show();
        }
    }

}
