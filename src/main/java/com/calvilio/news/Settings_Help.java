/*
 * Help screen whose call button dials a fixed number, going through the runtime CALL_PHONE
 * permission on API 23 and later. A click either asks for the permission or calls call_function
 * directly. When the user grants it, onRequestPermissionsResult calls call_function, which checks
 * the permission again before starting ACTION_CALL. The back image only finishes, while the system
 * back button also starts Main_DashBoard with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.calvilio.news;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class Settings_Help extends AppCompatActivity {
    String position,content_data;
    WebView detail_web_ontent;
    ImageView settings__help_back_img,call_button;
    TextView call_text,content;
    /**
     * Request code matched in onRequestPermissionsResult so that only this request places the
     * call.
     */
    private static final int MY_PERMISSION_REQUEST_CALL_PHONE = 111;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings__help);

        settings__help_back_img = (ImageView)findViewById(R.id.settings__help_back_img);
        call_button =(ImageView)findViewById(R.id.Help_call_button);
        call_text =(TextView)findViewById(R.id.Help_call_number_text);
        content= (TextView) findViewById(R.id.content);
        call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before API 23, permissions are granted at install, so the call goes straight
                // through. On 23+ without permission, this click only asks, and the call is
                // placed from onRequestPermissionsResult once it is granted.
                if ((ContextCompat.checkSelfPermission(Settings_Help.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                MY_PERMISSION_REQUEST_CALL_PHONE);
                    }
                }  else {
                    call_function();
                }
            }
        });

        settings__help_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds an ACTION_CALL intent for a tel: URI and returns silently if CALL_PHONE is not
     * granted, since starting ACTION_CALL without it throws a SecurityException.
     */
    public void call_function(){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+"5550100"));
        if (ActivityCompat.checkSelfPermission(Settings_Help.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, so its length is checked before
        // the first result is read; a denial places no call.
        if (requestCode == MY_PERMISSION_REQUEST_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call_function();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen, then starts the dashboard with CLEAR_TOP so activities above an
        // existing dashboard are removed.
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(),Main_DashBoard.class ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.backenter, R.anim.backexit);
    }
}
