/*
 * Keeps one shared handler that owns a snowfall view and a notification, and shows that view in an
 * overlay window through the nested foreground service. create builds the single instance on its
 * first call and returns that same instance afterwards. open and close start and stop the service,
 * and isShowing asks ActivityManager whether the service is running. The service reads the static
 * instance for the root view, notification, listener and handler, so create must run before open;
 * without an instance the service adds no window. On an orientation change the service saves the
 * view's position into the instance, tells the listener, and restarts itself through close and
 * open. createNotification builds the custom notification whose buttons open SplashActivity.
 */
package com.valvador.maskapp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.jetradarmobile.snowfall.SnowfallView;

public class SnowFallHandler {

    private int screenHeight;
    /**
     * A fraction of the screen height. For example, a top edge at y=480 on a 1920-pixel-high
     * screen gives 0.25.
     */
    private float relativeY = 0;
    private float screenWidth = 0;
    /**
     * Stored in raw pixels, unlike relativeY.
     */
    private float relativeX = 0;
    /**
     * Set on an orientation change and cleared by the next service onCreate, which then leaves the
     * root view's visibility unchanged.
     */
    private boolean repositionPending = false;
    /**
     * 30 × 60000 ms = 1,800,000 ms, which is 30 minutes.
     */
    long snowDuration = 30 * 60000; // milliseconds
    final View rootView;
    private Context context;
    private final SnowFallListener listener;
    private final Notification notification;
    private final int notificationId;
     SnowfallView snowfallView;
    PrefManager prefs;
    Handler handler;
    /**
     * Static so the nested service can reach the handler's view, notification and listener.
     */
    private static SnowFallHandler instance;

    /**
     * The snowfall view is looked up inside the given root view, so that view's layout must
     * contain R.id.snowView.
     */
    private SnowFallHandler(Context context, View view, int notificationId, Notification notification, SnowFallListener listener) {
        this.rootView = view;
        this.context = context;
        this.notification = notification;
        this.notificationId = notificationId;
        this.listener = listener;
        snowfallView = (SnowfallView) rootView.findViewById(R.id.snowView);
        prefs = new PrefManager(context);
    }

    static Notification createNotification(Context context, String title,
                                          String body,
                                          int iconResource,
                                          PendingIntent contentIntent) {


        // Devices on KitKat or lower get the alternate layout.
        int layoutId = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) ? R.layout.notification_custom_content : R.layout.notification_custom_content1;
        // The icon inside the custom layout is always ic_stat_mc; iconResource only sets the
        // status-bar small icon.
        RemoteViews remoteViews = buildRemoteViews(context, layoutId, R.drawable.ic_stat_mc, title, body, R.drawable.ic_close_black_24dp, R.drawable.ic_settings_black_24dp);

        // SplashActivity passes its "action" extra on to MainScreenActivity.
        Intent actionIntent = new Intent(context, SplashActivity.class);


        // The close button below gets a copy of actionIntent with the flag and the "stopsnow" extra,
        // so the settings icon opens SplashActivity without them.
        PendingIntent settingsPendingIntent =  PendingIntent.getActivity(context, 4, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.image_end, settingsPendingIntent );


        actionIntent = new Intent(actionIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actionIntent.putExtra("action", "stopsnow");
        // A separate request code keeps this PendingIntent from replacing the settings one and the
        // content and curtain ones (0 to 3)
        PendingIntent stopSnowPendingIntent =  PendingIntent.getActivity(context, 5, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.closeButton, stopSnowPendingIntent );



        NotificationCompat.Builder customBuilder =  buildBuilder(context, iconResource, contentIntent);
            // The custom RemoteViews supply the title and text, which is why the builder sets
            // neither.
            customBuilder.setContent(remoteViews);
        return customBuilder.build();

    }

    private static NotificationCompat.Builder buildBuilder(Context context, int iconResource,
                                                               PendingIntent contentIntent) {
        // Sets only the small icon and the tap target; everything else comes from the custom
        // content view.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(iconResource)
                .setContentIntent(contentIntent);
    }

