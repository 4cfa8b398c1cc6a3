package com.valvador.maskapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/** Shared setup for the WhatsApp, ad-free and about tests: fresh singletons and event bus. */
abstract class AdFreeTestBase {

    Application app;
    PrefManager prefs;

    @Before
    public void setUpAdFree() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
    }

    @After
    public void tearDownAdFree() throws Exception {
        resetSingletons();
    }

    private static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{MaskViewHandler.class, SnowFallHandler.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock in one step, so a countdown's ticks do not each run. */
    static void jump(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starting activities fails unless something handles them; this one is handled. */
    void onlyHandled(Intent intent) {
        shadowOf(app).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
