package com.valvador.maskapp;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the curtain and snowfall tests: the main screen, overlays allowed, its services. */
public abstract class CurtainTestBase extends AppTestBase {

    MainScreenActivity activity;
    ActivityController<MainScreenActivity> controller;
    private ServiceController<?> serviceController;

    @Before
    public void setUpCurtain() {
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildActivity(MainScreenActivity.class);
        activity = start(controller);
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDownCurtain() {
        destroyService();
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

    String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
