/*
 * Finds the nav bar items by content description and checks what each one starts. About opens the
 * About screen, and Send Feedback opens a chooser around a mail intent with a subject. Rate opens
 * a store view, and Share opens a chooser around a plain text share that ends with the app's web
 * store page. A long press on an item shows a toast with the item's name.
 */
package com.valvador.maskapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The nav bar's About, Send feedback, Rate and Share items, and the long press. */
@RunWith(RobolectricTestRunner.class)
public class NavBarTest extends AppTestBase {

    /**
     * Searches only under the space view and fails, naming the item, unless exactly one view
     * carries that description.
     */
    static View navItem(MainScreenActivity activity, String name) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.space).findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(name, 1, found.size());
        return found.get(0);
    }

    @Test
    public void itemsOpenAboutMailStoreAndShareAndLongPressNamesThem() throws Exception {
        MainScreenActivity activity = launch();
        // Shared tail of the store link, used with both the market scheme and the web page.
        String store = "details?id=com.valvador.maskapp&rdid=com.valvador.maskapp";

        navItem(activity, "About App").performClick();
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());

        navItem(activity, "Send Feedback").performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("developer@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Mask Curtain feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        navItem(activity, "Rate App").performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + store, rate.getData().toString());

        navItem(activity, "Share App").performClick();
        chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Mask Curtain", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + store));

        navItem(activity, "Share App").performLongClick();
        // Calls idle() before reading the toast, since the long press may show it through posted
        // work.
        idle();
        assertEquals("Share App", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
