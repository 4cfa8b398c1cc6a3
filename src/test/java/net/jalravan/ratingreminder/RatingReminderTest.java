/*
 * Runs the rating library against a bare FragmentActivity. Each test builds a reminder with the
 * basic dialog, a gap of 3 and a list of stores. It then calls showIfNeeded and looks up the
 * fragment tagged "rating" after idling the main looper. The tests check which calls ask under
 * each algorithm and that declining keeps the prompts coming. With several installed stores a
 * chooser appears, and picking one starts that store and ends the prompts. A store with no app
 * behind it yields a toast.
 */
package net.jalravan.ratingreminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import net.jalravan.ratingreminder.prefs.Prefs;
import net.jalravan.ratingreminder.type.AlgorithmType;
import net.jalravan.ratingreminder.type.DialogType;
import net.jalravan.ratingreminder.type.StoreType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating library: its three algorithms, the basic dialog, the rated flag and the store chooser. */
@RunWith(RobolectricTestRunner.class)
public class RatingReminderTest {

    private FragmentActivity host;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume so that fragments can be
        // added to it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * With no stores given the list is empty; the schedule tests need none because they only
     * decline.
     */
    private RatingReminder reminder(AlgorithmType algorithm, StoreType... stores) {
        RatingReminder reminder = new RatingReminder(host);
        reminder.setAlgorithm(algorithm);
        reminder.setDialogType(DialogType.BASIC_DIALOG);
        reminder.setGap(3);
        reminder.setStores(new ArrayList<>(Arrays.asList(stores)));
        return reminder;
    }

    private AlertDialog ask(RatingReminder reminder) {
        reminder.showIfNeeded();
        // Idling runs the pending fragment transaction; without it the lookup by tag could miss a
        // dialog that was just shown.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("rating");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** One mark a call: x asked (then declined), - not asked. */
    private String pattern(RatingReminder reminder, int calls) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            AlertDialog dialog = ask(reminder);
            marks.append(dialog == null ? '-' : 'x');
            if (dialog != null) {
                assertEquals("Rate now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                // Declining dismisses the dialog, and with it the DialogFragment, so the next
                // call's lookup reflects only that call.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return marks.toString();
    }

    private void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void algorithmsAskOnTheirScheduleAndDecliningKeepsAsking() {
        assertEquals("xxx", pattern(reminder(AlgorithmType.NO_GAP_ALGO), 3));
        // With a gap of 3 the regular algorithm asks on calls 3, 6 and 9. The double-gap one asks
        // on call 3, then after gaps of 6 and 12 calls, on calls 9 and 21.
        assertEquals("--x--x--x", pattern(reminder(AlgorithmType.REGULAR_ALGO), 9));
        assertEquals("--x-----x-----------x", pattern(reminder(AlgorithmType.DOUBLE_GAP_ALGO), 21));
    }

    @Test
    public void severalStoresGiveAChooserAndPickingOneEndsThePrompts() {
        for (String store : new String[]{"com.android.vending", "com.amazon.venezia"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = store;
            // Only Google Play and Amazon are installed, so Yandex is left out and the chooser has
            // two rows, with Amazon second.
            shadowOf(host.getPackageManager()).installPackage(info);
        }
        RatingReminder reminder = reminder(AlgorithmType.NO_GAP_ALGO,
                StoreType.GOOGLE_PLAYSTORE, StoreType.AMAZON_STORE, StoreType.YANDEX_STORE);
        press(ask(reminder));
        // With several stores, pressing rate only opens the chooser; the rated flag is set once a
        // store is picked.
        assertFalse(Prefs.getBoolean(host, "rated"));

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("Amazon Appstore", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("com.amazon.venezia", store.getPackage());
        assertEquals("amzn://apps/android?p=com.valvador.maskapp", store.getData().toString());
        assertTrue(Prefs.getBoolean(host, "rated"));
        assertNull(ask(reminder));
    }

    @Test
    public void missingStoreAppSaysSo() {
        // checkActivities(true) makes an unresolvable startActivity throw instead of being
        // recorded, so the Kurio intent fails and the library must report it.
        shadowOf(host.getApplication()).checkActivities(true);
        press(ask(reminder(AlgorithmType.NO_GAP_ALGO, StoreType.KURIO_STORE)));
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }
}
