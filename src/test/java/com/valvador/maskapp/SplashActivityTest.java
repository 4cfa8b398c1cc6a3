/*
 * Starts SplashActivity with an "action" extra and checks both the preferences and the hand-off to
 * the main screen. A first launch marks itself done, picks theme 3 as the mask source and clears
 * the colour, camera and gallery flags. Once the first-launch flag is set, those values are left
 * as they are. The main screen opens only after 500 ms on the main looper's clock and carries the
 * action on.
 */
package com.valvador.maskapp;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    private SplashActivity launch(String action) {
        return start(Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("action", action)));
    }

    @Test
    public void firstLaunchWritesDefaultsThenOpensMainScreenAfter500msWithTheAction() {
        SplashActivity splash = launch("stopmask");

        assertTrue(prefs.getBoolean("one_time_launched") && prefs.getBoolean("isTheme"));
        assertEquals(3, prefs.getInt("selected"));
        assertFalse(prefs.getBoolean("isColor") || prefs.getBoolean("isCamera") || prefs.getBoolean("isGallery"));

        // Peeking leaves the queue intact; nothing may start before the clock moves.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("stopmask", next.getStringExtra("action"));
    }

    @Test
    public void laterLaunchesKeepTheUsersMaskSource() {
        // With the first-launch flag already set the defaults are skipped, so isTheme stays off
        // and "selected" stays at the missing-key value -1.
        prefs.putBoolean("one_time_launched", true);
        prefs.putBoolean("isGallery", true);

        launch(null);

        assertFalse(prefs.getBoolean("isTheme"));
        assertTrue(prefs.getBoolean("isGallery"));
        assertEquals(-1, prefs.getInt("selected"));
    }

    /** PrefManager: missing keys read as "no theme", "no path", "flag off", "no ad-free days". */
    @Test
    public void missingPreferencesReadAsTheDefaultsTheScreensRelyOn() {
        assertEquals(-1, prefs.getInt("selected"));
        assertNull(prefs.getString("current_img_path"));
        assertFalse(prefs.getBoolean("isTheme"));
        assertEquals(0, prefs.getLong("adfreetime"));
        assertEquals(0, prefs.getAdFreeDays());
    }
}
