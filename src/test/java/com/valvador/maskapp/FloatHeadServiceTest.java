/*
 * Drives the curtain overlay with synthetic touch events on the views FloatHeadService places on
 * screen, and reads back the window layout each view sits in. The base class builds the main
 * screen and clears the service queue first; setUp then opens the handler and builds the service
 * from the start it requested. The handler and service fields are shared by each test and replaced
 * when a rotation restarts the service. Gestures are split into drag, which keeps the finger down,
 * and lift, which ends that same gesture, so window state can be checked mid-drag.
 */
package com.valvador.maskapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static android.view.WindowManager.LayoutParams.MATCH_PARENT;
import static android.view.WindowManager.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The curtain's head, body and options as FloatHeadService lays them over the screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatHeadServiceTest extends CurtainTestBase {

    /**
     * A launcher activity registered in setUp, so the app grid has an installed app to list and
     * launch.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    MaskViewHandler handler;
    MaskViewHandler.FloatHeadService service;
    int screenWidth;
    /**
     * Shared by drag and lift, so the up event belongs to the same gesture and lands where the
     * last move ended.
     */
    private long downTime;
    private float lastX, lastY;

    @Before
    public void setUp() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(NOTES);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(NOTES, launcher);

        handler = activity.maskHandler;
        handler.open();
        // The base class emptied the started-service queue before this setUp ran, so the next
        // start is the one open() requested.
        service = startRequested(MaskViewHandler.FloatHeadService.class);
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;
    }

    @Test
    public void tapOnHeadOpensCurtainAndCloseButtonTurnsItOff() {
        assertEquals(1500, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, window(handler.headerView).type);
        // The closed head starts at x equal to the screen width, the right edge.
        assertEquals(screenWidth, window(handler.headerView).x);
        assertEquals(View.GONE, handler.bodyView.getVisibility());

        tap(handler.headerView);

        assertEquals(View.VISIBLE, handler.bodyView.getVisibility());
        assertEquals(View.VISIBLE, handler.contentView.getVisibility());
        assertEquals(MATCH_PARENT, window(handler.headerView).width);
        // 0.8 is the body's opacity before the seek bar has been moved.
        assertEquals(0.8f, handler.bodyImage.getAlpha(), 0.001f);
        assertEquals(app.getString(R.string.curtain_open), lastToast());

        handler.closeImage.performClick();

        assertStopped();
        assertEquals(app.getString(R.string.curtain_off), lastToast());
    }

    @Test
    public void headDragsAndSnapsToNearerEdgeAndDoubleTapTurnsCurtainOff() {
        // While the finger is down the window follows it: starting at (300, 10) and moving by
        // (-250, 40) puts it at the screen width minus 250, with y 40.
        drag(handler.headerView, 300, 10, -250, 40);
        assertEquals(screenWidth - 250, window(handler.headerView).x);
        assertEquals(40, window(handler.headerView).y);
        lift(handler.headerView);
        // On the 320 px wide default screen that x is 70, under half the width, so the lift snaps
        // the head to the left edge.
        assertEquals(0, window(handler.headerView).x);

        // From x 0, a drag of 200 passes the middle, so the lift snaps the head back to the right;
        // dragging does not open the body.
        drag(handler.headerView, 10, 50, 200, 0);
        lift(handler.headerView);
        assertEquals(screenWidth, window(handler.headerView).x);
        assertEquals(View.GONE, handler.bodyView.getVisibility());

        long time = SystemClock.uptimeMillis();
        // Two 20 ms taps 100 ms apart make a double tap, which turns the curtain off just as the
        // close button does.
        touch(handler.headerView, MotionEvent.ACTION_DOWN, 20, 20, time, time);
        touch(handler.headerView, MotionEvent.ACTION_UP, 20, 20, time, time + 20);
        touch(handler.headerView, MotionEvent.ACTION_DOWN, 20, 20, time + 100, time + 100);
        touch(handler.headerView, MotionEvent.ACTION_UP, 20, 20, time + 100, time + 120);

        assertStopped();
        assertEquals(app.getString(R.string.curtain_off), lastToast());
    }

    @Test
    public void opacityBarActsOnlyAboveTen() {
        // Progress 10 leaves the 0.8 in place, while 11 sets alpha to progress over 100, giving
        // 0.11.
        handler.alphaSeekBar.setProgress(10);
        assertEquals(0.8f, handler.bodyImage.getAlpha(), 0.001f);
        handler.alphaSeekBar.setProgress(11);
        assertEquals(0.11f, handler.bodyImage.getAlpha(), 0.001f);
    }

    @Test
    public void dragResizesOpenCurtainUntilLockLetsTouchesPassAtHalfOpacity() {
        tap(handler.headerView);
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        int curtainHeight = app.getResources().getDimensionPixelSize(R.dimen.curtain_height);

        // The finger goes down 10 px below the curtain height and moves 100 px down, so the body
        // should end at curtainHeight + 10 + 100, the 110 checked below.
        drag(handler.bodyImage, 10, curtainHeight + 10, 0, 100);
        lift(handler.bodyImage);
        // Runs at most 50 queued tasks; if the looper still has work after that, something keeps
        // reposting after the finger is up and rested is false.
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Both are read before the lock click, because the lock sets the height to the full
        // screen.
        boolean rested = shadowOf(Looper.getMainLooper()).isIdle();
        int height = handler.bodyImage.getLayoutParams().height;

        // the lock ends any resize, so the test cannot hang on one that goes on after the finger is up
        handler.toggleSwitch.performClick();
        idle();

        assertTrue(rested);
        assertEquals(curtainHeight + 110, height);

        // When locked, the head window ignores touches while the content window still takes them,
        // opacity is forced to 50 and the options button hides.
        assertTrue((window(handler.headerView).flags & FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(0, window(handler.contentView).flags & FLAG_NOT_TOUCHABLE);
        assertEquals(50, handler.alphaSeekBar.getProgress());
        assertEquals(0.5f, handler.bodyImage.getAlpha(), 0.001f);
        assertEquals(View.GONE, handler.moreOptionsImage.getVisibility());
        assertEquals(screenHeight, handler.bodyImage.getLayoutParams().height);
        // A drag on the locked body leaves the full-screen height unchanged.
        drag(handler.bodyImage, 10, curtainHeight + 10, 0, 50);
        idle();
        assertEquals(screenHeight, handler.bodyImage.getLayoutParams().height);

        handler.toggleSwitch.performClick();

        assertEquals(0, window(handler.headerView).flags & FLAG_NOT_TOUCHABLE);
        assertEquals(View.VISIBLE, handler.moreOptionsImage.getVisibility());
        assertEquals(app.getString(R.string.curtain_deactivated), lastToast());
    }

    @Test
    public void optionsToggleSnowCloseAndMinimise() {
        tap(handler.headerView);
        assertEquals(View.GONE, handler.snowView.getVisibility());
        handler.moreOptionsImage.performClick();
        assertEquals(View.VISIBLE, handler.bottomOptions.getVisibility());
        // Open options stretch the content window to full height; closing them returns it to wrap
        // content.
        assertEquals(MATCH_PARENT, window(handler.contentView).height);

        // The snow choice is stored in preferences, so it is still on after minimising and
        // reopening.
        handler.snowToggleLayout.performClick();
        assertTrue(prefs.getBoolean("snow_enabled"));
        assertEquals(View.VISIBLE, handler.snowView.getVisibility());

        handler.closeOptionsLayout.performClick();
        assertEquals(View.GONE, handler.bottomOptions.getVisibility());
        assertEquals(WRAP_CONTENT, window(handler.contentView).height);

        handler.minimizeLayout.performClick();
        assertEquals(View.GONE, handler.bodyView.getVisibility());
        assertEquals(View.VISIBLE, handler.headerView.getVisibility());
        assertEquals(WRAP_CONTENT, window(handler.headerView).width);
        assertEquals(app.getString(R.string.curtain_closed), lastToast());

        tap(handler.headerView);
        assertEquals(View.VISIBLE, handler.snowView.getVisibility());
        handler.snowToggleLayout.performClick();
        assertFalse(prefs.getBoolean("snow_enabled"));
        assertEquals(View.GONE, handler.snowView.getVisibility());
    }

    @Test
    public void optionOpensSplashWithItsActionAndClosesCurtain() {
        tap(handler.headerView);
        handler.moreOptionsImage.performClick();

        handler.chooseThemeLayout.performClick();

        // An activity started from outside an activity, as from this overlay, needs
        // FLAG_ACTIVITY_NEW_TASK; the option also closes the curtain body.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("theme", intent.getStringExtra("action"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(View.GONE, handler.bodyView.getVisibility());
    }

    @Test
    public void appGridLaunchesTappedApp() throws InterruptedException {
        tap(handler.headerView);
        handler.appsOptionsImage.performClick();
        assertEquals(View.VISIBLE, handler.appsLayout.getVisibility());
        // the search field needs a window that takes key input
        assertEquals(0, window(handler.contentView).flags & FLAG_NOT_FOCUSABLE);

        // listed by label: the notes app ("com.example.notes.Main") comes before "Mask Curtain"
        RecyclerView.ViewHolder holder = null;
        // Polls up to 100 times, sleeping 50 ms of real time and idling 50 ms of looper time each
        // round, until row 0 of the grid is bound.
        for (int i = 0; i < 100 && holder == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            holder = handler.recyclerView.findViewHolderForAdapterPosition(0);
        }
        holder.itemView.performClick();

        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(View.GONE, handler.bodyView.getVisibility());
        assertEquals(app.getString(R.string.curtain_closed), lastToast());
    }

    @Test
    public void rotationRestartsServiceKeepingHeadPlaceAndOpenCurtain() {
        // Drags the head 150 px down; the idle afterwards lets whatever the lift posted finish
        // before rotating.
        drag(handler.headerView, 10, 10, 0, 150);
        lift(handler.headerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        rotate("+land", Configuration.ORIENTATION_LANDSCAPE);
        // 150 px down the 470 px high screen is the same fraction of the new 320 px
        assertEquals(screenWidth, window(handler.headerView).x);
        // Integer arithmetic: 150 * 320 = 48000, and 48000 / 470 gives 102.
        assertEquals(150 * 320 / 470, window(handler.headerView).y);

        tap(handler.headerView);
        // An open curtain stays open across the restart, with the body visible and the head window
        // at full width.
        rotate("+port", Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, handler.bodyView.getVisibility());
        assertEquals(MATCH_PARENT, window(handler.headerView).width);
    }

    /**
     * Switches the display to the new orientation and tells the running service about it. The
     * service must stop itself; it is then destroyed and its replacement built from the start it
     * requested.
     */
    private void rotate(String qualifiers, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = orientation;
        service.onConfigurationChanged(rotated);
        assertStopped();
        destroyService();
        service = startRequested(MaskViewHandler.FloatHeadService.class);
    }

    /** The overlay window holding this view, as the window manager last laid it out. */
    private static WindowManager.LayoutParams window(View view) {
        // Each curtain view's parent is the root of its overlay window, and that root holds the
        // params the window manager last applied.
        return ((View) view.getParent()).getViewRootImpl().mWindowAttributes;
    }

    private void assertStopped() {
        assertEquals(MaskViewHandler.FloatHeadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private void tap(View view) {
        long time = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10, time, time);
        touch(view, MotionEvent.ACTION_UP, 10, 10, time, time + 20);
        // 400 ms of looper time lets work the tap posted for later run before the caller checks;
        // it is well over the 100 ms gap used for the double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A slow drag from (x, y) by (dx, dy), the finger kept down. */
    private void drag(View view, float x, float y, float dx, float dy) {
        downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, downTime, downTime);
        // Two moves, halfway at 500 ms and at the end at 1000 ms, so the view sees a path rather
        // than a jump.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, downTime, downTime + 500);
        lastX = x + dx;
        lastY = y + dy;
        touch(view, MotionEvent.ACTION_MOVE, lastX, lastY, downTime, downTime + 1000);
    }

    private void lift(View view) {
        touch(view, MotionEvent.ACTION_UP, lastX, lastY, downTime, downTime + 1500);
    }

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        // Events go through dispatchTouchEvent, so the view's touch listener and onTouchEvent get
        // them as they would from the screen; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }
}
