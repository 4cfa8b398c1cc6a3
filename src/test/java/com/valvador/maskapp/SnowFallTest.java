/*
 * Exercises the snowfall feature through the main screen that the base class builds. The start
 * button starts a foreground service whose overlay window lets touches through. Its notification
 * buttons reopen SplashActivity, with or without a "stopsnow" action. A second press stops the
 * service once ActivityManager reports it running, and a "stopsnow" action delivered to the main
 * screen stops it too. The in-app demo shows a snow view for ten seconds on the main looper's
 * clock and only toasts when pressed again in the meantime.
 */
package com.valvador.maskapp;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The snowfall overlay service and the in-app snow demo. */
@RunWith(RobolectricTestRunner.class)
public class SnowFallTest extends CurtainTestBase {

    @Test
    public void startButtonShowsSnowfallOverlayAfterAnEarlierWhatsAppInterstitialAndStopsIt() {
        TextView buttonText = (TextView) activity.findViewById(R.id.snowFallText);
        // Opening WhatsApp first and coming back through pause and resume puts the start press
        // after another screen; the service must still start, and no further activity may open.
        activity.findViewById(R.id.openInWhatsapp).performClick();
        assertEquals(OpenInWhatsAppActivity.class.getName(), nextStarted().getComponent().getClassName());
        controller.pause().resume();
        idle();
        activity.findViewById(R.id.startSnowCurtain).performClick();
        idle();

        SnowFallHandler.SnowFallService service = startRequested(SnowFallHandler.SnowFallService.class);
        assertNull(nextStarted());

        assertEquals("Stop snow fall", buttonText.getText().toString());
        assertEquals(app.getString(R.string.snowfall_on), lastToast());
        // The overlay's window attributes are read from the view root holding the snow view.
        // TYPE_PHONE with FLAG_NOT_TOUCHABLE keeps it over other windows while touches go to the
        // windows beneath.
        View snow = activity.snowFallHandler.getRootView();
        WindowManager.LayoutParams window = ((View) snow.getParent()).getViewRootImpl().mWindowAttributes;
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, window.type);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(View.VISIBLE, snow.getVisibility());
        assertEquals(1600, shadowOf(service).getLastForegroundNotificationId());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // RemoteViews.apply inflates the notification's layout into real views under a throwaway
        // parent so its buttons can be clicked. Clearing the started activities first makes each
        // following read return only the intent of that click.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        shadowOf(app).clearNextStartedActivities();
        buttons.findViewById(R.id.image_end).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), settings.getComponent().getClassName());
        assertNull(settings.getStringExtra("action"));
        buttons.findViewById(R.id.closeButton).performClick();
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), close.getComponent().getClassName());
        assertEquals("stopsnow", close.getStringExtra("action"));

        // The second press takes the stop branch only when the running-services list holds
        // SnowFallService, which setSnowRunning fakes.
        setSnowRunning(activity);
        activity.findViewById(R.id.startSnowCurtain).performClick();

        assertStopped();
        assertEquals("Start snow fall", buttonText.getText().toString());
        assertEquals(app.getString(R.string.snow_fall_stopped), lastToast());
    }

    @Test
    public void stopsnowActionStopsRunningSnowfall() {
        setSnowRunning(activity);
        // SplashActivity hands the notification's action on to the main screen
        startMainScreen(new Intent(app, MainScreenActivity.class).putExtra("action", "stopsnow"));

        assertStopped();
        assertEquals(app.getString(R.string.snow_fall_stopped), lastToast());
    }

    @Test
    public void snowDemoFallsForTenSecondsAndSecondTapSaysItIsRunning() {
        View demoButton = activity.findViewById(R.id.snowEffectDemo);
        View snow = activity.findViewById(R.id.snowView);

        demoButton.performClick();
        assertEquals(View.VISIBLE, snow.getVisibility());
        assertEquals(app.getString(R.string.demo_started), lastToast());

        demoButton.performClick();
        assertEquals(app.getString(R.string.demo_already_running), lastToast());

        // The snow is still shown at 9900 ms and gone 200 ms later, so the demo's hide runs
        // between 9.9 and 10.1 seconds after the first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(View.VISIBLE, snow.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, snow.getVisibility());
    }

    /**
     * Replaces the shadow ActivityManager's running services with a single entry for
     * SnowFallService.
     */
    private void setSnowRunning(Context context) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SnowFallHandler.SnowFallService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }

    /**
     * Consumes the next stop request recorded by the shadow application; if none was made the
     * lookup yields nothing, and dereferencing it fails the test.
     */
    private void assertStopped() {
        assertEquals(SnowFallHandler.SnowFallService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
