/*
 * Drives the app's background entry points directly. The messaging service is started with an
 * intent shaped like a delivered push, and the token service with a refresh intent. The
 * application object is checked as Robolectric creates it from the manifest. Results are read from
 * the shadow notification manager and the shadow log.
 */
package com.valvador.maskapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entries the system calls without a screen: a push message, a token refresh and the application start. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * JUnit builds a new instance for each test, so each test reads the notification manager of
     * the application Robolectric built for that test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The notifications link to the store app, which handles market: links. */
    @Before
    public void installStore() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** Starts the service as the system does when a push message arrives. */
    private void receive(String type) {
        // The sender, title and body sit under the keys a push message uses; only the type extra
        // differs between calls.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("gcm.notification.title", "New for you")
                .putExtra("gcm.notification.body", "Tap to see");
        if (type != null) {
            push.putExtra("type", type);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** The notification's title, text, button and the store page it opens. */
    private String shown() {
        // Joins the title, text, first action label and the content intent's data into one string,
        // so a single assertEquals checks them all.
        Notification shown = notifications.getNotification(0);
        return shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + shown.extras.getCharSequence(Notification.EXTRA_TEXT)
                + "/" + shown.actions[0].title + " " + shadowOf(shown.contentIntent).getSavedIntent().getData();
    }

    @Test
    public void premiumGivesTheUpgradeNotification() {
        receive("premium");
        // A premium push links to another package's store page, with the same id repeated as rdid,
        // and labels its button Upgrade now.
        assertEquals("New for you/Tap to see/Upgrade now market://details?id=com.example.hidechat&rdid=com.example.hidechat", shown());
    }

    @Test
    public void updateGivesTheUpdateNotificationOtherTypesNone() {
        receive("news");
        // Neither an unknown type nor a missing one posts anything, so the count is still 0 before
        // the update push arrives.
        receive(null);
        assertEquals(0, notifications.size());
        receive("update");
        assertEquals("New for you/Tap to see/Update now market://details?id=com.valvador.maskapp&rdid=com.valvador.maskapp", shown());
    }

    @Test
    public void tokenRefreshFetchesTheTokenAndLogsItsArrivalOnly() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(app, MyFirebaseInstanceIDService.class);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // Only the arrival is logged under this tag; the loop then checks every log line, from any
        // tag, for the token text itself.
        assertEquals("Refreshed token received", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
        String token = FirebaseInstanceId.getInstance().getToken();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(token));
        }
    }

    @Test
    public void applicationStartsWithItsAnalytics() {
        assertTrue(app instanceof MaskViewApplication);
        // assertSame shows the static accessor returns the very instance the library hands out for
        // this context.
        assertSame(FirebaseAnalytics.getInstance(app), MaskViewApplication.getAnalytics());
    }
}
