// Stand-in for the Google Mobile Ads AdListener: the callbacks an ad reports, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad has opened over the screen. */
    public void onAdOpened() {
    }

    /** The ad has closed; the user is back in the app. */
    public void onAdClosed() {
    }

    /** The user has left the app through the ad. */
    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
