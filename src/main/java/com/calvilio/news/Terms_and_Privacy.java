/*
 * Shows a web page full screen with a title above it. The address comes from the DATAURL extra or,
 * when that is absent, from URL, and the title from CONTENT or else NAME. A WebViewClient keeps
 * each followed link inside this WebView and pairs a progress dialog with each page load, showing
 * it on start and dismissing it on finish. The back image or Back closes the screen.
 */
package com.calvilio.news;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Terms_and_Privacy extends AppCompatActivity {
    WebView detail_web_ontent;
    String page_url, content_data;
    TextView content;
    ImageView settings__help_back_img;
    ImageButton call_button;
    TextView call_text;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_terms_and__privacy);

        detail_web_ontent = (WebView) findViewById(R.id.detail_web_ontent1);
        settings__help_back_img = (ImageView) findViewById(R.id.settings__help_back_img);
        content = (TextView) findViewById(R.id.content);
        Bundle extras = getIntent().getExtras();
        // CommonWebView_Activity and CommentActivity pass their page as "URL" and title as "NAME".
        page_url = extras.getString("DATAURL", extras.getString("URL"));
        // As with page_url, the two-argument getString returns the second key's value when the
        // first key is missing or holds null.
        content_data = extras.getString("CONTENT", extras.getString("NAME"));
        pDialog = new ProgressDialog(Terms_and_Privacy.this);
        pDialog.setMessage("Loading..");
        // Cancelable lets Back dismiss the dialog while the page keeps loading.
        pDialog.setCancelable(true);
        Log.d("detail_web_ontent", "" + page_url);
        content.setText(content_data);

        detail_web_ontent.getSettings().setJavaScriptEnabled(true);
        detail_web_ontent.loadUrl(page_url);
        detail_web_ontent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                pDialog.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Each followed link starts a new page, so the dialog reappears and is dismissed
                // once per page.
                pDialog.dismiss();

                super.onPageFinished(view, url);

            }
        });

        settings__help_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A page still loading would show or dismiss the dialog after its window is gone.
        detail_web_ontent.stopLoading();
        pDialog.dismiss();
        super.onDestroy();
    }
}
