/*
 * Decides on each call whether to ask for a rating, spacing the asks further apart every time,
 * with its state kept in Prefs so it survives restarts.
 */
package net.jalravan.ratingreminder.algorithm;

import android.content.Context;

import net.jalravan.ratingreminder.prefs.Prefs;
import net.jalravan.ratingreminder.log.Logger;

public class DoubleGapAlgorithm implements Algorithm {
    /**
     * The starting gap, used while double_gap is still unset.
     */
    private int gap;
    Context context;

    public DoubleGapAlgorithm(Context context, int gap) {
        this.context = context;
        this.gap = gap;
    }

    @Override
    public boolean shouldAsk() {
        // Counts calls since the last ask in double_gap_count; each ask doubles the gap kept in
        // double_gap, so gap 3 asks at 3, 9 and 21.
        int currentGap = Prefs.getInt(context, "double_gap");
        // An unset key reads as 0 from Prefs, meaning no ask has happened yet; a gap of 1 or less
        // asks on the first call.
        if (currentGap == 0) {
            currentGap = gap;
        }
        int nbStart = Prefs.getInt(context, "double_gap_count") + 1;
        Logger.log("DoubleGapAlgo", "gap : " + currentGap + " / nbStart : " + nbStart);
        if (nbStart >= currentGap) {
            Prefs.putInt(context, "double_gap_count", 0);
            Prefs.putInt(context, "double_gap", currentGap * 2);
            return true;
        }
        Prefs.putInt(context, "double_gap_count", nbStart);
        return false;
    }
}
