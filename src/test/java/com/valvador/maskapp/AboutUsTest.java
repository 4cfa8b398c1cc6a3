/*
 * Opens the About Us screen, checks its version line, taps each link row by its visible title and
 * inspects the intent it starts. It then checks that pressing back uses up the loaded interstitial
 * and finishes the screen, with the looper idling and the started-activity queue coming from
 * AppTestBase.
 */
package com.valvador.maskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest extends AppTestBase {

    /**
     * Depth-first search in child order for the first TextView whose whole text equals text;
     * returns null when no view in the tree matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * title is a string resource id resolved through the activity, so the lookup matches the label
     * as displayed; each call consumes one entry from the started-activity queue.
     */
    private Intent tap(AboutUsActivity activity, int title) {
        find(activity.findViewById(R.id.mainView), activity.getString(title)).performClick();
        return nextStarted();
    }

    @Test
    public void pageShowsVersionAndLinksAndBackShowsTheInterstitial() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        idle();
        View page = activity.findViewById(R.id.mainView);
        assertTrue(find(page, "Version 1.0") != null);

        Intent mail = tap(activity, R.string.contact_me);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@example.com", mail.getDataString());
        assertEquals("http://developer.example", tap(activity, R.string.visit_my_profile).getDataString());
        assertEquals("market://details?id=com.example.locationassist",
                tap(activity, R.string.download_other_apps).getDataString());

        // The ad must already be loaded once setup and idle are done, or the back check below
        // would prove nothing.
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }
}
