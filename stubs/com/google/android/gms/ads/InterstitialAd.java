// Stand-in for the Google Mobile Ads InterstitialAd: loads with no network; a show opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Accepted and unused: no ad is fetched. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Marks the ad loaded and reports it to the listener, on the main thread. */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: opened, then closed; afterwards it is no longer loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
