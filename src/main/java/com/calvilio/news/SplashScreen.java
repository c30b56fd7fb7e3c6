/*
 * Shows a full-screen splash, fetches one promoted post as JSON with Volley and, once its
 * thumbnail has loaded, reveals the image and title before handing over to Main_DashBoard.
 * onCreate hides both views and starts loadsplashData. The response listener, the Picasso callback
 * and the error listener each end in gotoDash, so a bad reply, a failed image or a network error
 * still moves on to the dashboard. gotoDash waits on its own thread before starting the dashboard
 * and finishing this activity, and onDestroy stops the request queue.
 */
package com.calvilio.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    ImageView sponsor_img;
    TextView textView11;
    LinearLayout image_layout;
    /**
     * Created on first use by loadsplashData and stopped in onDestroy; it stays null until the
     * first load.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        sponsor_img = (ImageView) findViewById(R.id.sponsor_img);
        image_layout = (LinearLayout) findViewById(R.id.image_layout);
        textView11 = (TextView) findViewById(R.id.textView11);
        // Title and image stay hidden until Picasso reports the thumbnail loaded, so a failed
        // image or parse leaves the splash without them.
        textView11.setVisibility(View.GONE);
        image_layout.setVisibility(View.GONE);
        loadsplashData();
    }

    private void loadsplashData() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Clearing Volley's cache makes the GET go to the network each time rather than reuse a
        // stored reply.
        requestQueue.getCache().clear();
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://newsdesk.example/?json=get_splashscreen", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray items = jsonObject.getJSONArray("posts");
                    // Only the first post is used. An empty posts array or a missing title or
                    // thumbnail throws JSONException, which the catch below turns into a plain
                    // move to the dashboard.
                    JSONObject single = items.getJSONObject(0);
                    String textMessage = single.getString("title");
                    textView11.setText(textMessage);
                    // Both NO_CACHE policies make Picasso skip its memory cache and the HTTP cache
                    // on lookup, so a changed image behind the same address is fetched fresh.
                    Picasso.with(SplashScreen.this)
                            .load(single.getString("thumbnail"))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(sponsor_img, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    image_layout.setVisibility(View.VISIBLE);
                                    textView11.setVisibility(View.VISIBLE);
                                    gotoDash();
                                }

                                @Override
                                public void onError() {
                                    Log.d("Failure", "Failure");
                                    gotoDash();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoDash();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", error.toString());
                // Only no-connection and timeout errors show a message. Every error goes on to
                // the dashboard.
                if (error instanceof NoConnectionError) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please check your Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                if (error instanceof TimeoutError) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Unexpected server connectivity issue, please try again", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                gotoDash();
            }
        });
        try {
            // StringRequest.getHeaders declares AuthFailureError, so even this logging call needs
            // the try.
            Log.e("STRINGREQUEST", stringRequest.getHeaders().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first timeout is 60000 ms, with one retry and multiplier 1.0. Volley adds timeout
        // times multiplier on each retry, so the retry waits 120000 ms, and a silent server
        // reaches onErrorResponse after about 180 s before gotoDash adds its own delay.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    // Go to Dashboard after 3 seconds
    private void gotoDash() {
        // Sleeping on a separate thread keeps the UI thread free while the splash stays up. An
        // exception inside the thread is caught and ignored, and the steps after it are skipped.
        Thread splashtimer = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    Intent in = new Intent(SplashScreen.this, Main_DashBoard.class);
                    startActivity(in);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // finish removes the splash from the back stack so Back from the dashboard
                    // does not return here.
                    finish();
                } catch (Exception e) {

                }
            }
        };
        splashtimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads so no further requests run after the
            // activity is gone.
            requestQueue.stop();
        }
    }
}
