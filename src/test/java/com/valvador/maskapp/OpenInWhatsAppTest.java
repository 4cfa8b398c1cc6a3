/*
 * Drives the screen that opens a chat from a country prefix and a phone number. The prefix is
 * saved to preferences as it is typed, and the open button is enabled only while a number is
 * present. A click uses up the loaded interstitial and starts a view intent for a chat link built
 * from the prefix and the number. If no app handles the chat link, the store page opens, and a
 * number the app rejects shows a bad-data text. Numbers can also arrive through share or dial
 * intents, and a shortcut reopens the screen through the main screen.
 */
package com.valvador.maskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenInWhatsAppTest extends AppTestBase {

    /**
     * Builds the screen with the given intent, runs setup, then calls idle() so posted work is
     * done before the checks.
     */
    private OpenInWhatsAppActivity open(Intent intent) {
        OpenInWhatsAppActivity activity = Robolectric.buildActivity(OpenInWhatsAppActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(OpenInWhatsAppActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(OpenInWhatsAppActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void prefixAndNumberOpenTheChatAfterTheInterstitial() {
        prefs.putString("prefix", "91");
        OpenInWhatsAppActivity activity = open(new Intent(app, OpenInWhatsAppActivity.class));
        View openButton = activity.findViewById(R.id.btn_open);
        assertEquals("91", text(activity, R.id.edtTxt_prefix));
        assertFalse(openButton.isEnabled());

        type(activity, R.id.edtTxt_number, "9876543210");
        assertTrue(openButton.isEnabled());
        assertTrue(activity.interstitialAd.isLoaded());
        openButton.performClick();

        assertFalse(activity.interstitialAd.isLoaded());
        Intent chat = nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The link joins prefix and number with no separator: 91 plus 9876543210 gives
        // 919876543210.
        assertEquals("whatsapp://send/?phone=919876543210", chat.getDataString());

        type(activity, R.id.edtTxt_prefix, "44");
        // Typing alone saves the new prefix; no click is needed.
        assertEquals("44", prefs.getString("prefix"));
        type(activity, R.id.edtTxt_number, "");
        assertFalse(openButton.isEnabled());
    }

    @Test
    public void missingWhatsAppOpensTheStorePageAndBadDataShowsItsText() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.whatsapp";
        // Only the store page resolves, so the chat link has no handler and the screen must fall
        // back.
        onlyHandled(Intent.parseUri(store, 0));
        OpenInWhatsAppActivity activity = open(new Intent(app, OpenInWhatsAppActivity.class));
        View badData = activity.findViewById(R.id.txt_badData);

        type(activity, R.id.edtTxt_number, "9876543210");
        // sendButtonClick is called directly with a null view, so it must work without the clicked
        // view.
        activity.sendButtonClick(null);
        assertEquals(store, nextStarted().getDataString());
        assertEquals(View.GONE, badData.getVisibility());

        type(activity, R.id.edtTxt_number, "#Intent;");
        activity.sendButtonClick(null);
        assertEquals(View.VISIBLE, badData.getVisibility());
        // Rejected input starts nothing, and typing a new number hides the text again.
        assertNull(nextStarted());
        type(activity, R.id.edtTxt_number, "9");
        assertEquals(View.GONE, badData.getVisibility());
    }

    @Test
    public void numberComesFromSharedTextUnlessAPhoneNumberIsGiven() {
        prefs.putString("prefix", "91");
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "9876543210");
        OpenInWhatsAppActivity activity = open(shared);
        assertEquals("9876543210", text(activity, R.id.edtTxt_number));
        assertTrue(activity.findViewById(R.id.btn_open).isEnabled());

        Intent dial = new Intent(Intent.ACTION_DIAL).setDataAndType(Uri.parse("tel:9876543210"), "text/plain")
                .putExtra(Intent.EXTRA_TEXT, "12345");
        // The tel data wins over the shared text 12345, and the number is shown with a leading
        // plus.
        OpenInWhatsAppActivity dialled = open(dial);
        assertEquals("+9876543210", text(dialled, R.id.edtTxt_number));
        // The number holds its country code, so the saved prefix is left out
        dialled.sendButtonClick(null);
        // The plus is dropped from the link: +9876543210 becomes phone=9876543210.
        assertEquals("whatsapp://send/?phone=9876543210", nextStarted().getDataString());
    }

    @Test
    public void homeScreenShortcutReopensThisScreenThroughTheMainScreen() {
        OpenInWhatsAppActivity activity = open(new Intent(app, OpenInWhatsAppActivity.class));
        activity.findViewById(R.id.shortCutButton).performClick();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the one this click sent.
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // A duplicate extra of false asks the launcher not to add a second copy of the shortcut.
        assertFalse(install.getBooleanExtra("duplicate", true));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainScreenActivity.class.getName(), shortcut.getComponent().getClassName());

        Robolectric.buildActivity(MainScreenActivity.class, shortcut).setup();
        boolean reopened = false;
        // Drains every started intent until nextStarted returns null, since the main screen may
        // start other screens besides the chat screen.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            reopened |= started.getComponent() != null
                    && OpenInWhatsAppActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(reopened);
    }
}
