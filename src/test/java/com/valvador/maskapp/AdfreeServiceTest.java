/*
 * Covers the ad-free countdown: a positive day balance in preferences hides every ad view on the
 * main screen and in the curtain handler. AdfreeService clears the balance once the days have run
 * out, posts a low-balance notification and shows the ads again. Time moves through jump, so only
 * the end of the countdown runs, not each tick. A restarted service resumes from the stored start
 * time, and other screens check the balance and the subscription flag when they come back.
 */
package com.valvador.maskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdfreeServiceTest extends AppTestBase {

    private void runService(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1, as the
        // system would after startService.
        Robolectric.buildService(MaskViewHandler.AdfreeService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void adsStayHiddenWhileDaysLastThenServiceClearsBalanceReloadsAdsAndNotifies() {
        prefs.setAdFreeDays(1);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();
        MaskViewHandler mask = MaskViewHandler.getInstance();
        for (View ad : new View[]{main.bannerAdView, main.dialogAdView, main.nativeAdSmall, mask.adView, mask.nativeAdView}) {
            assertEquals(View.GONE, ad.getVisibility());
        }

        Intent started = shadowOf(app).getNextStartedService();
        // Setup may start other services too; the loop keeps taking from the queue until it
        // reaches the AdfreeService intent.
        while (!MaskViewHandler.AdfreeService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        runService(started);
        // One day is 1440 minutes, so after 1439 the balance of 1 must still stand and nothing may
        // have been posted.
        jump(Duration.ofDays(1).minusMinutes(1));
        assertEquals(1, prefs.getAdFreeDays());
        assertEquals(0, notifications().size());

        // Two more minutes make 1441, past the day, so both the balance and the stored start time
        // drop to 0.
        jump(Duration.ofMinutes(2));
        assertEquals(0, prefs.getAdFreeDays());
        assertEquals(0L, prefs.getLong("starttime"));
        Notification low = notifications().get(0);
        assertEquals("Ad Free balance low.", low.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("goadfree", shadowOf(low.contentIntent).getSavedIntent().getStringExtra("action"));
        for (View ad : new View[]{main.bannerAdView, main.dialogAdView, main.nativeAdSmall, mask.adView, mask.nativeAdView}) {
            assertEquals(View.VISIBLE, ad.getVisibility());
        }
    }

    @Test
    public void restartedServiceResumesFromTheStoredStartEvenWithoutTheMainScreen() {
        prefs.setAdFreeDays(2);
        prefs.putInt("previosDays", 2);
        // Started 20 hours ago with 2 days, so the 48 hours end 28 hours from now: at 47 hours 59
        // minutes the balance is still 2, and at 48 hours 1 minute it is 0.
        prefs.putLong("starttime", System.currentTimeMillis() - Duration.ofHours(20).toMillis());
        runService(new Intent(app, MaskViewHandler.AdfreeService.class));

        jump(Duration.ofHours(28).minusMinutes(1));
        assertEquals(2, prefs.getAdFreeDays());
        jump(Duration.ofMinutes(2));
        assertEquals(0, prefs.getAdFreeDays());
        assertEquals(1, notifications().size());
    }

    @Test
    public void otherScreensHideTheirAdsWhileDaysRemainOrSubscribed() {
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        ActivityController<OpenInWhatsAppActivity> whatsAppController =
                Robolectric.buildActivity(OpenInWhatsAppActivity.class).setup();
        ThemeActivity theme = controller.get();
        idle();
        assertEquals(View.VISIBLE, theme.bannerAd.getVisibility());
        assertEquals(View.VISIBLE, whatsAppController.get().adView.getVisibility());
        // Stopping and restarting the same activities shows that the ad check runs again on the
        // way back to the foreground, not only at creation.
        controller.pause().stop();
        whatsAppController.pause().stop();
        prefs.setAdFreeDays(1);
        controller.restart().resume();
        whatsAppController.restart().resume();
        assertEquals(View.GONE, theme.bannerAd.getVisibility());
        assertEquals(View.GONE, theme.nativeAd.getVisibility());
        assertEquals(View.GONE, whatsAppController.get().adView.getVisibility());

        // Each pass gives one reason to hide ads: first a day balance with no subscription, then a
        // subscription with no days; fresh screens must hide every ad and load no interstitial.
        for (boolean subscribed : new boolean[]{false, true}) {
            prefs.setAdFreeDays(subscribed ? 0 : 1);
            prefs.putBoolean("is_subscribed", subscribed);
            theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
            OpenInWhatsAppActivity whatsApp = Robolectric.buildActivity(OpenInWhatsAppActivity.class).setup().get();
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            idle();
            for (View ad : new View[]{theme.bannerAd, theme.nativeAd, whatsApp.adView, whatsApp.nativeAdView}) {
                assertEquals(View.GONE, ad.getVisibility());
            }
            assertFalse(theme.interstitialAd.isLoaded() || whatsApp.interstitialAd.isLoaded() || about.interstitialAd.isLoaded());
        }
    }
}
