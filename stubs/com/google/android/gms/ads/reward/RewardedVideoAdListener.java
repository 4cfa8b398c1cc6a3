// Stand-in for the Google Mobile Ads RewardedVideoAdListener: what a rewarded video reports.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** The video has loaded. */
    void a();

    /** The video has opened over the screen. */
    void b();

    /** The video has started playing. */
    void c();

    /** The video has closed. */
    void d();

    /** The user has left the app through the video. */
    void e();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