    private static RemoteViews buildRemoteViews(Context context, int layoutId,
                                                int iconResource, String title,
                                                String body, int closeButtonDrawableId, int settingsButtonDrawableId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setImageViewResource(R.id.image_icon, iconResource);
        remoteViews.setTextViewText(R.id.text_title, title);
        remoteViews.setTextViewText(R.id.text_message, body);
        remoteViews.setImageViewResource(R.id.closeButton, closeButtonDrawableId);
        remoteViews.setImageViewResource(R.id.image_end, settingsButtonDrawableId);
        return remoteViews;
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance. Later calls
     * ignore all their arguments, including a new view or listener, and return the existing
     * instance.
     */
    public static synchronized SnowFallHandler create(Context context, View view, int notificationId, Notification notification, SnowFallListener listener) {
        if (instance == null) {
            instance = new SnowFallHandler(context, view, notificationId, notification, listener);
        }
        return instance;
    }

    public View getRootView() {
        return instance.rootView;
    }

    /**
     * The context is the only part that can be replaced after creation. open, close and isShowing
     * all use it.
     */
    public void bind(Context context){
        this.context = context;
    }

    /**
     * A repeated start does not run onCreate again, so the window is added only once, but
     * onStartCommand runs each time and calls startForeground again.
     */
    public void open() {

		Intent serviceIntent = new Intent(context, SnowFallService.class);
		context.startService(serviceIntent);


    }

    public void close() {
    	if (context != null) {
    		Intent serviceIntent = new Intent(context, SnowFallService.class);
	        context.stopService(serviceIntent);
    	}
        // The handler exists only after the service's onCreate has run with an instance present.
        if (handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    public boolean isShowing(){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The service counts as showing when any running service has this class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SnowFallService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Foreground service that shows the snowfall view in an overlay window.
     */
    public static class SnowFallService extends Service {
        private WindowManager windowManager;
        private LinearLayout container;
        private WindowManager.LayoutParams layoutParams;
        DisplayMetrics displayMetrics;
        /**
         * A buffer reused for each getLocationOnScreen call.
         */
        private int[] location = new int[2];
        CurtainHelper curtainHelper;





        @Override
        public void onConfigurationChanged(Configuration newConfig) {


            // Other orientation values are ignored. Both accepted values log a
            // "configuration_changed" event with the config_name parameter.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                Bundle bundle = new Bundle();
                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    bundle.putString("config_name", "landscape");
                }else{
                    bundle.putString("config_name", "portrait");

                }


                MaskViewApplication.getAnalytics().logEvent("configuration_changed", bundle);
                int[] locationScreen = new int[2];
                container.getLocationOnScreen(locationScreen);

                if (instance != null) {



                    // displayMetrics is not refreshed in this method, so the width and height come
                    // from the last onCreate or onStartCommand.
                    instance.screenWidth = displayMetrics.widthPixels;
                    instance.repositionPending = true;
                    // A visible root view reports its own position; otherwise the container's
                    // position is used.
                    if (instance.getRootView().getVisibility() == View.VISIBLE) {
                        instance.getRootView().getLocationOnScreen(location);
                        instance.relativeX = location[0];
                        instance.relativeY = (float) location[1] / displayMetrics.heightPixels;

                    } else {
                        instance.relativeX = locationScreen[0];
                        instance.relativeY = (float) locationScreen[1] / displayMetrics.heightPixels;
                    }


                    // The listener hears "stopped" before the service is stopped and "started"
                    // after the new start is requested. The restarted onCreate sees
                    // repositionPending.
                    instance.listener.onSnowFallStopped(instance);
                    instance.close();
                    instance.open();
                    instance.listener.onSnowFallStarted(instance);
                }
            }

        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("SnowFallHandler", "onCreate");

            curtainHelper = new CurtainHelper(getApplicationContext());
            // The handler is created here so that close can later clear its callbacks.
            if (instance != null)
                instance.handler = new Handler();
            // Back and Home are consumed: the layout is applied again and true is returned. The
            // IllegalArgumentException thrown when the container is not attached is ignored.
            container = new LinearLayout(getApplicationContext()) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(container, layoutParams);
                            }
                        }catch (IllegalArgumentException ex){

                        }
                        return true;
                    }
                    return super.dispatchKeyEvent(event);


                }


            };
            // Returning here leaves windowManager null, so onDestroy skips removing the window.
            if (instance == null)
                return;

            container.setOrientation(LinearLayout.VERTICAL);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            instance.screenHeight = displayMetrics.heightPixels;
            // A full-screen overlay that takes neither focus nor touches, so touches pass through
            // to what lies underneath.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            // Both branches place the window the same way; they differ only in that a restart
            // after rotation leaves the root view's visibility as it was.
            if (instance.repositionPending) {
                instance.repositionPending = false;

                layoutParams.x = displayMetrics.widthPixels ;
                layoutParams.y = 0;
            }else {
                layoutParams.x = displayMetrics.widthPixels ;
                layoutParams.y = 0;
                instance.rootView.setVisibility(View.VISIBLE);
            }
            // A view can have only one parent, so it is taken out of any earlier container before
            // being added here.
            if (instance.rootView.getParent() != null)
                ((ViewGroup) instance.rootView.getParent()).removeView(instance.rootView);

            container.addView(instance.rootView);
            windowManager.addView(container, layoutParams);






        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (container != null && windowManager != null){
                // Detaching the root view first lets the next container adopt it.
                container.removeAllViews();
                windowManager.removeView(container);
            }
            // The true argument also removes the foreground notification.
            stopForeground(true);


        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("SnowFallHandler", "onStartCommand");

            displayMetrics = new DisplayMetrics();
            // windowManager is null when onCreate returned early, and the metrics then stay empty.
            if (windowManager != null)
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // The foreground notification is the one passed to create. START_STICKY asks the
            // system to restart the service after it is killed.
            if (instance != null)
                startForeground(instance.notificationId, instance.notification);


            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service can only be started, not bound.
            return null;
        }
    }

}
