// Stand-in for the Google Mobile Ads RewardItem: the reward a watched video grants.
package com.google.android.gms.ads.reward;

public class RewardItem {

    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    /** The amount granted. */
    public int getAmount() {
        return amount;
    }
}
