// Stand-in for the Google Mobile Ads RewardedVideoAd: loads with no network; a show plays through and grants one day.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reportLoaded = new Runnable() {
        @Override
        public void run() {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }
    };
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Marks the video loaded and reports it to the listener, on the main thread. */
    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(reportLoaded);
    }

    /** Whether a video is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded video: opened, started, rewarded with one day, closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem(1));
            listener.onRewardedVideoAdClosed();
        }
    }

    /** Pause: nothing plays in the background here. */
    public void pause(Context context) {
    }

    /** Resume: nothing plays in the background here. */
    public void resume(Context context) {
    }

    /** Destroy: drops the listener and any pending load report. */
    public void destroy(Context context) {
        mainHandler.removeCallbacks(reportLoaded);
        listener = null;
        loaded = false;
    }
}
