/*
 * On each broadcast, clears the cached posts of every stored category and the popular, home and
 * below-home cached responses in the "CYPRUS_MAIL" preferences, then starts a network fetch of
 * recent posts. The fetched text and the fetch time replace CACHEDRESPONSE and CACHEDTIME. The
 * sharedpreferences field is set in onReceive and read later by the asynchronous response
 * listener, so getRecentPost must run after that assignment. Request failures are ignored, so
 * CACHEDRESPONSE keeps its earlier value.
 */
package com.calvilio.news.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver that resets the cached responses stored in the "CYPRUS_MAIL" preferences and fetches
 * the recent posts into CACHEDRESPONSE.
 */
public class TimerBroadCast extends BroadcastReceiver {
    /**
     * Assigned at the start of each onReceive; the Volley listener reads it after onReceive has
     * returned.
     */
    SharedPreferences sharedpreferences;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("DATETIME",new Date().toString());
        sharedpreferences=context.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        // "NULL" is the sentinel this code uses for an absent value, here and for the response
        // keys below.
        String catString=sharedpreferences.getString("CATSTRING","NULL");
        if(!catString.equals("NULL")){
            try{
                // Expects an array of objects that each have an integer "id", e.g. [{"id":5}]
                // makes key "5" hold "NOVAL". A malformed entry throws and ends the loop, but
                // categories already handled stay reset because each write is committed on its
                // own.
                JSONArray catStringArray = new JSONArray(catString);
                // Reset the cached posts of every category
                for(int i=0;i<catStringArray.length();i++){
                    JSONObject catObj=catStringArray.getJSONObject(i);
                    String selectedCatPostKey=String.valueOf(catObj.getInt("id"));
                    SharedPreferences.Editor mEditor = context.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    mEditor.putString(selectedCatPostKey,"NOVAL" );
                    mEditor.commit();
                }
            }catch (JSONException je){
                je.printStackTrace();
            }
        }

        // A response key is rewritten only when it holds something other than the "NULL" sentinel,
        // so an already empty key is left untouched.
        if(!sharedpreferences.getString("POPCACHEDRESPONSE","NULL").equals("NULL")){
            SharedPreferences.Editor mEditor = context.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
            mEditor.putString("POPCACHEDRESPONSE","NULL" );
            mEditor.commit();
        }
        if(!sharedpreferences.getString("HOMECACHEDRESPONSE","NULL").equals("NULL")){
            SharedPreferences.Editor mEditor = context.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
            mEditor.putString("HOMECACHEDRESPONSE","NULL" );
            mEditor.commit();
        }
        if(!sharedpreferences.getString("BELOWHOMECACHEDRESPONSE","NULL").equals("NULL")){
            SharedPreferences.Editor mEditor = context.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
            mEditor.putString("BELOWHOMECACHEDRESPONSE","NULL" );
            mEditor.commit();
        }
        getRecentPost(context);
    }
    private void getRecentPost(final Context context){
        RequestQueue queue = Volley.newRequestQueue(context);
        // A new queue is built on every broadcast; clearing its cache stops the GET from being
        // answered with a stored copy.
        queue.getCache().clear();
        StringRequest sr = new StringRequest(Request.Method.GET,"http://newsportal.example/?json=get_recent_posts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // Volley delivers this on the main thread, and commit writes synchronously before
                // returning.
                SharedPreferences.Editor mEditor = sharedpreferences.edit();
                mEditor.putString("CACHEDRESPONSE",response);
                mEditor.putString("CACHEDTIME",new Date().toString());
                mEditor.commit();

            }
        }, new Response.ErrorListener() {
            // Errors are dropped, so CACHEDRESPONSE and CACHEDTIME keep their previous values.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        // The first attempt times out after 60 s; with one retry and a multiplier of 1, Volley
        // grows the timeout to 120 s for the second attempt, about three minutes in the worst
        // case.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                60*1000,
                1,
                1));
        queue.add(sr);
    }
}
