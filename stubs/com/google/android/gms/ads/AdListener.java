// Stand-in for the Google Mobile Ads AdListener: the callbacks an ad reports, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }

    /** The ad has opened over the screen. */
    public void b() {
    }

    /** The ad has closed; the user is back in the app. */
    public void c() {
    }

    /** The user has left the app through the ad. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
