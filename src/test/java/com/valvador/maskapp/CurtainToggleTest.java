/*
 * Exercises the main screen's centre button, which turns the curtain overlay on and off. If the
 * overlay permission is missing, a tap first asks for it through a dialog; once it is granted, the
 * tap requests FloatHeadService, which adds the header and content windows and runs in the
 * foreground. A long press or the stopmask action stops it. Started and stopped services are read
 * from the application's shadow queues, so every helper that reads them also consumes entries.
 */
package com.valvador.maskapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurtainToggleTest extends AppTestBase {

    /**
     * Compared with the class name in started and stopped service intents to tell the curtain
     * apart from other services.
     */
    private static final String CURTAIN = MaskViewHandler.FloatHeadService.class.getName();

    /**
     * Returns the first ImageView child of the bar with id space, which the layout must contain.
     */
    private static View centreButton(Activity activity) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.space);
        for (int i = 0; ; i++) {
            if (bar.getChildAt(i) instanceof ImageView) {
                return bar.getChildAt(i);
            }
        }
    }

    /**
     * which is a DialogInterface.BUTTON_ constant; the idle afterwards lets anything the click
     * posted run before the caller checks.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The next FloatHeadService start, skipping other services. */
    private Intent nextCurtainStart() {
        // Drains the queue up to the first curtain start, so null means no start was requested
        // since the last read.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (CURTAIN.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private ServiceController<MaskViewHandler.FloatHeadService> runCurtain(Intent start) {
        return Robolectric.buildService(MaskViewHandler.FloatHeadService.class, start).create().startCommand(0, 1);
    }

    /**
     * The views the service added through its own window manager, one per overlay window.
     */
    private List<View> windows(ServiceController<?> service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                service.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Makes ActivityManager report the curtain among the running services, so any lookup of
     * running services finds it.
     */
    private void markCurtainRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CURTAIN);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    @Test
    public void centreButtonAsksForOverlayThenStartsTheCurtainWithItsWindowsNotificationAndHint() {
        // With overlays refused, the tap shows a dialog first; its positive button opens the
        // overlay settings for a result, and no curtain start may happen yet.
        ShadowSettings.setCanDrawOverlays(false);
        MainScreenActivity activity = startMainScreen(null);
        centreButton(activity).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertNull(nextCurtainStart());

        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission and delivering the result is what finally requests the curtain
        // and shows the one-time hint.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent start = nextCurtainStart();
        assertNotNull(activity.tapTargetView);
        assertTrue(prefs.getBoolean("hintShown"));

        ServiceController<MaskViewHandler.FloatHeadService> service = runCurtain(start);
        MaskViewHandler handler = MaskViewHandler.getInstance();
        // Each of the two handler views sits in a parent that was added as a window of its own.
        assertTrue(windows(service).contains((View) handler.headerView.getParent()));
        assertTrue(windows(service).contains((View) handler.contentView.getParent()));
        assertEquals(View.VISIBLE, handler.headerView.getVisibility());
        // The curtain runs as a foreground service with notification id 1500.
        assertEquals(1500, shadowOf(service.get()).getLastForegroundNotificationId());
        service.destroy();
    }

    @Test
    public void longPressOrTheStopmaskActionStopsTheRunningCurtain() {
        ShadowSettings.setCanDrawOverlays(true);
        MainScreenActivity activity = startMainScreen(null);
        centreButton(activity).performClick();
        ServiceController<MaskViewHandler.FloatHeadService> service = runCurtain(nextCurtainStart());
        markCurtainRunning();
        int windowCount = windows(service).size();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();

        // With the curtain reported as running, a long press asks the system to stop it.
        centreButton(activity).performLongClick();
        assertEquals(CURTAIN, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service removes exactly the header and content windows, two fewer than
        // before.
        assertEquals(windowCount - 2, windows(service).size());

        // The notification's settings icon opens the app with no action; its close button sends
        // "stopmask", which the splash screen hands on to the main screen.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        // Emptied so the clicks below are read without older starts from setup in the way.
        shadowOf(app).clearNextStartedActivities();
        buttons.findViewById(R.id.image_end).performClick();
        assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        buttons.findViewById(R.id.closeButton).performClick();
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), stop.getComponent().getClassName());
        // The splash intent's extras, which carry the stopmask action, are copied onto a main
        // screen start, and that screen then stops the curtain itself.
        start(Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(app, MainScreenActivity.class).putExtras(stop)));
        assertEquals(CURTAIN, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusedOverlayStartsNothingAndTheHeadHintShowsOnlyOnce() {
        ShadowSettings.setCanDrawOverlays(false);
        MainScreenActivity activity = startMainScreen(null);
        centreButton(activity).performClick();
        // The negative button leaves the snackbar showing the actitvity_not_found text and
        // requests neither the settings screen nor the curtain.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.actitvity_not_found),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(nextCurtainStart());

        // Overlay already allowed: the curtain starts at once; a hint already seen is not shown again.
        prefs.putBoolean("hintShown", true);
        // With overlays already allowed, the tap skips the dialog.
        ShadowSettings.setCanDrawOverlays(true);
        centreButton(activity).performClick();
        assertNotNull(nextCurtainStart());
        assertNull(activity.tapTargetView);
    }
}
