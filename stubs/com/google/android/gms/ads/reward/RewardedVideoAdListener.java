// Stand-in for the Google Mobile Ads RewardedVideoAdListener: what a rewarded video reports.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** The video has loaded. */
    void onRewardedVideoAdLoaded();

    /** The video has opened over the screen. */
    void onRewardedVideoAdOpened();

    /** The video has started playing. */
    void onRewardedVideoStarted();

    /** The video has closed. */
    void onRewardedVideoAdClosed();

    /** The user has left the app through the video. */
    void onRewardedVideoAdLeftApplication();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
