// Stand-in for the ads SDK's banner view, written for this project: no ad service is contacted,
// every loadAd reports that no ad was served, so the screens keep their ad slots hidden.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends FrameLayout {

    /** The code the listener gets from loadAd: the request went through but no ad was served. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Reported later, as a real ad request would be, so a listener set after loadAd still hears it.
    public void loadAd(PublisherAdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
