/*
 * Counts checks in the "start_count" preference and asks on every gap-th one.
 */
package net.jalravan.ratingreminder.algorithm;

import android.content.Context;

import net.jalravan.ratingreminder.prefs.Prefs;
import net.jalravan.ratingreminder.log.Logger;

public class RegularAlgorithm implements Algorithm{
    private int gap;
    Context context;

    public RegularAlgorithm(Context context, int gap){
        this.context = context;
        this.gap = gap;
    }
    @Override
    public boolean shouldAsk() {
        int nbStart = Prefs.getInt(context, "start_count");
        // The pre-increment counts this check too: with gap 3, checks 3, 6 and 9 ask, and a gap of
        // 0 throws.
        Prefs.putInt(context, "start_count", ++ nbStart);
        Logger.log("RegularAlgo", "gap : " + gap + " / nbStart : " + nbStart);
        return nbStart % gap == 0;
    }
}
