/*
 * Checks that the main screen shows the Location Assist card while that package is not installed
 * and that the card's download button starts a store view intent for it. After the package is
 * installed, a fresh launch must hide the card.
 */
package com.valvador.maskapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Location Assist card shows while that app is missing, and its button opens the store. */
@RunWith(RobolectricTestRunner.class)
public class LocationAssistTest extends AppTestBase {

    @Test
    public void cardOffersTheStoreUntilInstalled() throws Exception {
        MainScreenActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationAssist).getVisibility());
        activity.findViewById(R.id.downloadLocationAssist).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.locationassist&rdid=com.example.locationassist",
                store.getData().toString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.locationassist";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The test relaunches before checking, since only a newly started screen is expected to
        // see the package just installed.
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.locationAssist).getVisibility());
    }
}
