/*
 * Checks the ad-free screen against its shared preferences and the main screen. Each watched video
 * adds a day to the stored balance, hides the banner ad on the main screen and the mask view's ad,
 * and keeps the saved start time that the countdown is measured from. The countdown runs down with
 * the test's time jumps. When it reaches zero it posts a notification whose tap opens the splash
 * screen with a goadfree action, and destroying the screen stops that countdown. The lifetime
 * button is checked for its store link and its web fallback.
 */
package com.valvador.maskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoAdFreeTest extends AppTestBase {

    /**
     * Joins the four countdown fields into one string such as 1d 22h 59m 25s, so a single regex
     * can check them together.
     */
    private static String countdown(GoAdFreeActivity activity) {
        return activity.currentDaysView.getText() + "d " + activity.currentHoursView.getText() + "h "
                + activity.currentMinutesView.getText() + "m " + activity.currentSecondsView.getText() + "s";
    }

    @Test
    public void watchedVideosAddDaysCountDownTellTheMainScreenAndEndWithANotification() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, main.bannerAdView.getVisibility());

        GoAdFreeActivity activity = Robolectric.buildActivity(GoAdFreeActivity.class).setup().get();
        TextView watch = activity.watchVideoButton;
        assertEquals(activity.getString(R.string.watch_video), watch.getText().toString());
        long before = System.currentTimeMillis();
        watch.performClick();
        idle();
        assertEquals(1, prefs.getAdFreeDays());
        long start = prefs.getLong("starttime");
        assertTrue(start >= before && start <= System.currentTimeMillis());
        assertEquals(View.GONE, main.bannerAdView.getVisibility());
        assertEquals(View.GONE, MaskViewHandler.getInstance().adView.getVisibility());

        // The second video comes an hour and 30 s later (clock jumps do not move the wall clock the app reads).
        prefs.putLong("starttime", start - 3630000);
        // Moving the start 3630000 ms (1 h 0 m 30 s) back before the second click shows that a
        // second video keeps the first start time instead of resetting it.
        watch.performClick();
        idle();
        assertEquals(2, prefs.getAdFreeDays());
        assertEquals(start - 3630000, prefs.getLong("starttime"));
        // Two days is 48 h, and 48 h minus the 1 h 0 m 30 s already elapsed leaves 46 h 59 m 30 s,
        // that is 1d 22h 59m 30s. The seconds digit is a wildcard because a few seconds may pass
        // while the test runs.
        assertTrue(countdown(activity).matches("1d 22h 59m 2\\ds"));

        jump(Duration.ofHours(47).minusSeconds(60));
        // After 46 h 59 m more, only the 2X seconds remain, so no notification is due yet; the
        // next 30 s jump takes the countdown past zero.
        assertTrue(countdown(activity).matches("0d 0h 0m 2\\ds"));
        assertEquals(0, notifications().size());
        jump(Duration.ofSeconds(30));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Ad Free balance low.", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("goadfree", opens.getStringExtra("action"));
    }

    @Test
    public void leavingTheScreenStopsItsCountdown() {
        prefs.setAdFreeDays(1);
        // Leaves 30 s of a one-day balance, so a running countdown would end inside the one-minute
        // jump below.
        prefs.putLong("starttime", System.currentTimeMillis() - Duration.ofHours(24).minusSeconds(30).toMillis());
        Robolectric.buildActivity(GoAdFreeActivity.class).setup().pause().stop().destroy();
        jump(Duration.ofMinutes(1));
        // No notification shows that the countdown belongs to the screen and stops when the screen
        // is destroyed.
        assertEquals(0, notifications().size());
    }

    @Test
    public void lifetimeButtonOpensTheStoreAppOrElseItsWebPage() throws Exception {
        GoAdFreeActivity activity = Robolectric.buildActivity(GoAdFreeActivity.class).setup().get();
        activity.lifeTimeFreeButton.performClick();
        assertEquals("market://details?id=com.example.hidechat&rdid=com.example.hidechat",
                nextStarted().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.example.hidechat&rdid=com.example.hidechat";
        // Makes only the web page intent resolvable, so the next click must fall back from the
        // store scheme to the web page.
        onlyHandled(Intent.parseUri(web, 0));
        activity.lifeTimeFreeButton.performClick();
        assertEquals(web, nextStarted().getDataString());
    }
}
