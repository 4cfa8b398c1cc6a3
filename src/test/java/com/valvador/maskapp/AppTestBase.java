package com.valvador.maskapp;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup: fresh handler singletons and event bus for each test (they outlive a test in one
 * JVM), activities destroyed after.
 */
public abstract class AppTestBase {

    Application app;
    PrefManager prefs;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpBase() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
    }

    @After
    public void tearDownBase() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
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
        // A fresh Picasso, so that no load an earlier test left running holds up this test's images.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso earlier = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (earlier != null) {
            earlier.shutdown();
        }
    }

    /** The notifications the app has posted and not cancelled. */
    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    MainScreenActivity startMainScreen(Intent intent) {
        return start(Robolectric.buildActivity(MainScreenActivity.class, intent));
    }

    /** Launches the main screen as Splash does, with no action: a new launch of the app. */
    ActivityController<MainScreenActivity> launchController() throws Exception {
        resetSingletons();
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class);
        start(controller);
        return controller;
    }

    MainScreenActivity launch() throws Exception {
        return launchController().get();
    }

    Intent nextStarted() {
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

    static void assertOnlyCheck(Activity activity, int checkId) {
        for (int id : new int[]{R.id.themeCheck, R.id.colorCheck, R.id.cameraCheck, R.id.galleryCheck}) {
            assertEquals(id == checkId ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock in one step, so a countdown's ticks do not each run. */
    static void jump(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /** Lets Picasso decode on its threads and deliver its batches on the main looper, until image shows a bitmap. */
    static void waitForPicasso(ImageView image) throws InterruptedException {
        for (int i = 0; i < 100 && (i < 8 || !(image.getDrawable() instanceof BitmapDrawable)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
