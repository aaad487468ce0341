// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (no ad server here): an empty
// FrameLayout, usable from XML. loadAd never shows an ad; it reports onAdFailedToLoad(ERROR_CODE_NO_FILL)
// to the AdListener on the main looper. XML attributes (ads:adSize, ads:adUnitId) are not read.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
