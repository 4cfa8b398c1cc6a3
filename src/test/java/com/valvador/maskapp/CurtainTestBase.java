package com.valvador.maskapp;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the curtain and snowfall tests: fresh handler singletons, the main screen, its services. */
public abstract class CurtainTestBase {

    Application app;
    PrefManager prefs;
    MainScreenActivity activity;
    private final List<ActivityController<?>> activityControllers = new ArrayList<>();
    private ServiceController<?> serviceController;

    @Before
    public void setUpBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
        resetSingletons();
        ShadowSettings.setCanDrawOverlays(true);
        activity = startMainScreen(null);
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDownBase() throws Exception {
        destroyService();
        for (ActivityController<?> controller : activityControllers) {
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

    MainScreenActivity startMainScreen(Intent intent) {
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class, intent);
        activityControllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** Builds the service the app has just asked the system to start, with the intent it sent. */
    <T extends android.app.Service> T startRequested(Class<T> serviceClass) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        ServiceController<T> controller = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        serviceController = controller;
        return controller.get();
    }

    /** Ends the service, as the system does once the app has stopped it. */
    void destroyService() {
        if (serviceController != null) {
            serviceController.destroy();
            serviceController = null;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
