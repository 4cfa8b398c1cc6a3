package com.valvador.maskapp;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the main screen tests: fresh handler singletons, activities destroyed after. */
public abstract class MainScreenTestBase {

    Application app;
    PrefManager prefs;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
        resetSingletons();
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
    }

    <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    MainScreenActivity startMainScreen() {
        return start(Robolectric.buildActivity(MainScreenActivity.class));
    }

    static void assertOnlyCheck(Activity activity, int checkId) {
        for (int id : new int[]{R.id.themeCheck, R.id.colorCheck, R.id.cameraCheck, R.id.galleryCheck}) {
            assertEquals(id == checkId ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Picasso decode on its threads and deliver its batches on the main looper. */
    static void waitForPicasso() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
