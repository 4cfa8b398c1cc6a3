/*
 * Holds the curtain overlay as a singleton: three inflated views (header, body and content), the
 * ad views inside them, and the shared state that the two nested services read and write through
 * the static instance. An activity calls create once, then open, which starts FloatHeadService.
 * That service places two overlay windows that share one set of window parameters: the header
 * window holds the header and the curtain body, and the second window holds the control panel. The
 * service also wires every gesture and click. AdfreeService runs a countdown over the ad-free days
 * kept in PrefManager. When the countdown ends it clears them, reloads the ads on the singleton's
 * views and posts a notification. Rotation is handled by saving the header position in the
 * singleton, then stopping and restarting the overlay service so its onCreate restores that
 * position.
 */
package com.valvador.maskapp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.zagum.switchicon.SwitchIconView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jetradarmobile.snowfall.SnowfallView;
import com.valvador.maskapp.apps.AppInfo;
import com.valvador.maskapp.apps.AppLoader;
import com.valvador.maskapp.apps.AppsAdapter;
import com.valvador.maskapp.apps.SearchAdapter;

import java.util.ArrayList;

public class MaskViewHandler {

    /**
     * The only instance, created by create. Both services are static nested classes with no
     * enclosing object, so they reach every view and shared value through this field.
     */
    private static MaskViewHandler instance;
    /**
     * These fields and the ones below are filled from findViewById in the constructor. A passed-in
     * view that lacks one of the ids leaves the field null, and the first listener or visibility
     * call on it then throws.
     */
    final ImageView bodyImage, closeImage, settingsImage, exitImage;
    ImageView whatsappImage, moreOptionsImage, appsOptionsImage;
    final SeekBar alphaSeekBar;
    final SwitchIconView toggleSwitch;
    final View headerView;
    final View bodyView;
    final View contentView;
    private final CurtainListener listener;
    /**
     * Mirrors the toggle switch. onSingleTapConfirmed reads it when reopening the curtain to
     * decide whether the header window should let touches pass through to the apps beneath.
     */
    boolean switchActive = false;
    /**
     * 1000 * 60 * 10 = 600,000 ms, which is ten minutes.
     */
    long timeoutMillis = 1000 * 60 * 10;
    TextView goAdFreeText, snowFallText;
    SnowfallView snowView;
    NestedScrollView bottomOptions;
    FrameLayout appsLayout;
    RecyclerView recyclerView;
    LinearLayout rateUsLayout;
    LinearLayout shareLayout;
    LinearLayout moreAppsLayout;
    LinearLayout openCameraLayout;
    LinearLayout galleryLayout;
    LinearLayout chooseColorLayout;
    LinearLayout chooseThemeLayout;
    LinearLayout snowToggleLayout;
    LinearLayout minimizeLayout;
    LinearLayout closeOptionsLayout;
    LinearLayout upgradeLayout;
    ImageView minimizeImage;
    FrameLayout bottomParentLayout;
    AdView adView;
    NativeExpressAdView nativeAdView;
    PrefManager prefs;
    AppsAdapter appsAdapter;
    SearchAdapter searchAdapter;
    AdRequest bannerAdRequest;
    AdRequest nativeAdRequest;
    Handler handler;
    ArrayList<AppInfo> apps;
    AutoCompleteTextView searchText;
    private Context context;
    /**
     * Header position saved across a rotation restart. y is kept as a fraction of screen height so
     * it can be rescaled: y = 640 on a 1280-pixel-high screen stores 0.5, and a 720-pixel-high
     * screen restores it as 360.
     */
    private float yFraction = 0;
    private float screenWidth = 0;
    private float xPosition = 0;
    /**
     * Set by onConfigurationChanged just before the overlay service restarts. The next
     * FloatHeadService.onCreate reads it to restore the saved position instead of the default one,
     * then clears it.
     */
    private boolean configChanged = false;
    /**
     * screenHeight is refreshed from the display metrics in each FloatHeadService.onCreate.
     * curtainHeight comes from a dimension resource in create and is the smallest height that a
     * drag resize accepts.
     */
    private int screenHeight, curtainHeight = 0;
    /**
     * Passed through unchanged to startForeground in FloatHeadService.onStartCommand.
     */
    private final int notificationId;
    private final Notification notification;

    /**
     * Private so that create is the only way in. It binds the views, creates the preference store
     * and ad requests, and starts ad loading, all before create stores the result in instance.
     */
    private MaskViewHandler(Context context, View contentView, View headerView,
                            View bodyView, int notificationId, Notification notification,
                            CurtainListener listener) {
        this.headerView = headerView;
        this.bodyView = bodyView;
        this.contentView = contentView;
        this.context = context;
        this.notification = notification;
        this.notificationId = notificationId;
        this.listener = listener;

        // bodyImage, goAdFreeText, snowView and the small icons belong to bodyView, closeImage
        // belongs to headerView, and the panel controls belong to contentView. The service places
        // these views in different windows, so the owner of each id matters.
        bodyImage = (ImageView) bodyView.findViewById(R.id.bodyImg);
        closeImage = (ImageView) headerView.findViewById(R.id.closeView);
        settingsImage = (ImageView) contentView.findViewById(R.id.setting);
        bottomOptions = (NestedScrollView) contentView.findViewById(R.id.bottomOptions);
        appsLayout = (FrameLayout) contentView.findViewById(R.id.appsLayout);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        alphaSeekBar = (SeekBar) contentView.findViewById(R.id.alphaSeekBar);
        exitImage = (ImageView) contentView.findViewById(R.id.exit);
        toggleSwitch = (SwitchIconView) contentView.findViewById(R.id.toggleSwitch);

        goAdFreeText = (TextView) bodyView.findViewById(R.id.goAdFree);
        snowView = (SnowfallView) bodyView.findViewById(R.id.snowView);
        rateUsLayout = (LinearLayout) contentView.findViewById(R.id.rateUs);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.shareApp);
        moreAppsLayout = (LinearLayout) contentView.findViewById(R.id.moreApps);
        openCameraLayout = (LinearLayout) contentView.findViewById(R.id.openCamera);
        galleryLayout = (LinearLayout) contentView.findViewById(R.id.selectFromGallery);
        chooseColorLayout = (LinearLayout) contentView.findViewById(R.id.chooseColor);
        chooseThemeLayout = (LinearLayout) contentView.findViewById(R.id.chooseTheme);
        snowToggleLayout = (LinearLayout) contentView.findViewById(R.id.snowView);
        minimizeLayout = (LinearLayout) contentView.findViewById(R.id.minimizeCurtain);
        minimizeImage = (ImageView) bodyView.findViewById(R.id.minimize);
        whatsappImage = (ImageView) bodyView.findViewById(R.id.openWhatsapp);
        snowFallText = (TextView) bodyView.findViewById(R.id.snowFall);
        closeOptionsLayout = (LinearLayout) contentView.findViewById(R.id.closeBottomOptions);
        upgradeLayout = (LinearLayout) contentView.findViewById(R.id.upgradeApp);
        moreOptionsImage = (ImageView) bodyView.findViewById(R.id.moreOptions);
        appsOptionsImage = (ImageView) bodyView.findViewById(R.id.appsOptions);
        bottomParentLayout = (FrameLayout) contentView.findViewById(R.id.bottomParentLayout);

