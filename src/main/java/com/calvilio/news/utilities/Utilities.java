/*
 * Static helpers that show Snackbar messages on a given view, turn Volley errors into user-facing
 * text, and check form input against character whitelists. They keep no state: each call builds
 * and shows its own Snackbar or compiles its own pattern. The "TryAgain" variants restart the
 * calling activity by finishing it and relaunching the intent that started it. showVolleyError
 * tests error types in a fixed order, and that order matters because Volley error classes inherit
 * from one another.
 */
package com.calvilio.news.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utilities {
    /**
     * Same as showSnakbarTypeTwo except in duration: this one hides itself after LENGTH_LONG, the
     * other stays until dismissed.
     */
    public static void showSnakbarTypeOne(View view, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
    public static void showSnakbarTypeTwo(View view, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Action", null).show();
    }
    /**
     * Stays on screen until acted on; the fixed text "NoInternetConnectivity" is shown as is.
     */
    public static void showSnakbarTypeThree(View view, Activity activity){
        Snackbar.make(view, "NoInternetConnectivity", Snackbar.LENGTH_INDEFINITE)
                .setAction("TryAgain", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent is read before finish so that the relaunch carries the same
                        // action and extras, rebuilding the activity from scratch.
                        Intent mIntent=activity.getIntent();
                        activity.finish();
                        activity.startActivity(mIntent);
                    }
                }).setActionTextColor(Color.CYAN).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);

            }
        }).show();
    }
    /**
     * Same as showSnakbarTypeThree, but with the caller's message.
     */
    public static void showSnakbarTypeFour(View view, Activity activity, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("TryAgain", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent=activity.getIntent();
                        activity.finish();
                        activity.startActivity(mIntent);
                    }
                }).setActionTextColor(Color.CYAN).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }
        }).show();
    }
    /**
     * Like showSnakbarTypeOne, but with no action button.
     */
    public static void showSnockBar(View v, String msg){
        final Snackbar snackbar = Snackbar
                .make(v, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * NoConnectionError is a subclass of NetworkError, so it has to be tested first to get its own
     * message. Any error type not listed here shows nothing.
     */
    public static void showVolleyError(VolleyError error, View childView) {
        if (error instanceof NoConnectionError) {
            Snackbar.make(childView, "Please check your Internet Connection", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof TimeoutError) {
            Snackbar.make(childView, "Unexpected server connectivity issue, please try again", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof AuthFailureError) {

            Snackbar.make(childView, "Authentication Failure", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ServerError) {

            // Only a 400 response with a body is parsed for a message; every other server status
            // gets the generic text.
            if (error.networkResponse.statusCode == 400 && error.networkResponse.data != null) {
                // toString on a byte array gives its type and hash, not the body, so this value is
                // only logged; the readable text is decoded below with the platform default
                // charset.
                String errorData = error.networkResponse.data.toString();
                String errorResult = "";
                try {
                    Log.d("errorData", errorData);
                    errorResult = new String(error.networkResponse.data);
                    Log.d("errorResult ", errorResult);
                    JSONObject obj = new JSONObject(errorResult);
                    // Each key is checked on its own, so a body such as {"message":"Bad id"} shows
                    // "Bad id", a body with two of the keys shows two Snackbars in turn, and a
                    // JSON body with none of them shows nothing.
                    if (obj.has("Message")) {
                        Snackbar.make(childView, obj.getString("Message"), Snackbar.LENGTH_LONG).show();
                    }
                    if (obj.has("message")) {
                        Snackbar.make(childView, obj.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                    if (obj.has("msg")) {
                        Snackbar.make(childView, obj.getString("msg"), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(childView, errorResult, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(childView, "Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        } else if (error instanceof NetworkError) {
            Snackbar.make(childView, "Something went wrong", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ParseError) {
            // Parse errors are not shown to the user
        }
    }
    /**
     * Rejects null and empty input. Otherwise every character must be a letter, digit, hyphen,
     * slash, space, parenthesis, '@', ',', '.' or '#'; for example "12 Main St." passes and "a_b"
     * fails. The pattern is compiled again on each call.
     */
    public static boolean isValidField(String str){
        if(str==null || str.length()==0){
            return false;
        }
        else{
            String PATTERN = "^[a-zA-Z0-9-\\/ ()@,.#]*$";
            Pattern pattern = Pattern.compile(PATTERN);
            return pattern.matcher(str).matches();
        }
    }
    /**
     * Uses the same rule as isValidField but also allows '?', so "Open on Sunday?" passes only
     * here.
     */
    public static boolean isValidEnquiry(String str){
        if(str==null || str.length()==0){
            return false;
        }
        else{
            String PATTERN = "^[a-zA-Z0-9-\\/ ()@,.#?]*$";
            Pattern pattern = Pattern.compile(PATTERN);
            return pattern.matcher(str).matches();
        }
    }
}
