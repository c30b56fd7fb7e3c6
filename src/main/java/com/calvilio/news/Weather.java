/*
 * Shows the current weather for the device's position on a full-screen page. onCreate stamps the
 * date and time and reads the LOCATION flag from the CYPRUS_MAIL preferences; unless that flag is
 * "NO", it calls getweather, and the two try-again views call getweather again. getweather checks
 * the location permission and asks for it with request code 1 when it is missing;
 * onRequestPermissionsResult handles the answer. Otherwise getweather reads coordinates from
 * GPSTracker and passes them to weather_update. weather_update sends a GET through the Volley
 * queue and fills the text views from the JSON reply. On failure it either brings up the
 * no-internet panel or shows a red snackbar, and onDestroy stops the queue.
 */
package com.calvilio.news;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.calvilio.news.utilities.GPSTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather extends AppCompatActivity {

    /**
     * Text views that weather_update fills from the reply; try_again and try_again1 act as retry
     * buttons that rerun getweather.
     */
    TextView weather_location,weather_temp,weather_current_condition,weather_day,
            weather_humidity,weather_wind,weather_time,weather_loc,weather_day1,weather_time1,try_again,try_again1;
    /**
     * relativeLayout is the error frame and linearLayout holds the weather content. The only panel
     * this code reveals in the frame is internet_vailability, on timeout or no connection, while
     * location is hidden in that case.
     */
    RelativeLayout relativeLayout;
    LinearLayout linearLayout,location,internet_vailability;

    /**
     * Coordinates read from GPSTracker in getweather. They start at 0, and a latitude of exactly 0
     * stops the fetch.
     */
    Double latitude = new Double(0);
    Double longitude = new Double(0);

    /**
     * Replaced on every getweather call and again in onRequestPermissionsResult, so each attempt
     * reads a new tracker.
     */
    GPSTracker gps;
    Context mContext;

    /**
     * main holds the "main" condition from the last reply. strDate and timeOfDay are set once
     * in onCreate, and timeOfDay holds the clock time in "hh:mm a" form, such as 03:45 PM.
     */
    String main,strDate,timeOfDay;
    /**
     * Built on the first weather_update and kept for later retries, so repeated taps share one
     * queue until onDestroy stops it.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws. Together
        // with FLAG_FULLSCREEN it removes the title bar and status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_weather);

        weather_location=(TextView)findViewById(R.id.weather_location);
        weather_temp=(TextView)findViewById(R.id.weather_temp);
        weather_current_condition=(TextView)findViewById(R.id.weather_current_weather);
        weather_humidity=(TextView)findViewById(R.id.weather_humidity);
        weather_wind=(TextView)findViewById(R.id.weather_wind);
        weather_time=(TextView)findViewById(R.id.weather_time);
        weather_day=(TextView)findViewById(R.id.weather_day);
        weather_loc=(TextView)findViewById(R.id.weather_loc);

        relativeLayout= (RelativeLayout)findViewById(R.id.frame);
        linearLayout= (LinearLayout)findViewById(R.id.linear);
        try_again= (TextView)findViewById(R.id.try_again);
        try_again1=(TextView)findViewById(R.id.try_again1);

        location=(LinearLayout)findViewById(R.id.location);
        internet_vailability=(LinearLayout)findViewById(R.id.internet_vailability);

        // One Calendar snapshot feeds both formats, so the date and the time describe the same
        // moment. "dd MMM yyyy" gives a two-digit day, a short month name in the default locale
        // and a four-digit year.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        strDate = sdf.format(calendar.getTime());
        SimpleDateFormat timeFormat= new SimpleDateFormat("hh:mm a");
        timeOfDay= timeFormat.format(calendar.getTime());


        // LOCATION defaults to "NOTSET" when it was never saved. Any value other than "NO", that
        // default included, lets the weather load.
        SharedPreferences preferences= getSharedPreferences("CYPRUS_MAIL",MODE_PRIVATE);
        String shared_location=preferences.getString("LOCATION","NOTSET");

        if (shared_location.equals("NO")) {
            Toast.makeText(Weather.this, "You have disabled the location menu under setting page.", Toast.LENGTH_SHORT).show();
        }
        else {
            getweather();
        }


        // Both retry views rerun the full permission and location check rather than just resending
        // the request, so a fix obtained since the last attempt is used.
        try_again1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getweather();
            }
        });

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getweather();
            }
        });

    }


    /**
     * Every attempt starts here. Without permission it only asks for it and returns, leaving the
     * fetch to onRequestPermissionsResult. With permission it reads a fix and hands it to
     * weather_update, or offers the location settings when GPSTracker reports it cannot get a
     * location.
     */
    public  void getweather(){

        Log.d("Weather_called","weather called2");

        mContext=this;
        final ProgressDialog progress = new ProgressDialog(Weather.this);
        progress.setMessage("Accessing Location");
        progress.setCancelable(false);

        // The permission request is made only when fine and coarse are both denied, so with coarse
        // alone granted the code goes on to GPSTracker. Only fine location is requested, with code
        // 1, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            progress.dismiss();
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        else {
            gps=new GPSTracker(mContext,Weather.this);
            if(gps.canGetLocation()){

                Log.d("Weather_called","canGetLocation");

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                Log.d("Weather_called",""+latitude);

                // A latitude of exactly 0 counts as no fix. Nothing is fetched and no message is
                // shown.
                if (latitude==0) {
                    progress.dismiss();
                }
                else {
                    progress.dismiss();
                    weather_update(latitude,longitude);
                }

            }else
                {
                // Can't get location.
                // GPS or network is not enabled.
                // Ask user to enable GPS/network in settings.
                progress.dismiss();
                // The Settings button opens the system location-source screen through
                // ACTION_LOCATION_SOURCE_SETTINGS, and Cancel just closes the dialog.
                AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("GPS is settings");
                alertDialogBuilder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                alertDialogBuilder.setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent= new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Hides the error frame, then sends a single GET on the screen's one queue.
     */
    private void weather_update(double latitude, double longitude) {
        relativeLayout.setVisibility(View.GONE);
        final ProgressDialog progress = new ProgressDialog(Weather.this);
        progress.setMessage("Updating Weather");
        progress.setCancelable(false);

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The cache is cleared before each send so that a retry fetches a fresh reply instead of a
        // stored one.
        requestQueue.getCache().clear();

        // units=metric returns the temperature in Celsius and the wind speed in metres per second.
        // The coordinates are joined with Double.toString, so 34.68 becomes "lat=34.68".
        String URL="http://api.openweathermap.org/data/2.5/weather?lat="+latitude+"&lon="+longitude+"&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID";

        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {

                            @Override
                    public void onResponse(String response) {


                        Log.d("responsesearch", "" + response.toString());

                        // The content view is made visible before parsing, so it stays shown even
                        // if parsing then fails and a snackbar appears.
                        linearLayout.setVisibility(View.VISIBLE);

                        if (progress!=null) {
                            progress.dismiss();
                        }

                        try {

                            // Every setText call comes after all the JSON lookups. A missing key
                            // or malformed reply therefore throws into the catch below before any
                            // view changes, leaving the earlier text in place.
                            JSONObject result = new JSONObject(response);
                            String city_name=result.getString("name");


                            JSONObject coord = result.getJSONObject("coord");
                            String lat=coord.getString("lat");
                            String lng=coord.getString("lon");

                            JSONArray weather=result.getJSONArray("weather");
                            // Each pass overwrites the field, so when several conditions come back
                            // only the last one's "main" is shown. With an empty array the field
                            // keeps its earlier value, which is null on the first load.
                            for (int i = 0; i < weather.length(); i++) {
                                JSONObject value = weather.getJSONObject(i);
                                main=value.getString("main");
                            }

                            // This local JSONObject hides the String field of the same name, which
                            // is why the condition is later read as Weather.this.main.
                            JSONObject main = result.getJSONObject("main");
                            String temp=main.getString("temp");
                            // temp arrives as a decimal string. For 21.6, Math.round gives 22 and
                            // the view shows "  22°"; halves round up, so -0.5 becomes 0.
                            Double d=new Double(temp);

                            String humidity=main.getString("humidity");


                            JSONObject wind = result.getJSONObject("wind");
                            String speed=wind.getString("speed");

                            JSONObject sys = result.getJSONObject("sys");
                            Log.d("country",""+sys.toString());
                            String country=sys.getString("country");

                            int temperature=(int)Math.round(d);

                            weather_location.setText(city_name);
                            weather_temp.setText("  "+String.valueOf(temperature)+"°");
                            weather_current_condition.setText(Weather.this.main);
                            weather_wind.setText(speed+" m/s");
                            weather_humidity.setText(humidity+" %");
                            // The date string goes into weather_time and the clock time into
                            // weather_day.
                            weather_time.setText(strDate);
                            weather_day.setText(timeOfDay);

                        } catch (Exception e) {
                            Log.d("response_error", "" + e.toString());
                            showsnackbar("Something has gone wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress!=null){
                    progress.dismiss();
                }

                // In Volley NoConnectionError extends NetworkError, so it must be tested before
                // the NetworkError branch to reach the no-internet panel. TimeoutError is not a
                // NetworkError and needs its own test.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    linearLayout.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    location.setVisibility(View.GONE);
                    internet_vailability.setVisibility(View.VISIBLE);
                }
                else if (error instanceof AuthFailureError) {
                    showsnackbar("Something has gone wrong");
                } else if (error instanceof ServerError) {
                    showsnackbar("Something has gone wrong");
                } else if (error instanceof NetworkError) {
                    showsnackbar("Network Error");
                } else if (error instanceof ParseError) {
                    showsnackbar("Something has gone wrong");
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after the first weather_update, hence the null check; stopping it
        // ends its dispatch threads along with the screen.
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Anchors the snackbar to the weather content view and recolours it red with white text.
     * snackbar_text is the design library's own text view inside the snackbar layout.
     */
    private void showsnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.linear), message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#C40034"));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Handles only request code 1, sent from getweather. mContext is set there before the request,
     * so it is non-null here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Follows getweather's success path. When no location source is enabled, it
                    // uses GPSTracker's own settings alert instead of the dialog built in
                    // getweather.
                    gps=new GPSTracker(mContext,Weather.this);
                    // Check if GPS enabled. As in getweather, a latitude of 0 means no fix yet.
                    if(gps.canGetLocation()) {
                        if (gps.getLatitude() != 0)
                            weather_update(gps.getLatitude(),gps.getLongitude());
                    }
                    else {
                        gps.showSettingsAlert();
                    }


                } else {

                    // A denied or cancelled request only shows this toast; a tap on either
                    // try-again view starts the permission check again.
                    Toast.makeText(mContext,"You need to grant the location permission from your settings",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
