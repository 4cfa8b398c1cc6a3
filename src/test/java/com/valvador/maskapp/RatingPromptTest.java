/*
 * Drives the main screen through pause-resume cycles with a Robolectric controller and watches for
 * the dialog fragment tagged "rating". No prompt may appear before the fourth resume. On that
 * resume the dialog must hold the library's image frame and a "Rate it" button. Pressing the
 * button must start the Play Store app on this app's details page and set the shared "rated" flag.
 * After that, resumes five to eight show nothing, including the eighth, which would otherwise ask
 * again.
 */
package com.valvador.maskapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import net.jalravan.ratingreminder.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen asks on every 4th resume with the image dialog, until rated in Google Play. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest extends AppTestBase {

    /**
     * Gives null while no rating dialog has been added, so the asserts can test for its absence.
     */
    private static DialogFragment prompt(MainScreenActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rating");
    }

    @Test
    public void everyFourthResumeAsksUntilRated() throws Exception {
        ActivityController<MainScreenActivity> controller = launchController();
        MainScreenActivity activity = controller.get();
        // The launch counts as resume 1. Each pass first checks that the previous resume left no
        // prompt, then performs resume 2, 3 and 4, so the dialog can only exist after the loop.
        for (int resume = 2; resume <= 4; resume++) {
            assertNull("resume " + (resume - 1), prompt(activity));
            controller.pause().resume();
            idle();
        }
        AlertDialog dialog = (AlertDialog) prompt(activity).getDialog();
        assertNotNull(dialog.findViewById(net.jalravan.ratingreminder.R.id.frameLayout1));
        assertEquals("Rate it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = nextStarted();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.valvador.maskapp", store.getData().toString());
        assertTrue(Prefs.getBoolean(app, "rated"));

        for (int resume = 5; resume <= 8; resume++) {
            controller.pause().resume();
            idle();
            assertNull("resume " + resume, prompt(activity));
        }
    }
}
