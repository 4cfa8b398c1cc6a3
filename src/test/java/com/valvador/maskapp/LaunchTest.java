/*
 * Launches the main screen and checks two things: the first-run tooltip, which shows once, sits
 * above the nav bar space and closes on a tap; and the update check, which the app logs under the
 * AppUpdater tag on every third launch.
 */
package com.valvador.maskapp;

import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a launch without an action adds: the first-run tooltip and the update check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheTooltipOnce() throws Exception {
        MainScreenActivity activity = launch();
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("Tap the round button to turn the curtain on", ((TextView) tooltip.getContentView()).getText().toString());
        assertTrue(new PrefManager(app).getBoolean("toolTipShown"));
        int[] bubble = new int[2];
        tooltip.getContentView().getLocationOnScreen(bubble);
        int[] bar = new int[2];
        activity.findViewById(R.id.space).getLocationOnScreen(bar);
        // The bubble's bottom edge, its top plus its height, must not reach below the top of the
        // space view.
        assertTrue(bubble[1] + tooltip.getContentView().getHeight() <= bar[1]);

        tooltip.getContentView().performClick();
        assertFalse(tooltip.isShowing());

        launch();
        // The same popup is still the latest, so the second launch opened no new tooltip.
        assertEquals(tooltip, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void everyThirdLaunchChecksForUpdates() throws Exception {
        for (int launch = 1; launch <= 3; launch++) {
            launch();
            // Integer division gives 0, 0 and 1 for launches 1 to 3, so only the third launch may
            // add a log entry; the count is cumulative within the test.
            assertEquals("launch " + launch, launch / 3, ShadowLog.getLogsForTag("AppUpdater").size());
        }
    }
}
