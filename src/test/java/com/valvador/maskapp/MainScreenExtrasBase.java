package com.valvador.maskapp;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Main screen jobs 15-20: fresh handler singletons for each launch, activities destroyed after. */
public abstract class MainScreenExtrasBase {

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDownMainScreen() throws Exception {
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

    /** Launches the main screen as Splash does, with no action: a new launch of the app. */
    ActivityController<MainScreenActivity> launchController() throws Exception {
        resetSingletons();
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class);
        controllers.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    MainScreenActivity launch() throws Exception {
        return launchController().get();
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