        adView = (AdView) contentView.findViewById(R.id.adView);
        nativeAdView = (NativeExpressAdView) contentView.findViewById(R.id.nativeAdSmall);
        searchText = (AutoCompleteTextView) contentView.findViewById(R.id.autoCompleteTextView);

        // The preference store that decides below whether ads load at all.
        prefs = new PrefManager(this.context);


        // Each ad view gets its own request object. expireRunnable reuses both when ads come back.
        bannerAdRequest = new AdRequest.Builder().build();
        nativeAdRequest = new AdRequest.Builder().build();

        // These callbacks dereference the static instance. They work only because create
        // assigns it before any ad can load.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                super.onAdLoaded();

                instance.nativeAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();
            }
        });

        // The banner is shown only after it loads. A failure is only logged, so the view keeps
        // whatever visibility it had.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                instance.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");



            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");

            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");

            }
        });

        // Ads load only when no ad-free days remain and the is_subscribed flag is false. Otherwise
        // both ad views are removed from layout.
        if(prefs.getAdFreeDays()==0 && !prefs.getBoolean("is_subscribed")) {
            nativeAdView.loadAd(bannerAdRequest);
            adView.loadAd(nativeAdRequest);
        }
        else {
            nativeAdView.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
        // new Handler() binds to the looper of the calling thread, so create must be called from a
        // thread that has one, such as the main thread.
        handler = new Handler();
        apps = new ArrayList<>();
    }

    /**
     * Builds the foreground notification with a custom small layout. The close button restarts
     * SplashActivity with action stopmask, the end image opens SplashActivity plainly, and tapping
     * the notification body fires the caller's pendingIntent.
     */
    static Notification createNotification(Context context, String title, String text, int icon, PendingIntent pendingIntent) {

        // Devices above API level 19 get one layout and older devices the other. Both must contain
        // the view ids that buildRemoteViews fills.
        RemoteViews contentViewSmall = buildRemoteViews(context,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        ? R.layout.notification_custom_content_mask
                        : R.layout.notification_custom_content1_mask,
                R.drawable.ic_stat_mc,
                title,
                text,
                R.drawable.ic_close_black_24dp,
                R.drawable.ic_settings_black_24dp);

        final Intent emptyIntent = new Intent(context, SplashActivity.class);
        // A fixed request code of 2 with FLAG_UPDATE_CURRENT means repeated builds share one
        // PendingIntent instead of creating new ones; the snowfall notification uses other codes.
        PendingIntent pendingIntentView = PendingIntent
                .getActivity(context, 2, emptyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // image_end shows the settings icon, so tapping it opens the app.
        contentViewSmall.setOnClickPendingIntent(R.id.image_end, pendingIntentView);

        // Request code 3 keeps this PendingIntent apart from code 2 above. Both target
        // SplashActivity and differ only by an extra, which PendingIntent matching ignores, so a
        // shared code would make one overwrite the other. NEW_TASK is needed because the launch
        // comes from outside any activity.
        Intent stopMaskIntent = new Intent(context, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("action", "stopmask");
        contentViewSmall.setOnClickPendingIntent(R.id.closeButton, PendingIntent
                .getActivity(context, 3, stopMaskIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // setContent replaces the standard layout with the RemoteViews, so the title and text
        // appear only through the custom layout.
        NotificationCompat.Builder notificationBuilder = buildNotificationBuilder(context, icon, pendingIntent);
        notificationBuilder.setContent(contentViewSmall);
        return notificationBuilder.build();


    }

    private static NotificationCompat.Builder buildNotificationBuilder(Context context, int icon, PendingIntent pendingIntent) {

        return new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setContentIntent(pendingIntent);
    }


    /**
     * Fills the fixed ids of the notification layout: app icon, title, message, the close icon on
     * closeButton and the settings icon on image_end. The click targets are attached by
     * createNotification.
     */
    private static RemoteViews buildRemoteViews(Context context, int layoutId, int icon, String title, String text,
                                                int actionIcon, int secondaryActionIcon) {

        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        view.setImageViewResource(R.id.image_icon, icon);
        view.setTextViewText(R.id.text_title, title);
        view.setTextViewText(R.id.text_message, text);
        view.setImageViewResource(R.id.closeButton, actionIcon);
        view.setImageViewResource(R.id.image_end, secondaryActionIcon);
        return view;
    }

    /**
     * The first call builds the instance. Later calls ignore all their arguments and return the
     * existing one, so views, listener and notification can't be replaced without clearing
     * instance. synchronized keeps two threads from each building one.
     */
    public static synchronized MaskViewHandler create(Context context, View contentView,
                                                              View headerView,
                                                              View bodyView,
                                                              int notificationId,
                                                              Notification notification,
                                                              CurtainListener listener) {
        if (instance == null) {
            instance = new MaskViewHandler(context, contentView,
                    headerView, bodyView, notificationId, notification, listener);


            // Set here instead of in the constructor, because instance is assigned by this point.
            instance.curtainHeight = context.getResources().getDimensionPixelSize(R.dimen.curtain_height);
        }
        return instance;
    }

    /**
     * Throws instead of returning null, so callers must call create first.
     */
    public static synchronized MaskViewHandler getInstance() {
        if (instance == null) {
            throw new NullPointerException("MaskViewHandler not initialized! " +
                    "First call create method, then to access MaskViewHandler in any other class " +
                    "call getInstance()");
        }
        return instance;
    }

    /**
     * Reads through the static instance, which is the same object as this because only one
     * instance is ever created.
     */
    public View getBodyView() {
        return instance.bodyView;
    }

    /**
     * Zero or negative days change nothing. It only hides the ad views and does not start the
     * countdown.
     */
    public void hideAdsForDays(int days) {

        if (days > 0) {

            if (instance != null) {
                instance.nativeAdView.setVisibility(View.GONE);
            }

            if (instance != null) {
                instance.adView.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Replaces the context used to start and stop services. Several handlers in the services cast
     * this context to MainScreenActivity, so the bound context must be that activity or those
     * casts throw ClassCastException.
     */
    public void bind(Context context) {

        this.context = context;
    }

    /**
     * AdfreeService reads everything it needs from preferences, so the intent carries no extras.
     */
    public void startAdfreeService() {
        Intent intent = new Intent(context, AdfreeService.class);
        context.startService(intent);
    }

    public void startAdfreeServiceAlt() {
        Intent intent = new Intent(context, AdfreeService.class);
        context.startService(intent);
    }

    /**
     * Starting the service leads to its onCreate, which builds and adds the overlay windows. A
     * second call while it runs only triggers onStartCommand.
     */
    public void open() {
        Intent intent = new Intent(context, FloatHeadService.class);
        context.startService(intent);
    }

    /**
     * Stopping the service runs its onDestroy, which removes both overlay windows and the
     * foreground notification.
     */
    public void close() {

        Intent intent = new Intent(context, FloatHeadService.class);
        context.stopService(intent);
    }

    /**
     * Scans the running services for FloatHeadService by class name. It reports whether the
     * overlay service is running, not whether the curtain body is visible.
     */
    public boolean isShowing() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FloatHeadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides both ad views without touching the stored ad-free days.
     */
    public void hideAds() {

        if (instance != null) {
            instance.nativeAdView.setVisibility(View.GONE);
        }

        if (instance != null) {
            instance.adView.setVisibility(View.GONE);
        }

    }
    /**
     * A started, unbound service that counts down ad-free days. It keeps its own PrefManager and
     * Handler, and it touches the overlay only through the static instance when time runs out.
     */
    public static class AdfreeService extends Service {

        PrefManager prefs;
        Handler handler;
        CountDownTimer timer;
        /**
         * Returning null means clients can only start this service, never bind to it.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * The handler is created on the main thread, where service callbacks run, so
         * expireRunnable later runs there as well, next to the ad views it reloads.
         */
        @Override
        public void onCreate() {

            prefs = new PrefManager(getApplicationContext());
            handler = new Handler();
        }

        /**
         * Each start re-reads the stored days. With no days left it starts no timer.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            if (prefs.getAdFreeDays() > 0) {
                startCountdown(prefs.getAdFreeDays());
            }

            if (prefs.getBoolean("is_subscribed")) {

            }

            // START_STICKY asks the system to restart the service after it is killed. The restart
            // reaches this method again, so the countdown resumes from preferences.
            return START_STICKY;
        }

        /**
         * Two paths. With a stored start time it resumes: the days beyond the first get full
         * length and the first day gets only what is left of it. Without one it records now as the
         * start and counts all days from zero. Either path cancels any earlier timer so that only
         * one runs.
         */
        public void startCountdown(int days) {

            // A start time of zero means no countdown has begun, or that expireRunnable has reset
            // it.
            long starttime = prefs.getLong("starttime");
            prefs.getInt("previosDays");
            // the running period is always counted as a single day
            int previousDays = 1;


            if (starttime > 0 && previousDays > 0) {
                // The int product of 1 day is 86,400,000, which fits in an int.
                long time = previousDays * 1000 * 60 * 60 * 24;
                // difference is how long the current period has been running. After more than one
                // day, remaining turns negative and shortens the total below.
                long difference = System.currentTimeMillis() - starttime;
                long remaining = time - difference;

                // Drops a pending expireRunnable left by an earlier timer.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if (timer != null) {
                    timer.cancel();
                }

                // Example: days = 3 and a start 10 hours ago. time = 86,400,000 and difference =
                // 36,000,000, so remaining = 50,400,000. totalms = 2 × 86,400,000 + 50,400,000 =
                // 223,200,000 ms, which is 62 hours. The 1000L keeps the product in long
                // arithmetic.
                long totalms = ((days - previousDays) * 1000L * 60 * 60 * 24) + remaining;

                // The ticks do nothing. Only onFinish matters, and it hands off to expireRunnable
                // through the main-thread handler.
                timer = new CountDownTimer(totalms, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {



                    }


                    @Override
                    public void onFinish() {

                        if (handler != null) {
                            handler.post(expireRunnable);
                        }

                    }
                }.start();

                // The start time is kept unchanged, so a later resume still measures from the
                // first start.
                prefs.putInt("previosDays",days);
            } else {
                // Start time and day count are saved before the timer starts, so a restart of the
                // service takes the resume path.
                prefs.putLong("starttime", System.currentTimeMillis());
                prefs.putInt("previosDays", days);

                if (timer != null) {
                    timer.cancel();
                }
                // Example: 2 days give 2 × 86,400,000 = 172,800,000 ms. The long multiplication
                // matters: in int arithmetic the product overflows beyond 24 days.
                long totalms = days * 1000L * 60 * 60 * 24;
                timer = new CountDownTimer(totalms, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }


                    @Override
                    public void onFinish() {

                        if (handler != null) {
                            handler.post(expireRunnable);
                        }
                    }
                }.start();
            }
        }



        /**
         * Runs when the countdown ends. It zeroes all three stored values so the next start takes
         * the fresh path or starts no timer, reloads ads if the overlay singleton exists, and then
         * always posts the low-balance notification.
         */
        private Runnable expireRunnable = new Runnable() {
            @Override
            public void run() {

                prefs.setAdFreeDays(0);
                prefs.putLong("starttime", 0L);
                prefs.putInt("previosDays", 0);

                // The ads load on the singleton's views. The bound context must be
                // MainScreenActivity for the cast to its loadAds to succeed.
                if (instance != null) {
                    instance.nativeAdView.loadAd(instance.bannerAdRequest);
                    instance.adView.loadAd(instance.nativeAdRequest);
                    ((MainScreenActivity) (instance.context)).loadAds();
                }

                showLowBalanceNotification();




            }
        };

        /**
         * Posts a notification that reopens SplashActivity with action goadfree. It is removed
         * when tapped.
         */
        void showLowBalanceNotification() {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(ns);

            Intent startIntent = new Intent(getApplicationContext(), SplashActivity.class);
            startIntent.putExtra("action", "goadfree");

            PendingIntent contentIntent = null;
            // The request code varies with the current time, so each post gets a separate
            // PendingIntent instead of reusing an earlier one.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), startIntent, 0);

            Notification notification = null;

            notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle("Ad Free balance low.")
                    .setContentText(" Watch videos to earn Ad Free days.")
                    .setSmallIcon(R.drawable.ic_stat_mc)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true).build();

            // A fixed id of 0, so a new low-balance notification replaces an earlier one instead
            // of stacking.
            int notificationId = 0;
            mNotificationManager.notify(notificationId, notification);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Owns the two overlay windows. headerLayout holds the header and the curtain body, and
     * bodyLayout holds the control panel. It wires every touch and click on the singleton's views.
     * Clicks on apps in the grid arrive through onAppClicked.
     */
    public static class FloatHeadService extends Service implements AppsAdapter.AppClickListener {

        /**
         * Filled in onCreate and refreshed in onStartCommand. The snapping code in the gesture
         * handlers uses its width.
         */
        DisplayMetrics displayMetrics;
        private WindowManager windowManager;
        /**
         * One LayoutParams object serves both windows. Many handlers set flags for the header
         * window, update it, then overwrite the flags before updating the body window, so the
         * order of those steps decides what each window gets.
         */
        private WindowManager.LayoutParams windowParams;
        private LinearLayout headerLayout;
        private FrameLayout bodyLayout;
        /**
         * Cleared on every touch down and set only by a fling, so the ACTION_UP handler skips its
         * own edge snap after a fling has snapped already.
         */
        private boolean dragged;

        boolean adEnabled = false;

        boolean dragStarted = false;

        boolean tapHandled = false;

        /**
         * Target curtain height, written by the scroll handler and applied by updateCurtainHeight.
         */
        float yPosition;

        private int[] location = new int[2];


        GestureDetectorCompat gestureDetector;

        CurtainHelper curtainHelper;

        /**
         * Flattens a view tree into a list. A non-group returns a one-element list. For a group,
         * each child's subtree is collected recursively, and the group itself is also added
         * alongside every child. Callers filter the list before removing views.
         */
        private ArrayList<View> getAllChildViews(View view) {

            if (!(view instanceof ViewGroup)) {
                ArrayList<View> viewArrayList = new ArrayList<View>();
                viewArrayList.add(view);
                return viewArrayList;
            }

            ArrayList<View> result = new ArrayList<View>();

            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);

                ArrayList<View> viewArrayList = new ArrayList<View>();
                viewArrayList.add(view);
                viewArrayList.addAll(getAllChildViews(child));

                result.addAll(viewArrayList);
            }
            return result;


        }

        /**
         * Loads installed apps in the background. The callback stores the list in the singleton
         * and pushes it into both adapters, so it must arrive after appsAdapter and searchAdapter
         * are both assigned.
         */
        public void loadApps() {
            AppLoader appLoader = new AppLoader(instance.context,
                    new AppLoader.AppLoadListener() {
                        @Override
                        public void onAppsLoaded(ArrayList<AppInfo> apps) {

                            // The list is replaced, not merged, so each call shows only the latest
                            // load.
                            instance.apps = apps;

                            Log.d("MaskViewHandler", "Apps: " + apps);

                            instance.appsAdapter.setApps(instance.apps);
                            instance.appsAdapter.refresh();

                            instance.searchAdapter.setApps(instance.apps);
                            instance.searchAdapter.notifyDataSetChanged();


                        }
                    });

            appLoader.execute();
        }


        /**
         * Launches the tapped app through its launcher intent. Packages with no launcher activity
         * give null and are skipped. Either way the panel collapses and the curtain closes.
         */
        @Override
        public void onAppClicked(AppInfo info) {

            if (instance != null && instance.context != null) {

                Intent launchIntent = instance.context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
                if (launchIntent != null) {
                    instance.context.startActivity(launchIntent);//null pointer check in case launchIntent is null
                }

            }

            showHeader();
            closeCurtain();

        }

        @Override
        public IBinder onBind(Intent intent) {

            return null;
        }

        /**
         * On a rotation it saves the header position into the singleton, then restarts the overlay
         * by stopping and starting this service, because the window layout is built only in
         * onCreate. Other configuration changes are ignored.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                Bundle bundle = new Bundle();


                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bundle.putString("config_name", "landscape");
                } else {
                    bundle.putString("config_name", "portrait");
                }

                MaskViewApplication.getAnalytics().logEvent("configuration_changed", bundle);

                // Only filled when the header window exists. Otherwise the position stays 0,0.
                int[] loc = new int[2];
                if (headerLayout != null) {
                    headerLayout.getLocationOnScreen(loc);
                }

                // displayMetrics still holds the size from before the rotation here, so yFraction
                // is relative to the old height. The restarted service multiplies it by the new
                // height.
                if (instance != null) {
                    instance.screenWidth = displayMetrics.widthPixels;

                    instance.configChanged = true;

                    // With the body visible the position comes from the location array. Otherwise
                    // it comes from the header's current spot on screen.
                    if (instance.getBodyView().getVisibility() == View.VISIBLE) {
                        instance.xPosition = location[0];
                        instance.yFraction = (float) (location[1]) / displayMetrics.heightPixels;
                    } else {
                        instance.xPosition = loc[0];
                        instance.yFraction = (float) loc[1] / displayMetrics.heightPixels;
                    }

                    // The listener hears hidden before the close and shown after the reopen, so it
                    // brackets the restart.
                    instance.listener.onMaskHidden(instance);

                    // close runs onDestroy on this service, removing its windows. open then
                    // creates a fresh service whose onCreate sees configChanged set.
                    instance.close();
                    instance.open();

                    instance.listener.onMaskShown(instance);

                }
            }
        }

        /**
         * All overlay wiring depends on the singleton. If create has not run, the service
         * does nothing here, and later handlers will find their fields null.
         */
        @Override
        public void onCreate() {
            super.onCreate();

            if (instance != null) {



                // The adapter gets the current list, which may still be empty. loadApps then
                // supplies the loaded apps.
                instance.appsAdapter = new AppsAdapter(instance.context,
                        instance.apps,
                        this);

                // Three columns, scrolling vertically.
                GridLayoutManager manager = new GridLayoutManager(instance.context,3, GridLayoutManager.VERTICAL, false);
                instance.recyclerView.setLayoutManager(manager);
                instance.recyclerView.setAdapter(instance.appsAdapter);

                // Called after appsAdapter exists but before searchAdapter is assigned a few lines
                // down.
                loadApps();

                instance.searchAdapter = new SearchAdapter(instance.context,
                        instance.apps,
                        new SearchAdapter.SearchClickListener() {
                            @Override
                            public void onSearchAppClicked(AppInfo appInfo) {

                                if (instance.context != null) {

                                    Intent launchIntent = instance.context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                                    if (launchIntent != null) {
                                        instance.context.startActivity(launchIntent);//null pointer check in case launchIntent is null
                                    }

                                }

                                showHeader();
                                closeCurtain();

                            }
                        });

                // Suggestions in the search field come from the same app list as the grid.
                instance.searchText.setAdapter(instance.searchAdapter);


                // Created before any listener uses it. All messages, view visibility and the snow
                // flag go through it.
                curtainHelper = new CurtainHelper(getApplicationContext());


                // The header window root. It consumes back and home keys, answering them with a
                // layout update of its own window instead of passing them on.
                headerLayout = new LinearLayout(getApplicationContext()) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {

                        // Returning true for these keys stops them from reaching super.
                        if (
                                (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ||
                                        (event.getKeyCode() == KeyEvent.KEYCODE_HOME)) {

                            try {

                                if (windowManager != null) {
                                    windowManager.updateViewLayout(headerLayout, windowParams);
                                }

                            } catch (IllegalArgumentException e) {

                            }

                            return true;
                        }

                        return super.dispatchKeyEvent(event);

                    }
                };
                // Root of the second window, which holds contentView.
                bodyLayout = new FrameLayout(getApplicationContext());


                // A single detector receives touches from both the header and the curtain image.
                // The callbacks branch on body visibility: with the body hidden the gestures move
                // the floating header, and with it shown they resize the curtain.
                gestureDetector = new GestureDetectorCompat(instance.context, new GestureDetector.SimpleOnGestureListener() {

                    private int startX, startY;
                    private float downRawX, downRawY;

                    // Only while the body is hidden, which means only on the collapsed header, a
                    // double tap stops the whole overlay and resets the activity's centre icon.
                    @Override
                    public boolean onDoubleTap(final MotionEvent e) {

                        if (instance != null && instance.bodyView.getVisibility() == View.GONE) {

                            instance.close();
                            ((MainScreenActivity) instance.context).setIdleCentreIcon();
                            curtainHelper.showMessage(getApplicationContext(), getString(R.string.curtain_off), R.color.black);

                            Bundle bundle = new Bundle();
                            bundle.putString("is_curtain_off", "Yes");

                            MaskViewApplication.getAnalytics().logEvent("curtain_off", bundle);

                        }

                        return true;
                    }

                    // Records the window position and raw finger position at touch down, so
                    // onScroll can move the header by the total finger travel instead of adding up
                    // small deltas.
                    @Override
                    public boolean onDown(final MotionEvent e) {

                        startX = windowParams.x;
                        startY = windowParams.y;

                        downRawX = e.getRawX();
                        downRawY = e.getRawY();

                        dragged = false;

                        // The return value is ignored, because both touch listeners call the
                        // detector and then return true themselves.
                        return false;
                    }

                    // A fling on the collapsed header snaps it to the nearer side and marks the
                    // gesture as dragged, so ACTION_UP does not snap again.
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        Log.d("MaskViewHandler", "onFling");

                        if (instance != null && instance.bodyView.getVisibility() == View.GONE) {
                            dragged = true;

                            // Example: width 1080. x = 600 is past 540, so x becomes 1080. x = 400
                            // becomes 0.
                            if (windowParams.x > displayMetrics.widthPixels / 2) {
                                windowParams.x = displayMetrics.widthPixels;
                            } else {
                                windowParams.x = 0;
                            }
                            try {

                                windowManager.updateViewLayout(headerLayout, windowParams);

                            } catch (IllegalArgumentException e) {

                            }
                        }

                        return false;
                    }

                    // With the body hidden this drags the header window. With the body shown it
                    // posts a resize of the curtain to the main looper.
                    @Override
                    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {

                        if (instance != null) {
                            if (instance.bodyView.getVisibility() == View.GONE) {


                                // Example: start (100, 200), finger down at raw (150, 300) and now
                                // at (250, 280). The window moves to (200, 180). Raw coordinates
                                // are used because the window itself moves under the finger.
                                windowParams.x = startX + (int) (e2.getRawX() - downRawX);
                                windowParams.y = startY + (int) (e2.getRawY() - downRawY);

                                try {

                                    if (windowManager != null) {
                                        windowManager.updateViewLayout(headerLayout, windowParams);
                                    }
                                } catch (IllegalArgumentException e) {

                                }
                            } else {

                                // Resizing runs on the main looper, once for each move of the
                                // finger.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Local y within the touched view is the requested curtain
                                        // height.
                                        int currentY = (int) (e2.getY());


                                        // Resizing only happens with the options panel collapsed,
                                        // the switch off, the body showing, and y at least
                                        // curtainHeight.
                                        if (instance != null && instance.bottomOptions.getVisibility() == View.GONE &&

                                                !(instance.toggleSwitch.isIconEnabled()) &&

                                                instance.bodyView.getVisibility() == View.VISIBLE

                                                && currentY >= instance.curtainHeight) {


                                            // Example: curtainHeight 300 and screenHeight 1920. y
                                            // = 250 is ignored by the check above, y = 2000
                                            // becomes 1920, and y = 800 is used as is.
                                            if (currentY > instance.screenHeight) {
                                                yPosition = instance.screenHeight;

                                            } else {
                                                yPosition = currentY;

                                            }



                                            try {
                                                updateCurtainHeight();


                                            } catch (IllegalArgumentException e) {

                                            }
                                        }
                                    }
                                });


                            }
                        }



                        return false;
                    }

                    @Override
                    public void onShowPress(final MotionEvent e) {
                    }

                    // A tap on the collapsed header opens the curtain. It moves the window to the
                    // top right, sizes it full width, shows header, body and content, and applies
                    // the saved snow setting. The tap is logged even when the body is already
                    // open.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent ev) {

                        Log.d("MaskViewHandler", "onSingleTapConfirmed");

                        Bundle bundle = new Bundle();
                        bundle.putString("is_curtain_open", "Yes");
                        MaskViewApplication.getAnalytics().logEvent("curtain_open", bundle);

                        if (instance != null && instance.bodyView.getVisibility() == View.GONE) {

                            // With TOP|START gravity, x = widthPixels pushes the window to the
                            // right edge and y = 0 puts it at the top.
                            windowParams.x = displayMetrics.widthPixels;
                            windowParams.y = 0;

                            // With the switch on, NOT_TOUCHABLE makes the header window pass every
                            // touch through to the app beneath. Otherwise only touches outside the
                            // window pass through.
                            if (instance.switchActive) {
                                windowParams.flags = windowParams.flags |
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                            } else {
                                windowParams.flags = windowParams.flags |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                            }

                            // Width and height are set before the views appear, so the next update
                            // already lays the curtain out full width.
                            curtainHelper.showHeaderView(getApplicationContext(), instance.headerView);
                            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            curtainHelper.showView(getApplicationContext(), instance.bodyView);
                            curtainHelper.showView(getApplicationContext(), instance.contentView);
                            curtainHelper.showMessage(getApplicationContext(), getString(R.string.curtain_open), R.color.first_slide_background);
                            ((MainScreenActivity) instance.context).dismissHint();
                            // The snow setting is read on every open, so a change made elsewhere
                            // applies here.
                            if (!curtainHelper.getFlag("snow_enabled")) {
                                instance.snowView.setVisibility(View.GONE);
                            } else {
                                instance.snowView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The header window is updated before the flags are overwritten. The body
                        // window then always gets plain NOT_FOCUSABLE | NOT_TOUCH_MODAL, so the
                        // control panel stays touchable even while the curtain passes touches
                        // through.
                        try {
                            windowManager.updateViewLayout(headerLayout, windowParams);

                            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                            windowManager.updateViewLayout(bodyLayout, windowParams);
                        } catch (IllegalArgumentException e) {

                        }


                        return false;
                    }
                });

                // setAdListener replaces the listener set in the constructor, so from here on only
                // opening an ad reacts, and it collapses and closes the curtain.
                instance.nativeAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {

                        showBody();
                        closeCurtain();


                    }

                });

                instance.adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {

                        showBody();
                        closeCurtain();

                    }

                });

                // The curtain closes before the launch. CLEAR_TASK restarts SplashActivity in a
                // fresh task, and NEW_TASK is needed because the launch comes from a service.
                instance.goAdFreeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "goadfree");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);
                    }
                });

                // Expands the options panel to full height.
                instance.moreOptionsImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showFullCurtain();
                    }
                });

                // Reloads apps on every open of the grid, so newly installed apps show up.
                instance.appsOptionsImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        loadApps();
                        showFullscreen();
                    }
                });

                // Opens the app from a fresh task and then shrinks both windows. The panel and
                // body are hidden, leaving only the header.
                instance.settingsImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Bundle bundle = new Bundle();
                        bundle.putString("option_name", "setting");
                        MaskViewApplication.getAnalytics().logEvent("header_option_event", bundle);

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // Same shrink as closeCurtain, done inline here.
                        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                        headerLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

                        try {
                            windowManager.updateViewLayout(bodyLayout, windowParams);
                            windowManager.updateViewLayout(headerLayout, windowParams);
                        } catch (IllegalArgumentException e) {

                        }

                        // showBody runs after the shrink. It collapses the panels and sets the
                        // body window to full width again, but the hideView calls below keep its
                        // views hidden.
                        showBody();

                        curtainHelper.hideView(getApplicationContext(), instance.contentView);
                        curtainHelper.hideView(getApplicationContext(), instance.bodyView);
                        curtainHelper.showMessage(getApplicationContext(),
                                getString(R.string.customize_curtain),
                                R.color.colorPrimary);



                    }
                });

                instance.exitImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showFullCurtain();
                    }
                });

                // switchState() flips the switch and isIconEnabled() reads its state. The branches
                // below depend on the state after the flip.
                instance.toggleSwitch.setOnClickListener(new View.OnClickListener() {

                    // Switch on locks the curtain. The header window becomes touch-through, the
                    // image and snow grow to full screen height, opacity drops to 50, and the
                    // icons in the body are hidden so they can't be tapped. Switch off restores
                    // touch handling and the icons.
                    @Override
                    public void onClick(View view) {
                        instance.toggleSwitch.switchState();


                        Bundle bundle = new Bundle();
                        bundle.putString("option_name", "switch enabled " + instance.toggleSwitch.isIconEnabled());
                        MaskViewApplication.getAnalytics().logEvent("header_option_event", bundle);

                        if (instance.toggleSwitch.isIconEnabled()) {

                            instance.switchActive = true;

                            // These flags go only to the header window. They are reset to plain
                            // values before the body window update below.
                            windowParams.flags = windowParams.flags |
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

                            // Full screen height means the locked curtain covers the display no
                            // matter what height a drag resize left.
                            instance.bodyImage.getLayoutParams().height = instance.screenHeight;
                            instance.bodyImage.requestLayout();

                            instance.snowView.getLayoutParams().height = instance.screenHeight;
                            instance.snowView.requestLayout();

                            try {
                                windowManager.updateViewLayout(headerLayout, windowParams);

                                windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


                                windowManager.updateViewLayout(bodyLayout, windowParams);

                            } catch (IllegalArgumentException e) {

                            }

                            // This fires the seek bar listener, so the image alpha becomes 0.5.
                            instance.alphaSeekBar.setProgress(50);
                            instance.minimizeImage.setVisibility(View.GONE);
                            instance.whatsappImage.setVisibility(View.GONE);
                            instance.snowFallText.setVisibility(View.GONE);
                            instance.goAdFreeText.setVisibility(View.GONE);
                            instance.moreOptionsImage.setVisibility(View.GONE);
                            instance.appsOptionsImage.setVisibility(View.GONE);
                            curtainHelper.showMessage(getApplicationContext(),
                                    getString(R.string.curtain_activated),
                                    R.color.first_slide_background);


                        } else {
                            // Only the header window is updated here. The body window keeps the
                            // flags it already had.
                            instance.switchActive = false;

                            // Assigned, not ORed, so this removes NOT_TOUCHABLE from the header
                            // window.
                            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                            try {
                                windowManager.updateViewLayout(headerLayout, windowParams);
                            } catch (IllegalArgumentException e) {

                            }

                            curtainHelper.showMessage(getApplicationContext(),
                                    getString(R.string.curtain_deactivated),
                                    R.color.black);
                            instance.minimizeImage.setVisibility(View.VISIBLE);
                            instance.goAdFreeText.setVisibility(View.VISIBLE);
                            instance.whatsappImage.setVisibility(View.VISIBLE);
                            instance.snowFallText.setVisibility(View.VISIBLE);
                            instance.moreOptionsImage.setVisibility(View.VISIBLE);
                            instance.appsOptionsImage.setVisibility(View.VISIBLE);

                        }
                    }
                });




                // Maps progress straight to image opacity: 80 gives alpha 0.8. Values of 10 or
                // less are ignored, so the image keeps its previous alpha and can't be made almost
                // invisible. Every change is logged, including programmatic ones.
                instance.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        Bundle bundle = new Bundle();
                        bundle.putString("option_name", "seekbar opacity " + progress);
                        MaskViewApplication.getAnalytics().logEvent("header_option_event", bundle);

                        if (progress > 10) {
                            instance.bodyImage.setAlpha((float) progress / 100f);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Every touch on the header goes to the gesture detector. This listener also
                // handles the finger lifting itself, and it always consumes the event.
                instance.headerView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        gestureDetector.onTouchEvent(event);

                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            // After a plain drag, where no fling set dragged, the header snaps to
                            // the nearer side when the finger lifts. After a fling the fling has
                            // snapped it already.
                            if (!dragged) {

                                Log.d("MaskViewHandler", "ACTION_UP");

                                // Same rule as onFling: with width 1080, x = 700 goes to 1080 and
                                // x = 300 goes to 0.
                                if (windowParams.x > displayMetrics.widthPixels / 2) {
                                    windowParams.x = displayMetrics.widthPixels;
                                } else {
                                    windowParams.x = 0;
                                }


                                try {
                                    windowManager.updateViewLayout(headerLayout, windowParams);
                                } catch (IllegalArgumentException e) {

                                }





                            }

                        }

                        return true;
                    }
                });
                // Stops the overlay service entirely, as a double tap on the collapsed header
                // does.
                instance.closeImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (instance != null) {
                            instance.close();
                            ((MainScreenActivity) instance.context).setIdleCentreIcon();
                            curtainHelper.showMessage(getApplicationContext(), getString(R.string.curtain_off), R.color.black);
                        }

                    }
                });

                // Touches on the curtain image feed the same detector, so dragging on the image
                // resizes the curtain through onScroll.
                instance.bodyImage.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });

                // Collapses and closes the curtain before leaving for the store listing.
                instance.rateUsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                        closeCurtain();
                        final String appPackageName = instance.context.getPackageName();

                        // The market scheme opens the store app. Without a handler for it the
                        // launch throws ActivityNotFoundException, and the same listing opens as a
                        // web page instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + appPackageName + "&rdid=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName + "&rdid=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });

                // Shares a text ending with the app's store address through the system chooser.
                // The chooser intent gets NEW_TASK because the launch comes from a service.
                instance.shareLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        showBody();
                        closeCurtain();

                        final String appPackageName = instance.context.getPackageName();

                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName + "&rdid=" + appPackageName);

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.app_name));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + uri.toString());
                        startActivity(Intent.createChooser(
                                sendIntent,
                                getString(R.string.share_title_text) + " "
                                        + getString(R.string.app_name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        Bundle bundle = new Bundle();
                        bundle.putString("is_share_click", "Yes");
                        MaskViewApplication.getAnalytics().logEvent("app_share", bundle);
                    }
                });

                // Unlike the other panel items, this keeps the curtain open and switches the panel
                // to the full-screen app grid.
                instance.moreAppsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        showBody();
                        showFullscreen();
                    }
                });

                // Camera, gallery, color, theme, the icon named whatsappImage and the upgrade item
                // all follow one pattern: close the curtain, then restart SplashActivity in a
                // clean task with an action extra that names the request.
                instance.openCameraLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "camera");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);
                    }
                });

                instance.galleryLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "gallery");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);
                    }
                });

                instance.chooseColorLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "color");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);
                    }
                });

                instance.chooseThemeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "theme");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);

                    }
                });

                // Flips the persisted snow flag and shows or hides the snow view to match.
                // snowFallText below does exactly the same.
                instance.snowToggleLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!curtainHelper.getFlag("snow_enabled")) {
                            curtainHelper.setFlag("snow_enabled", true);
                            instance.snowView.setVisibility(View.VISIBLE);
                        } else {
                            curtainHelper.setFlag("snow_enabled", false);
                            instance.snowView.setVisibility(View.GONE);
                        }
                    }
                });

                // Collapses the panel and closes the curtain. The minimize icon below only closes
                // it.
                instance.minimizeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                        closeCurtain();
                    }
                });

                instance.minimizeImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        closeCurtain();
                    }
                });

                instance.whatsappImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "whatsapp");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);
                    }
                });

                instance.snowFallText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!curtainHelper.getFlag("snow_enabled")) {
                            curtainHelper.setFlag("snow_enabled", true);
                            instance.snowView.setVisibility(View.VISIBLE);
                        } else {
                            curtainHelper.setFlag("snow_enabled", false);
                            instance.snowView.setVisibility(View.GONE);
                        }
                    }
                });

                // Only collapses the panel. The curtain stays open.
                instance.closeOptionsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showBody();
                    }
                });

                instance.upgradeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        showBody();
                        closeCurtain();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.putExtra("action", "goadfree");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        startActivity(intent);
                    }
                });

                // Header view and body view stack vertically, so the curtain body hangs below the
                // header.
                headerLayout.setOrientation(LinearLayout.VERTICAL);

                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // Saved in the singleton so the resize clamp and the switch handler can read the
                // height.
                instance.screenHeight = displayMetrics.heightPixels;

                // TYPE_PHONE draws the windows above other apps. Starting as NOT_FOCUSABLE keeps
                // keyboard input with the app beneath.
                windowParams =
                        new WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,

                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);

                // With this gravity, x and y are offsets from the top-left corner, which the
                // snapping code relies on.
                windowParams.gravity = Gravity.TOP | Gravity.START;

                // After a rotation restart the saved position is restored, and the flag is cleared
                // so that a later plain start uses the default position.
                if (instance.configChanged) {
                    instance.configChanged = false;


                    windowParams.x = (int) instance.xPosition;
                    // The saved fraction times the new screen height gives back the relative
                    // vertical position.
                    windowParams.y = (int) (instance.yFraction * displayMetrics.heightPixels);

                    // If the panel was showing before the rotation, the window stays full width
                    // and the image takes curtainHeight.
                    if (instance.contentView.getVisibility() == View.VISIBLE) {

                        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) instance.bodyImage.getLayoutParams();
                        params.height = instance.curtainHeight;
                        instance.bodyImage.setLayoutParams(params);
                    }
                } else {
                    // On a plain start only the header shows, at the top right.
                    windowParams.x = displayMetrics.widthPixels;
                    windowParams.y = 0;

                    instance.bodyView.setVisibility(View.GONE);
                    instance.contentView.setVisibility(View.GONE);
                    instance.headerView.setVisibility(View.VISIBLE);
                }
                // A view can have only one parent. bodyView may still sit in the old header window
                // after a restart, and adding it again would throw.
                if (instance.bodyView.getParent() != null) {
                    ((ViewGroup) instance.bodyView.getParent()).removeView(instance.bodyView);
                }


                // Fires the seek bar listener, so the image starts at alpha 0.8.
                instance.alphaSeekBar.setProgress(80);

                // After a rotation with the content showing, the image keeps the curtain height.
                if (instance.contentView.getVisibility() != View.VISIBLE)
                    instance.bodyImage.getLayoutParams().height = instance.screenHeight;
                // The snow view always matches the full screen height at start.
                instance.snowView.getLayoutParams().height = instance.screenHeight;

                instance.snowView.requestLayout();
                instance.bodyImage.requestLayout();

                // The header aligns to the top end inside its window. The content fills the width
                // from the top.
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                headerParams.gravity = Gravity.TOP | Gravity.END;
                contentParams.gravity = Gravity.TOP;

                // Both windows share windowParams. If adding fails, for example without overlay
                // permission, the service stops, since without windows the curtain can be neither
                // shown nor closed.
                try {
                    bodyLayout.addView(instance.contentView, contentParams);
                    headerLayout.addView(instance.headerView, headerParams);
                    headerLayout.addView(instance.bodyView);
                    windowManager.addView(headerLayout, windowParams);
                    windowManager.addView(bodyLayout, windowParams);
                } catch (Exception e) {
                    stopSelf();
                }

                // Runs after the windows are added, or after stopSelf if adding failed.
                curtainHelper.setupHeader(instance.headerView);
            }
        }

        /**
         * Shrinks both windows to wrap content, sets them not focusable, and hides the body and
         * content, leaving the header to reopen the curtain. The update errors thrown when a window
         * is not attached are ignored.
         */
        void closeCurtain() {

            // Each close is logged as a header option event.
            Bundle bundle = new Bundle();
            bundle.putString("option_name", "close");
            MaskViewApplication.getAnalytics().logEvent("header_option_event", bundle);

            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // Clears any background on the header window so only the header's own views show.
            headerLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

            try {

                windowManager.updateViewLayout(headerLayout, windowParams);
                windowManager.updateViewLayout(bodyLayout, windowParams);
            } catch (IllegalArgumentException e) {

            }


            curtainHelper.hideView(getApplicationContext(), instance.contentView);
            curtainHelper.hideView(getApplicationContext(), instance.bodyView);
            curtainHelper.showMessage(getApplicationContext(), getString(R.string.curtain_closed), R.color.black);

        }

        /**
         * Collapses every panel, clears the search text, re-adds contentView with wrapped height,
         * and makes the body window full width but only as tall as its content.
         */
        void showBody() {

            curtainHelper.collapseView(instance.context,instance.bottomParentLayout);
            curtainHelper.collapseView(instance.context,instance.bottomOptions);
            curtainHelper.collapseView(instance.context,instance.appsLayout);
            instance.searchText.setText("");

            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // contentView must leave bodyLayout before it is added again with new layout
            // parameters. Adding a view that still has a parent throws.
            removeBodyViews();

            bodyLayout.addView(instance.contentView, contentParams);

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Flags are assigned, not ORed, so anything left over from full-screen mode, where
            // NOT_FOCUSABLE was dropped, is reset here.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            // Unlike closeCurtain this update is not wrapped, so an IllegalArgumentException from
            // a detached window reaches the click handler.
            windowManager.updateViewLayout(bodyLayout, windowParams);

        }

        /**
         * Like showBody, but the content fills the whole window and the options panel expands,
         * with the window at full screen height.
         */
        void showFullCurtain() {

            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            removeBodyViews();

            bodyLayout.addView(instance.contentView, contentParams);

            curtainHelper.expandView(instance.context,instance.bottomParentLayout);
            curtainHelper.expandView(instance.context,instance.bottomOptions);

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            windowManager.updateViewLayout(bodyLayout, windowParams);

        }

        /**
         * Does the same as showBody except for the order of the collapses. onAppClicked and search
         * clicks call it before closing the curtain.
         */
        void showHeader() {

            instance.searchText.setText("");

            curtainHelper.collapseView(instance.context,instance.bottomParentLayout);
            curtainHelper.collapseView(instance.context,instance.appsLayout);
            curtainHelper.collapseView(instance.context,instance.bottomOptions);

            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            removeBodyViews();

            bodyLayout.addView(instance.contentView, contentParams);

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            windowManager.updateViewLayout(bodyLayout, windowParams);

        }

        /**
         * Shows the app grid and search at full screen. NOT_FOCUSABLE is dropped here so the
         * search field can take keyboard input.
         */
        void showFullscreen() {

            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            removeBodyViews();

            bodyLayout.addView(instance.contentView, contentParams);

            curtainHelper.expandView(instance.context,instance.bottomParentLayout);
            curtainHelper.expandView(instance.context,instance.appsLayout);

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            // Without NOT_FOCUSABLE the window takes key focus, so back and typing go to it until
            // another show method resets the flags.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            windowManager.updateViewLayout(bodyLayout, windowParams);

        }

        /**
         * Removes everything from bodyLayout that getAllChildViews reports, except RecyclerView
         * instances. Removing a view that is not a direct child has no effect.
         */
        void removeBodyViews() {

            if (bodyLayout != null) {
                for (View v : getAllChildViews(bodyLayout)) {

                    if (!(v instanceof RecyclerView)) {
                        bodyLayout.removeView(v);
                    }
                }
            }
        }

        /**
         * Applies yPosition to both the image and the snow view. The header window is then
         * updated, because the body sits inside it and the window must take the new size.
         */
        void updateCurtainHeight() {

            if (instance != null) {
                instance.bodyImage.getLayoutParams().height = (int) yPosition;
                instance.bodyImage.requestLayout();

                instance.snowView.getLayoutParams().height = (int) yPosition;
                instance.snowView.requestLayout();

                windowManager.updateViewLayout(headerLayout, windowParams);
            }

        }

        /**
         * Tears down both windows when the service stops, and removes the foreground notification
         * through stopForeground(true).
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            if (headerLayout != null && windowManager != null) {
                headerLayout.removeAllViews();
                // A window that was never added has no parent, and removing it would throw.
                if (headerLayout.getParent() != null)
                    windowManager.removeView(headerLayout);
            }

            // Detaches the content views first so that a later onCreate can add contentView to a
            // new window without a parent conflict. RecyclerView instances are skipped and their
            // ids logged.
            if (bodyLayout != null && windowManager != null) {
                for(View view:getAllChildViews(bodyLayout))
                {
                    if (!(view instanceof RecyclerView)) {
                        bodyLayout.removeView(view);
                    }
                    else
                    {
                        Log.d("Maskchat",""+view.getId());
                    }
                }

                if (bodyLayout.getParent() != null)
                    windowManager.removeView(bodyLayout);
            }
            stopForeground(true);
        }

        /**
         * Display metrics are refreshed on each start. startForeground uses the notification
         * passed to create and runs only once the singleton exists.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            Log.d("MaskViewHandler", "onStartCommand");

            // On the first start windowManager is already set by onCreate. If onCreate skipped
            // setup because instance was null, the metrics stay empty.
            displayMetrics = new DisplayMetrics();

            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }

            if (instance != null) {
                startForeground(instance.notificationId, instance.notification);
            }

            // START_STICKY brings the service back after the system kills it, and a fresh onCreate
            // rebuilds the windows.
            return START_STICKY;

        }


    }
}
