/*
 * Runs the app's main screen, where the user picks a backdrop for the floating curtain (camera
 * photo, gallery photo, solid colour or theme) and starts or stops the curtain and snow-fall
 * overlays. A photo pick flows through startImagePick, an optional storage-permission round trip,
 * a camera or gallery activity, a UCrop crop and onActivityResult. That result writes PrefManager
 * flags, which refreshBackdrop reads to redraw both the screen's backdrop and the overlay's body
 * image. Overlays start only after an overlay-permission check; a settings round trip for it
 * returns through request codes 16 (curtain) and 17 (snow fall). Ads are gated by stored
 * subscription and ad-free-day values, which EventBus events update between onStart and onDestroy,
 * and an interstitial can delay opening OpenInWhatsAppActivity or starting snow fall until it
 * closes.
 */
package com.valvador.maskapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jetradarmobile.snowfall.SnowfallView;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.luseen.spacenavigation.SpaceOnLongClickListener;
import com.mancj.slideup.SlideUp;
import com.yalantis.ucrop.UCrop;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import petrov.kristiyan.colorpicker.ColorPicker;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles clicks for the four backdrop buttons, the video button and the go-ad-free button in its
 * own onClick; every other view gets an anonymous listener in onCreate.
 */
public class MainScreenActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout openCameraButton;
    LinearLayout galleryButton;
    LinearLayout colorButton;
    LinearLayout themeButton;

    ImageView backdropImage;

    @BindView(R.id.openInWhatsapp)
    LinearLayout openInWhatsapp;

    @BindView(R.id.personaliseButton)
    LinearLayout personaliseButton;

    @BindView(R.id.personaliseOptions)
    View personaliseOptions;

    @BindView(R.id.howtouse)
    View howToUse;

    TextView snowEffectDemoButton;

    @BindView(R.id.howToUseButton)
    TextView howToUseButton;

    @BindView(R.id.dim)
    View dim;
    ImageView closeIconView;
    ImageView closeHowToIconView;

    AdView dialogAdView;
    AdView bannerAdView;
    private AdRequest dialogAdRequest;
    private AdRequest bannerAdRequest;
    NativeExpressAdView nativeAdSmall;
    private AdRequest nativeAdRequest;
    private SpaceNavigationView spaceNavigationView;
    /**
     * Content URI of the MediaStore row the camera writes into. launchCameraOrGallery sets it,
     * request 0 reads it, and the "cameraImageUri" state key keeps it across recreation.
     */
    Uri pictureUri;
    /**
     * Helper behind all on-screen messages and errors in this class, and behind bitmap saving,
     * real-path lookup, crop destinations and hiding or showing the floating views.
     */
    CurtainHelper messageHelper;
    /**
     * Holds the backdrop choice ("isTheme", "isColor", "isCamera", "isGallery", "selected",
     * "current_img_path"), the ad state ("is_subscribed" and ad-free days) and the one-time hint
     * flags. It is null until onCreate assigns it, which loadAds checks for.
     */
    PrefManager prefs;
    /**
     * Controls the floating curtain's head, body and options views. Its isShowing() picks the
     * centre button's icon colour and decides whether a start or a stop path runs.
     */
    MaskViewHandler maskHandler;
    /**
     * Snow-fall overlay handler; it is bound again before each start and after a stop triggered by
     * an intent action.
     */
    SnowFallHandler snowFallHandler;
    /**
     * The three SlideUp sheets share the single dim view, and each is shown only after the others
     * are hidden. They stay null until the end of onCreate.
     */
    SlideUp personaliseSheet;
    SlideUp howToUseSheet;
    SlideUp menuSheet;
    /**
     * Records whether the current pick came from the camera, so the crop result (request 69) can
     * set "isCamera" instead of "isGallery". It is also the value replayed after the storage
     * permission is granted.
     */
    boolean fromCamera = false;
    /**
     * True while a colour pick waits for the storage permission. onRequestPermissionsResult uses
     * it to choose between the colour picker and camera or gallery, and showColorPicker clears it.
     */
    boolean colorPickerPending = false;
    /**
     * Set when startImagePick had to close a showing curtain before asking for storage permission,
     * so the permission result knows to start the curtain again.
     */
    boolean curtainClosedForPermission = false;
    /**
     * Records which floating part was hidden while UCrop runs: topHidden for the header,
     * bottomHidden for body and content. Request 69 restores exactly that part, and at most one
     * flag is set per crop start.
     */
    boolean bottomHidden = false;
    boolean topHidden = false;
    ImageView playVideoButton;
    /**
     * The launching intent's "action" extra. When it is non-null, onCreate runs that one action
     * and skips the tooltip and the update check.
     */
    String pendingAction = null;
    boolean adsHidden = false;
    TextView goAdFreeButton;
    /**
     * Deferral flags: when an interstitial is shown in front of an action, that action's flag is
     * set and onAdClosed performs the action and clears the flag.
     */
    boolean whatsappAdPending = false;
    boolean snowAdPending = false;
    AppUpdater appUpdater;
    /**
     * Created by setupInterstitialAd only when there are no ad-free days and no subscription, so
     * callers outside the ad setup check it for null.
     */
    InterstitialAd interstitialAd;
    CardView locationAssistCard;
    TextView downloadLocationAssistButton;
    /**
     * Kept so a second showTooltip call can dismiss the tooltip already showing.
     */
    SimpleTooltip awesomeTooltip;
    LinearLayout startSnowCurtainButton;
    TextView snowFallText;
    SnowfallView snowfallView;
    View menuOptionsView;

    /**
     * Hint drawn over the curtain header; kept so dismissHint and onDestroy can dismiss it.
     */
    TapTargetView tapTargetView;

    /**
     * Delegates to CurtainHelper.saveBitmap and returns whatever path string it produces.
     */
    String saveBitmapToFile(Bitmap bitmap) {
        return messageHelper.saveBitmap(bitmap);
    }

    /**
     * Opens a chooser for a mailto intent addressed to the myemail_id string, with EXTRA_EMAIL
     * repeating that address and the subject "<app name> feedback". handleNavItem passes an empty
     * body.
     */
    private void sendFeedback(String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.myemail_id), null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.myemail_id)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.submit_feedback)));
    }

    /**
     * Entry point for camera, gallery and colour picks. Both flags are stored first because a
     * storage-permission reply arrives later in onRequestPermissionsResult, which replays the
     * choice from them. When the permission is already granted, or below API 23, the picker or the
     * camera/gallery launches at once. isColorOption takes precedence over isCameraOption.
     */
    private void startImagePick(boolean isCameraOption, boolean isColorOption) {
        fromCamera = isCameraOption;
        colorPickerPending = isColorOption;
        // Runtime permission checks exist only from API 23 (M); older versions take the direct
        // branch further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = getPackageManager().checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // A showing curtain is closed before the system permission dialog appears; the
                // flag lets onRequestPermissionsResult reopen it afterwards.
                curtainClosedForPermission = maskHandler.isShowing();
                if (curtainClosedForPermission) {
                    maskHandler.close();
                }
                // Request code 100 is the only code onRequestPermissionsResult treats as the
                // storage request.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                if (colorPickerPending) {
                    showColorPicker();
                } else {
                    launchCameraOrGallery(isCameraOption);
                }
            }
        } else {
            if (colorPickerPending) {
                showColorPicker();
            } else {
                launchCameraOrGallery(isCameraOption);
            }
        }

    }

    /**
     * Starts capture or pick. Results return to onActivityResult with request code 0 for the
     * camera and 1 for the gallery. The parameter shadows the field of the same name, and only the
     * parameter is read here.
     */
    private void launchCameraOrGallery(boolean fromCamera) {
        if (fromCamera) {
            // The camera writes the full image into a new MediaStore row whose URI goes into
            // pictureUri. Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small bitmap
            // in the result intent.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(cameraIntent, 0);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_photo_text)), 1);
        }
    }

    /**
     * Wraps creation of a solid-colour bitmap in an Observable, so the allocation runs on whatever
     * scheduler subscribeOn picks (io in applyColorBackground). At 1080 x 1920 ARGB_8888 with 4
     * bytes per pixel, each call allocates 1080 * 1920 * 4 = 8,294,400 bytes, about 7.9 MiB.
     */
    private Observable<Bitmap> createColorBitmapObservable(final int color) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                // Emits exactly one bitmap; the subscriber in applyColorBackground does nothing on
                // completion.
                subscriber.onNext(bitmap);
            }
        });
    }

    /**
     * Starts the curtain once the app may draw over other apps, by one of three paths. On API 19+,
     * when MiuiUtils.isMiui() is true and its overlay check fails, a dialog leads to the MiuiUtils
     * permission screen (request 16) and the method returns. On API 23+, requestOverlayForCurtain
     * checks Settings.canDrawOverlays. Below 23, the curtain opens directly. After a settings
     * round trip, the start finishes in onActivityResult under request 16.
     */
    private void startCurtainWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MiuiUtils.isMiui() && !MiuiUtils.canDrawOverlays(this)) {

                new AlertDialog.Builder(this).setMessage(getString(R.string.permission_message))
                        .setPositiveButton(getString(R.string.confirm_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Request code 16 routes the return to the curtain
                                            // branch of onActivityResult; snow fall uses 17.
                                            startActivityForResult(MiuiUtils.getPermissionIntent(MainScreenActivity.this,
                                                    getPackageName()), 16);
                                        } catch (ActivityNotFoundException e) {
                                            messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                                            // When no activity handles the MiuiUtils intent, the
                                            // error is shown and this app's details screen in
                                            // system settings opens instead, logged with
                                            // is_mi_phone "Yes". That uses startActivity, so no
                                            // onActivityResult follows.
                                            Intent intent = new Intent();
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                            Bundle params = new Bundle();
                                            params.putString("is_mi_phone", "Yes");
                                            MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.later_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining logs is_permission_allowed "No" and shows the
                                // actitvity_not_found error; the curtain stays closed.
                                Bundle params = new Bundle();
                                params.putString("is_permission_allowed", "No");
                                MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                                dialog.cancel();
                                messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                            }
                        }).show();
                // Nothing more happens here until the user comes back through request 16.
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayForCurtain();
        } else {
            // Below API 23 the overlay permission comes with installation, so only a
            // SecurityException from open() is handled.
            if (!maskHandler.isShowing()) {
                try {
                    maskHandler.open();
                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.curtain_on), R.color.colorPrimary);
                    Bundle params = new Bundle();
                    params.putString("is_curtain_on", "Yes");
                    MaskViewApplication.getAnalytics().logEvent("curtain_started", params);
                    showHintTarget();
                } catch (SecurityException e) {
                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                }
            } else {
                messageHelper.showMessage(MainScreenActivity.this, getString(R.string.curtain_already_on), R.color.colorPrimary);
            }
            // Reapplies the saved backdrop after the open attempt. This also loads it into the
            // overlay's bodyImage when MaskViewHandler.getInstance() is non-null.
            refreshBackdrop();
        }
    }

    /**
     * Mirrors startCurtainWithPermission for the snow-fall overlay with request code 17. It
     * returns early in the MiuiUtils case, hands off to requestOverlayForSnowFall on API 23+, and
     * opens directly below that. Unlike the curtain path, it shows no message when snow fall is
     * already on and does not refresh the backdrop.
     */
    private void startSnowFallWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MiuiUtils.isMiui() && !MiuiUtils.canDrawOverlays(this)) {
                new AlertDialog.Builder(this).setMessage(getString(R.string.permission_message))
                        .setPositiveButton(getString(R.string.confirm_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            startActivityForResult(MiuiUtils.getPermissionIntent(MainScreenActivity.this,
                                                    getPackageName()), 17);
                                        } catch (ActivityNotFoundException e) {
                                            messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                                            Intent intent = new Intent();
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                            Bundle params = new Bundle();
                                            params.putString("is_mi_phone", "Yes");
                                            MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.later_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle params = new Bundle();
                                params.putString("is_permission_allowed", "No");
                                MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                                dialog.cancel();
                                messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                            }
                        }).show();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayForSnowFall();
        } else {
            // Opens only if snow fall is not showing; a showing overlay is left as it is, without
            // a message.
            if (!snowFallHandler.isShowing()) {
                try {
                    snowFallHandler.open();
                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.snowfall_on), R.color.black);
                    Bundle params = new Bundle();
                    params.putString("snow_fall", "Yes");
                    MaskViewApplication.getAnalytics().logEvent("snow_fall_started", params);
                } catch (SecurityException e) {
                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                }
            }
        }
    }

    /**
     * Opens this app's store page. It tries the market: scheme first and falls back to the https
     * page when no activity handles market: links. The rdid parameter repeats the package name.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&rdid=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&rdid=" + appPackageName)));
        }
    }

    /**
     * Redraws the backdrop from saved preferences and marks the selected source by making exactly
     * one of the four check views visible. The order of tests matters. A theme wins when "isTheme"
     * is set and "selected" is not -1. Otherwise, an empty or missing "current_img_path" leaves
     * everything untouched. Otherwise, "isColor" is tested before camera and gallery. Each drawing
     * branch also loads the image into the curtain's bodyImage when a MaskViewHandler instance
     * exists.
     */
    private void refreshBackdrop() {
        if (prefs.getBoolean("isTheme") && prefs.getInt("selected") != -1) {//Checks for theme
            findViewById(R.id.cameraCheck).setVisibility(View.GONE);
            findViewById(R.id.galleryCheck).setVisibility(View.GONE);
            findViewById(R.id.colorCheck).setVisibility(View.GONE);
            findViewById(R.id.themeCheck).setVisibility(View.VISIBLE);
            // The index is used directly into Themes.images, so it must be in range; for example
            // "selected" = 2 loads Themes.images[2].
            int themeIndex = prefs.getInt("selected");
            int themeImageResourceId = Themes.images[themeIndex];

            // fit() resizes to the ImageView's bounds, so Picasso delays the request until the
            // view has been laid out.
            Picasso.with(this)
                    .load(themeImageResourceId)
                    .fit()
                    .into(backdropImage);

            // A NullPointerException while reaching the overlay's bodyImage is caught and dropped,
            // so the screen's own backdrop still updates.
            try {
                if (MaskViewHandler.getInstance() != null) {
                    Picasso.with(this)
                            .load(themeImageResourceId)
                            .fit()
                            .into(MaskViewHandler.getInstance().bodyImage);
                }
            } catch (NullPointerException e) {
            }

        } else if (prefs.getString("current_img_path") == null ||
                "".equals(prefs.getString("current_img_path"))) {
        } else {//Checks for all other methods
            // Reached only when a non-empty path is stored. If none of "isColor", "isCamera" or
            // "isGallery" is set, the path is ignored.
            final String curImgPath = prefs.getString("current_img_path");
            // The colour branch treats the stored value as a file path and wraps it with
            // Uri.fromFile. The camera/gallery branch passes the stored string, which request 69
            // writes as the crop output URI, straight to Picasso.
            if (prefs.getBoolean("isColor")) {
                findViewById(R.id.cameraCheck).setVisibility(View.GONE);
                findViewById(R.id.galleryCheck).setVisibility(View.GONE);
                findViewById(R.id.colorCheck).setVisibility(View.VISIBLE);
                findViewById(R.id.themeCheck).setVisibility(View.GONE);
                Picasso.with(this)
                        .load(Uri.fromFile(new File(curImgPath)))
                        .fit()
                        .into(backdropImage);

                try {
                    if (MaskViewHandler.getInstance() != null) {
                        Picasso.with(this)
                                .load(Uri.fromFile(new File(curImgPath)))
                                .fit()
                                .into(MaskViewHandler.getInstance().bodyImage);
                    }
                } catch (NullPointerException e) {
                }

            } else if (prefs.getBoolean("isCamera") || prefs.getBoolean("isGallery")) {
                // "isCamera" is tested first; request 69 always writes the two flags as an
                // opposite pair.
                if (prefs.getBoolean("isCamera")) {
                    findViewById(R.id.cameraCheck).setVisibility(View.VISIBLE);
                    findViewById(R.id.galleryCheck).setVisibility(View.GONE);
                    findViewById(R.id.colorCheck).setVisibility(View.GONE);
                    findViewById(R.id.themeCheck).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.cameraCheck).setVisibility(View.GONE);
                    findViewById(R.id.galleryCheck).setVisibility(View.VISIBLE);
                    findViewById(R.id.colorCheck).setVisibility(View.GONE);
                    findViewById(R.id.themeCheck).setVisibility(View.GONE);
                }
                Picasso.with(this)
                        .load(curImgPath)
                        .fit()
                        .into(backdropImage);
                try {
                    if (MaskViewHandler.getInstance() != null) {
                        Picasso.with(this)
                                .load(curImgPath)
                                .fit()
                                .into(MaskViewHandler.getInstance().bodyImage);
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }

    /**
     * Shows the colour picker with the palette from R.array.default_colors. colorPickerPending is
     * cleared first, so a later storage-permission result replays camera or gallery instead of the
     * picker. Choosing and cancelling both end by offering the interstitial.
     */
    private void showColorPicker() {
        colorPickerPending = false;
        ColorPicker colorPicker = new ColorPicker(this);
        colorPicker.setColors(getResources().getIntArray(R.array.default_colors));
        colorPicker.show();
        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int color) {
                // The colour is applied asynchronously, so the ad can appear before the backdrop
                // has been rewritten.
                applyColorBackground(color);
                showInterstitialAd();
           }

            @Override
            public void onCancel() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Requests a fresh ad into the existing InterstitialAd; setupInterstitialAd must have created
     * that object first.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Creates the interstitial with the fullpage_photo unit id and starts the first load. Its
     * close listener runs deferred actions: a pending OpenInWhatsAppActivity launch or a pending
     * snow-fall start. The snow path and plain closes reload right away, because a shown
     * interstitial cannot be shown again. On the whatsapp path, onResume loads a new ad when this
     * screen returns.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullpage_photo));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The flags are tested in this order, so if both were set only the whatsapp action
                // would run on this close.
                if (whatsappAdPending) {
                    whatsappAdPending = false;
                    startActivity(new Intent(MainScreenActivity.this, OpenInWhatsAppActivity.class));
                } else if (snowAdPending) {
                    snowAdPending = false;
                    snowFallHandler.bind(MainScreenActivity.this);
                    startSnowFallWithPermission();
                    snowFallText.setText("Stop snow fall");
                    loadInterstitialAd();
                } else {
                    loadInterstitialAd();
                }
            }
        });
        loadInterstitialAd();
    }

    /**
     * Puts the green icon on the centre button via changeCentreButtonIcon, and does nothing before
     * onCreate sets spaceNavigationView.
     */
    public void setIdleCentreIcon() {
        if (spaceNavigationView != null) {
            spaceNavigationView.changeCentreButtonIcon(R.drawable.ic_lens_green_24dp);
        }
    }

    /**
     * Maps a bottom-navigation index to its action. Indices follow the addSpaceItem order in
     * onCreate (About App, Send Feedback, Rate App, Share App), and any other index does nothing.
     * Each case logs its own analytics event.
     */
    void handleNavItem(int itemIndex) {
        Bundle params = new Bundle();
        switch (itemIndex) {
            case 0://About App
                startActivity(new Intent(this, AboutUsActivity.class));
                params.putString("is_aboutus_clicked", "Yes");
                MaskViewApplication.getAnalytics().logEvent("aboutus_link_check", params);
                break;
            case 1://Send Feedback
                sendFeedback("");
                params.putString("is_email_clicked", "Yes");
                MaskViewApplication.getAnalytics().logEvent("email_link_check", params);
                break;
            case 2://Rate App
                openPlayStore();
                params.putString("play_store_opened", "Yes");
                MaskViewApplication.getAnalytics().logEvent("playstore_link_check", params);
                break;
            // Share App sends a text/plain intent whose text is share_text followed by the https
            // store URL for this package.
            case 3:
                final String appPackageName = getPackageName();
                final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&rdid=" + appPackageName);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the share target to be cleared from
                // this task when the task is reset from the launcher.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + uri.toString());
                startActivity(Intent.createChooser(share, getString(R.string.share_title_text) + " " + getString(R.string.app_name)));
                params.putString("is_share_click", "Yes");
                MaskViewApplication.getAnalytics().logEvent("app_share", params);
        }
    }

    /**
     * Launches ThemeActivity under request 102. onActivityResult redraws the backdrop only when
     * that activity returns result code 100. The caller's bundle carries is_theme into the
     * theme_entry event.
     */
    void openThemeChooser(Bundle params) {
        params.putString("is_theme", "Yes");
        MaskViewApplication.getAnalytics().logEvent("theme_entry", params);
        Intent chooseIntent = new Intent(this, ThemeActivity.class);
        startActivityForResult(chooseIntent, 102);
    }

    /**
     * Hides ads in the curtain through maskHandler.hideAds() and in this screen's three ad views.
     * Passing false changes nothing.
     */
    void applySubscription(boolean subscribed) {
        if (subscribed) {
            maskHandler.hideAds();
            if (nativeAdSmall != null) {
                nativeAdSmall.setVisibility(View.GONE);
            }
            if (dialogAdView != null) {
                dialogAdView.setVisibility(View.GONE);
            }
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.GONE);
            }
        }
    }

    public void resetCentreIcon() {
        if (spaceNavigationView != null) {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_lens_green_24dp);
        }
    }

    /**
     * Hides the same views for a positive count of ad-free days and forwards the count to
     * maskHandler.hideAdsForDays; zero or a negative count changes nothing. onResume calls this
     * with the stored count.
     */
    void hideAdsForDays(int numberOfDays) {
        if (numberOfDays > 0) {
            maskHandler.hideAdsForDays(numberOfDays);
            if (nativeAdSmall != null) {
                nativeAdSmall.setVisibility(View.GONE);
            }
            if (dialogAdView != null) {
                dialogAdView.setVisibility(View.GONE);
            }
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colour pick through startImagePick with isColorOption true, logging is_color under
     * theme_entry. The picker opens either right away or after the permission reply.
     */
    void openColorChooser(Bundle params) {
        startImagePick(false, true);
        params.putString("is_color", "Yes");
        MaskViewApplication.getAnalytics().logEvent("theme_entry", params);
    }

    /**
     * Loads the three ad views and sets up the interstitial only when prefs exists, no ad-free
     * days remain and "is_subscribed" is false. Each qualifying call builds a new InterstitialAd,
     * replacing the previous one together with its listener.
     */
    public void loadAds() {
        // getAdFreeDays() must be exactly 0; any other value skips loading.
        if (prefs != null && prefs.getAdFreeDays() == 0) {
            if (!prefs.getBoolean("is_subscribed")) {
                if (nativeAdSmall != null) {
                    nativeAdSmall.loadAd(nativeAdRequest);
                }
                if (dialogAdView != null) {
                    dialogAdView.loadAd(dialogAdRequest);
                }
                if (bannerAdView != null) {
                    bannerAdView.loadAd(bannerAdRequest);
                }
                setupInterstitialAd();
            }

        }
    }

    /**
     * Builds a solid-colour backdrop off the main thread. The bitmap is made on Schedulers.io(),
     * BitmapMapper turns it into a path string on that same thread, and the result arrives on the
     * main thread, where prefs and views may be touched.
     */
    void applyColorBackground(int color) {
        createColorBitmapObservable(color)
                .subscribeOn(Schedulers.io())
                .map(BitmapMapper.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String imgPath) {
                        // Uri.parse wraps any non-null string, and its toString() returns the same
                        // text, so the stored value equals imgPath.
                        Uri uriForBitmap = Uri.parse(imgPath);

                        if (uriForBitmap != null) {
                            if (prefs != null) {
                                prefs.putString("current_img_path", uriForBitmap.toString());
                                prefs.putBoolean("isTheme", false);
                                prefs.putBoolean("isColor", true);
                                prefs.putBoolean("isCamera", false);
                                prefs.putBoolean("isGallery", false);
                                // -1 means no theme, so refreshBackdrop skips the theme branch.
                                prefs.putInt("selected", -1);
                            }
                            refreshBackdrop();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from bitmap creation or BitmapMapper arrives here on the main
                        // thread, because observeOn also moves onError there.
                        messageHelper.showError(MainScreenActivity.this, e.getMessage(), false);
                    }
                });
    }

    /**
     * Gallery pick through startImagePick(false, false), logging is_gallery under theme_entry.
     */
    void openGalleryChooser(Bundle params) {
        startImagePick(false, false);
        params.putString("is_gallery", "Yes");
        MaskViewApplication.getAnalytics().logEvent("theme_entry", params);
    }

    /**
     * Hides the how-to-use and personalise sheets, then shows the menu sheet, leaving the menu as
     * the only sheet up. The toolbar's sideNav icon calls this.
     */
    void closeBottomSheets() {
        if (howToUseSheet.isVisible()) {
            howToUseSheet.hide();
        }
        if (personaliseSheet.isVisible()) {
            personaliseSheet.hide();
        }
        menuSheet.show();
    }

    /**
     * Camera pick through startImagePick(true, false), logging is_camera under theme_entry.
     */
    void openCameraChooser(Bundle params) {
        startImagePick(true, false);
        params.putString("is_camera", "Yes");
        MaskViewApplication.getAnalytics().logEvent("theme_entry", params);

    }

    /**
     * Shows a tooltip above the bottom navigation with the tooltip_awesome text in the tool_tips
     * layout, after dismissing any tooltip already showing. "toolTipShown" is written both when it
     * shows and when it is dismissed, so onCreate offers it only while the flag is unset.
     */
    void showTooltip() {
        if (awesomeTooltip != null && awesomeTooltip.isShowing()) {
            awesomeTooltip.dismiss();
            awesomeTooltip = null;
        }
        if (spaceNavigationView != null) {
            final String tipText = getString(R.string.tooltip_awesome);
            View viewToShow = LayoutInflater.from(this).inflate(R.layout.tool_tips, null);
            TextView toolTipView = (TextView) viewToShow.findViewById(R.id.toolTip);
            toolTipView.setText(tipText);
            awesomeTooltip = new SimpleTooltip.Builder(this)
                    .anchorView(spaceNavigationView)
                    .contentView(toolTipView)
                    .text(tipText)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .margin(10.0F)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(true)
                    .gravity(Gravity.TOP)
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip tooltip) {
                            prefs.putBoolean("toolTipShown", true);
                        }
                    })
                    .onShowListener(new SimpleTooltip.OnShowListener() {
                        @Override
                        public void onShow(SimpleTooltip tooltip) {
                            prefs.putBoolean("toolTipShown", true);
                        }
                    }).build();
            awesomeTooltip.show();
        }
    }

    /**
     * Shows a TapTargetView on the curtain header. It needs a handler, a visible header and
     * "hintShown" still false. The flag is written right after showFor as well as in the dismiss
     * and cancel callbacks, so the hint does not return even if neither callback runs.
     */
    void showHintTarget() {
        if (maskHandler != null && maskHandler.headerView.getVisibility() == View.VISIBLE
                && !prefs.getBoolean("hintShown")) {
            String instructionText = getString(R.string.head_hint_text);
            SpannableString s = new SpannableString(instructionText);
            tapTargetView = TapTargetView.showFor(this,
                    TapTarget.forView(maskHandler.headerView,
                            getString(R.string.curious_text),
                            s)
                            .textShadow(false)
                            .targetCircleColor(ContextCompat.getColor(this, R.color.white))
                            .cancelable(true)
                            .tintTarget(false),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);

                        }

                        @Override
                        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                            view.dismiss(true);
                            prefs.putBoolean("hintShown", true);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            prefs.putBoolean("hintShown", true);
                        }

                        @Override
                        public void onTargetLongClick(TapTargetView view) {
                            super.onTargetLongClick(view);

                        }
                    });
            prefs.putBoolean("hintShown", true);
        }
    }

    /**
     * When a hint view exists, dismisses it and finishes this activity; otherwise does nothing.
     */
    public void dismissHint() {
        if (tapTargetView != null) {
            tapTargetView.dismiss(true);
            finish();
        }
    }

    /**
     * Needs API 23, where Settings.canDrawOverlays exists; the caller here reaches it only after
     * an SDK_INT >= M check. Without the permission, a dialog offers
     * ACTION_MANAGE_OVERLAY_PERMISSION under request 16, and onActivityResult then opens the
     * curtain. With the permission, the curtain opens now, or a message says it is already on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayForCurtain() {
        if (!Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.permission_message))
                    .setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The package: URI points the settings screen at this app's
                                    // own overlay entry.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, 16);
                                    Bundle params = new Bundle();
                                    params.putString("is_mi_phone", "No");
                                    MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                                }
                            }).setNegativeButton("Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle params = new Bundle();
                            params.putString("is_permission_allowed", "No");
                            MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                            dialog.cancel();
                            messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                        }
                    }).show();
        } else {
            if (!maskHandler.isShowing()) {
                try {
                    maskHandler.open();
                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.curtain_on), R.color.colorPrimary);
                    Bundle params = new Bundle();
                    params.putString("is_curtain_on", "Yes");
                    MaskViewApplication.getAnalytics().logEvent("curtain_started", params);
                    showHintTarget();
                } catch (SecurityException e) {
                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                }
            } else {
                messageHelper.showMessage(MainScreenActivity.this, getString(R.string.curtain_already_on), R.color.colorPrimary);
            }
        }
    }

    /**
     * Snow-fall counterpart of requestOverlayForCurtain, using request 17. An already showing snow
     * fall is left alone without a message.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayForSnowFall() {
        if (!Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.permission_message))
                    .setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, 17);
                                    Bundle params = new Bundle();
                                    params.putString("is_mi_phone", "No");
                                    MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                                }
                            }).setNegativeButton("Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle params = new Bundle();
                            params.putString("is_permission_allowed", "No");
                            MaskViewApplication.getAnalytics().logEvent("permission_check", params);
                            dialog.cancel();
                            messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                        }
                    }).show();
        } else {
            if (!snowFallHandler.isShowing()) {
                try {
                    snowFallHandler.open();
                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.snowfall_on), R.color.colorPrimary);
                    Bundle params = new Bundle();
                    params.putString("snow_curtain_on", "Yes");
                    MaskViewApplication.getAnalytics().logEvent("snow_fall_started", params);
                } catch (SecurityException e) {
                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                }
            }
        }
    }

    /**
     * Shows the interstitial only when it exists, has finished loading, no ad-free days remain and
     * there is no subscription. Otherwise nothing happens, and no action is waiting on it.
     */
    void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                if (prefs.getAdFreeDays() == 0) {
                    if (!prefs.getBoolean("is_subscribed")) {
                        interstitialAd.show();
                    }
                }
            }
        }
    }

    /**
     * Shows the location assist card with a store link when the package com.example.locationassist
     * is not installed, and hides the card when it is installed. The install check runs once, when
     * this method is called.
     */
    void updateLocationAssistCard() {
        if (!messageHelper.isAppInstalled("com.example.locationassist", this)) {
            locationAssistCard.setVisibility(View.VISIBLE);
            downloadLocationAssistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String appPackageName = "com.example.locationassist";
                    try {
                        // FLAG_ACTIVITY_NEW_TASK starts the store in its own task; the fallback
                        // from market: to https matches openPlayStore.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&rdid=" + appPackageName))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&rdid=" + appPackageName))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
        } else {
            locationAssistCard.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up RatingReminder with REGULAR_ALGO, an image dialog, a gap of 4 and Google Play as the
     * only store; showIfNeeded decides whether it appears. Any exception is caught, so a failure
     * here cannot break onResume.
     */
    void showRatingReminder() {
        try {
            net.jalravan.ratingreminder.RatingReminder dialogRater = new net.jalravan.ratingreminder.RatingReminder(this);
            dialogRater.setTitle(getString(R.string.app_name));
            dialogRater.setAlgorithm(net.jalravan.ratingreminder.type.AlgorithmType.REGULAR_ALGO);
            dialogRater.setDialogType(net.jalravan.ratingreminder.type.DialogType.IMAGE_DIALOG);
            dialogRater.setGap(4);

            ArrayList<net.jalravan.ratingreminder.type.StoreType> stores = new ArrayList<net.jalravan.ratingreminder.type.StoreType>();
            stores.add(net.jalravan.ratingreminder.type.StoreType.GOOGLE_PLAYSTORE);
            dialogRater.setStores(stores);
            dialogRater.showIfNeeded();
        } catch (Exception e) {

        }
    }

    /**
     * Handles every activity result in one place: 102 theme chooser, 0 camera, 1 gallery, 69
     * UCrop, 16 and 17 overlay-permission returns. Any other code reaches default and is ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            // ThemeActivity signals a change with result code 100 rather than RESULT_OK; any other
            // result leaves the backdrop alone.
            case 102:
                if (resultCode == 100) {
                    refreshBackdrop();
                }
                break;
            // The camera wrote its image to pictureUri, so the result intent is not read here.
            case 0:
                if (resultCode == Activity.RESULT_OK && pictureUri != null) {
                    // getRealPath turns the content URI into a file path because the UCrop source
                    // is built with Uri.fromFile. A null path skips cropping with no message.
                    String realPath = messageHelper.getRealPath(pictureUri, MainScreenActivity.this);
                    if (realPath != null) {
                        UCrop.Options options = new UCrop.Options();

                        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setToolbarTitle(getString(R.string.crop_scale_text));
                        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        // Crops into a new path from createImagePath, capped at 1280 x 1920 and
                        // compressed at quality 50. This camera branch keeps UCrop's default
                        // format, while the gallery branch sets JPEG.
                        options.setCompressionQuality(50);
                        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                        // start() brings the crop back to onActivityResult as request 69, UCrop's
                        // REQUEST_CROP.
                        UCrop.of(Uri.fromFile(new File(realPath)), Uri.fromFile(new File(messageHelper.createImagePath())))
                                .withMaxResultSize(1280, 1920)
                                .withOptions(options)
                                .start(MainScreenActivity.this);

                        // Hide the floating curtain views while the crop screen is open
                        if (maskHandler != null && maskHandler.isShowing()) {
                            // The header is tested before the body, so only one part is hidden and
                            // recorded per crop.
                            if (maskHandler.headerView.getVisibility() == View.VISIBLE) {
                                messageHelper.hideHeaderView(MainScreenActivity.this, maskHandler.headerView);
                                topHidden = true;
                            } else if (maskHandler.bodyView.getVisibility() == View.VISIBLE) {
                                messageHelper.hideView(getApplicationContext(), maskHandler.contentView);
                                messageHelper.hideView(getApplicationContext(), maskHandler.bodyView);
                                bottomHidden = true;
                            }
                        }
                    }

                }
                break;
            // The gallery returns the picked image's URI in the result intent, so a null intent is
            // rejected along with non-OK results.
            case 1:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri selectedImage = intent.getData();
                    String realPath = messageHelper.getRealPath(selectedImage, MainScreenActivity.this);
                    if (realPath != null) {
                        UCrop.Options options = new UCrop.Options();

                        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setToolbarTitle(getString(R.string.crop_scale_text));
                        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        options.setCompressionQuality(50);
                        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                        UCrop.of(Uri.fromFile(new File(realPath)), Uri.fromFile(new File(messageHelper.createImagePath())))
                                .withMaxResultSize(1280, 1920)
                                .withOptions(options)
                                .start(MainScreenActivity.this);

                        if (maskHandler != null && maskHandler.isShowing()) {
                            if (maskHandler.headerView.getVisibility() == View.VISIBLE) {
                                messageHelper.hideHeaderView(MainScreenActivity.this, maskHandler.headerView);
                                topHidden = true;
                            } else if (maskHandler.bodyView.getVisibility() == View.VISIBLE) {
                                messageHelper.hideView(getApplicationContext(), maskHandler.contentView);
                                messageHelper.hideView(getApplicationContext(), maskHandler.bodyView);
                                bottomHidden = true;
                            }
                        }
                    }

                }
                break;
            // Restoration runs before the result code is checked, so a cancelled or failed crop
            // still brings the hidden part back. topHidden is tested first.
            case 69:
                // Restore the floating curtain views hidden before cropping
                if (maskHandler != null && maskHandler.isShowing()) {
                    if (topHidden) {
                        messageHelper.showHeaderView(MainScreenActivity.this, maskHandler.headerView);
                        topHidden = false;
                    } else if (bottomHidden) {
                        messageHelper.showView(getApplicationContext(), maskHandler.bodyView);
                        messageHelper.showView(getApplicationContext(), maskHandler.contentView);
                        bottomHidden = false;
                    }
                }
                // On success the backdrop is set straight from the crop output, then the source
                // flags are rewritten and refreshBackdrop loads it again through Picasso, also
                // into the overlay's body image.
                if (resultCode == Activity.RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(intent);
                    if (resultUri != null) {

                        backdropImage.setImageURI(resultUri);
                        if (prefs != null) {
                            prefs.putString("current_img_path", resultUri.toString());
                            prefs.putBoolean("isTheme", false);
                            prefs.putBoolean("isColor", false);
                            // Only the camera path resets fromCamera; on a gallery result it is
                            // already false, because startImagePick(false, ...) set it.
                            if (fromCamera) {
                                prefs.putBoolean("isGallery", false);
                                prefs.putBoolean("isCamera", true);
                                fromCamera = false;
                            } else {
                                prefs.putBoolean("isCamera", false);
                                prefs.putBoolean("isGallery", true);
                            }
                            prefs.putInt("selected", -1);
                        }
                        refreshBackdrop();

                    }
                    // Offers the interstitial after any successful crop, even when the output URI
                    // was null.
                    showInterstitialAd();
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // UCrop.getError reads the Throwable that UCrop put into the result intent;
                    // its message is shown as a non-fatal error.
                    messageHelper.showError(MainScreenActivity.this, UCrop.getError(intent).getMessage(), false);
                }
                break;
            // Return from an overlay-permission screen. The result code is ignored and the
            // permission is checked again. The MiuiUtils check comes first and returns after
            // starting; otherwise the platform check decides, and failing both shows
            // actitvity_not_found. Code 16 starts the curtain and 17 snow fall, each only if not
            // already showing.
            case 16:
            case 17:
                if (MiuiUtils.isMiui()) {
                    if (MiuiUtils.canDrawOverlays(MainScreenActivity.this)) {
                        if (requestCode == 16) {
                            if (!maskHandler.isShowing()) {
                                try {
                                    maskHandler.open();
                                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.curtain_on), R.color.colorPrimary);
                                    Bundle params = new Bundle();
                                    params.putString("is_curtain_on", "Yes");
                                    MaskViewApplication.getAnalytics().logEvent("curtain_started", params);
                                    showHintTarget();
                                } catch (SecurityException e) {
                                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                                }
                            }
                        } else {
                            if (!snowFallHandler.isShowing()) {
                                try {
                                    snowFallHandler.open();
                                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.snowfall_on), R.color.colorPrimary);
                                    Bundle params = new Bundle();
                                    params.putString("is_snow_on", "Yes");
                                    MaskViewApplication.getAnalytics().logEvent("snow_fall_started", params);
                                } catch (SecurityException e) {
                                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                                }
                            }
                        }
                        return;
                    }
                }
                // Reached when MiuiUtils.isMiui() is false or its overlay check failed. On API 23+
                // the platform permission alone still allows the start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Settings.canDrawOverlays(MainScreenActivity.this)) {
                    if (requestCode == 16) {
                        if (!maskHandler.isShowing()) {
                            try {
                                maskHandler.open();
                                messageHelper.showMessage(MainScreenActivity.this, getString(R.string.curtain_on), R.color.colorPrimary);
                                Bundle params = new Bundle();
                                params.putString("is_curtain_on", "Yes");
                                MaskViewApplication.getAnalytics().logEvent("curtain_started", params);
                                showHintTarget();
                            } catch (SecurityException e) {
                                messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                            }
                        }
                    } else {
                        if (!snowFallHandler.isShowing()) {
                            try {
                                snowFallHandler.open();
                                messageHelper.showMessage(MainScreenActivity.this, getString(R.string.snowfall_on), R.color.colorPrimary);
                                Bundle params = new Bundle();
                                params.putString("is_snow_on", "Yes");
                                MaskViewApplication.getAnalytics().logEvent("snow_fall_started", params);
                            } catch (SecurityException e) {
                                messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                            }
                        }
                    }
                } else {
                    // Below API 23, every return that did not pass the MiuiUtils check ends here.
                    messageHelper.showError(MainScreenActivity.this, getString(R.string.actitvity_not_found), true);
                }

                break;
            default:
                break;

        }
    }

    /**
     * EventBus delivers ad-free-day grants on the main thread while this screen is registered
     * (onStart to onDestroy). The event's day count hides this screen's ads, and the curtain's ads
     * are hidden too when the stored count is now positive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFreeDaysEvent(AdFreeDaysEvent event) {
        hideAdsForDays(event.days);
        if (prefs.getAdFreeDays() > 0) {
            if (maskHandler != null) {
                maskHandler.hideAds();
            }
        }
    }

    /**
     * Back closes the first visible sheet in a fixed order (personalise, how-to-use, menu) and
     * leaves the activity only when no sheet is visible.
     */
    @Override
    public void onBackPressed() {
        if (personaliseSheet.isVisible()) {
            personaliseSheet.hide();
        } else if (howToUseSheet.isVisible()) {
            howToUseSheet.hide();
        } else if (menuSheet.isVisible()) {
            menuSheet.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Click handler for the views that onCreate registers with setOnClickListener(this). Each
     * click gets a fresh bundle, which the chooser it reaches fills in.
     */
    @Override
    public void onClick(View buttonView) {
        Bundle params = new Bundle();
        switch (buttonView.getId()) {
            case R.id.openCamera:
                openCameraChooser(params);
                break;
            case R.id.selectFromGallery:
                openGalleryChooser(params);
                break;
            case R.id.chooseColor:
                openColorChooser(params);
                break;
            case R.id.chooseTheme:
                openThemeChooser(params);
                break;
            // Tutorial video, tried in four steps: the YouTube app's vnd.youtube: scheme, the web
            // page, the app's store page via market:, then its https store page. Each step runs
            // only if the previous one found no activity, and the last step has no catch.
            case R.id.playVideo:
                params.putString("is_click", "Yes");
                MaskViewApplication.getAnalytics().logEvent("tutorial_event", params);
                try {
                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("vnd.youtube:" + "huYfMutP38c"));
                    youtubeIntent.putExtra("VIDEO_ID", "huYfMutP38c");
                    startActivity(youtubeIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/watch?v=" + "huYfMutP38c")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.youtube&rdid=com.google.android.youtube")));
                        } catch (android.content.ActivityNotFoundException anf) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube&rdid=com.google.android.youtube")));
                        }
                    }
                }
                break;
            // Same destination as the gotoAdFree listener set in onCreate.
            case R.id.goAdFreeButton:
                startActivity(new Intent(this, GoAdFreeActivity.class));
                break;

        }
    }

    /**
     * Builds the whole screen in this order. Layout and ButterKnife binding come first, then
     * prefs, which the ad checks need. Next come view lookups and listeners, ad views and their
     * loads, the curtain and snow-fall handlers, and the bottom navigation. Then a first backdrop
     * redraw runs, followed by either the intent's action or the tooltip and update check. The
     * three sheets and the location card come last, so nothing earlier in onCreate may call a
     * method that touches the sheets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        prefs = new PrefManager(this);
        // These lookups reassign fields that ButterKnife.bind has just bound; the listeners and
        // sheets below use the values set here.
        personaliseOptions = findViewById(R.id.personaliseOptions);
        menuOptionsView = findViewById(R.id.menuOptions);
        howToUse = findViewById(R.id.howtouse);
        personaliseButton = (LinearLayout) findViewById(R.id.personaliseButton);
        howToUseButton = (TextView) findViewById(R.id.howToUseButton);
        openInWhatsapp = (LinearLayout) findViewById(R.id.openInWhatsapp);
        snowEffectDemoButton = (TextView) findViewById(R.id.snowEffectDemo);
        snowfallView = (SnowfallView) findViewById(R.id.snowView);

        locationAssistCard = (CardView) findViewById(R.id.locationAssist);
        downloadLocationAssistButton = (TextView) findViewById(R.id.downloadLocationAssist);

        startSnowCurtainButton = (LinearLayout) findViewById(R.id.startSnowCurtain);
        snowFallText = (TextView) findViewById(R.id.snowFallText);

        // Demo toggle: shows the in-layout SnowfallView, and a main-thread Handler hides it 10000
        // ms (10 seconds) later. A tap while it is visible only shows demo_already_running.
        snowEffectDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snowfallView.getVisibility() == View.GONE) {
                    snowfallView.setVisibility(View.VISIBLE);
                    messageHelper.showMessage(
                            MainScreenActivity.this, getString(R.string.demo_started), R.color.black);
                    // new Handler() attaches to the current thread's looper, the main one inside
                    // onCreate, so run() may change the view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            snowfallView.setVisibility(View.GONE);
                        }
                    }, 10000);
                } else {
                    messageHelper.showMessage(
                            MainScreenActivity.this, getString(R.string.demo_already_running), R.color.black);
                }
            }
        });

        // Toggles the snow-fall overlay. A start goes through an interstitial first when one is
        // loaded and there are no ad-free days and no subscription; snowAdPending makes onAdClosed
        // do the start. Every other case starts at once. A stop closes the overlay, resets the
        // label and shows snow_fall_stopped.
        startSnowCurtainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!snowFallHandler.isShowing()) {
                    if (interstitialAd != null) {
                        if (interstitialAd.isLoaded()) {
                            if (prefs.getAdFreeDays() == 0) {
                                if (!prefs.getBoolean("is_subscribed")) {
                                    snowAdPending = true;
                                    interstitialAd.show();
                                } else {
                                    snowFallHandler.bind(MainScreenActivity.this);
                                    startSnowFallWithPermission();
                                    snowFallText.setText("Stop snow fall");
                                }
                            } else {
                                snowFallHandler.bind(MainScreenActivity.this);
                                startSnowFallWithPermission();
                                snowFallText.setText("Stop snow fall");
                            }
                        } else {
                            snowFallHandler.bind(MainScreenActivity.this);
                            startSnowFallWithPermission();
                            snowFallText.setText("Stop snow fall");
                        }
                    } else {
                        snowFallHandler.bind(MainScreenActivity.this);
                        startSnowFallWithPermission();
                        snowFallText.setText("Stop snow fall");
                    }

                } else {
                    snowFallHandler.close();
                    snowFallText.setText("Start snow fall");
                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.snow_fall_stopped),
                            R.color.black);
                }
            }
        });
        personaliseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonaliseDialog();
            }
        });
        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHowToUseDialog();
            }
        });
        // Opens OpenInWhatsAppActivity behind an interstitial under the same conditions as snow
        // fall; whatsappAdPending makes onAdClosed launch it.
        openInWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        if (prefs.getAdFreeDays() == 0) {
                            if (!prefs.getBoolean("is_subscribed")) {
                                whatsappAdPending = true;
                                interstitialAd.show();
                            } else {
                                startActivity(new Intent(MainScreenActivity.this, OpenInWhatsAppActivity.class));
                            }
                        } else {
                            startActivity(new Intent(MainScreenActivity.this, OpenInWhatsAppActivity.class));
                        }
                    } else {
                        startActivity(new Intent(MainScreenActivity.this, OpenInWhatsAppActivity.class));
                    }
                } else {
                    startActivity(new Intent(MainScreenActivity.this, OpenInWhatsAppActivity.class));
                }
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        ImageView menuImageView = (ImageView) findViewById(R.id.sideNav);
        // The sideNav icon brings up the menu sheet through closeBottomSheets.
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheets();
            }
        });

        findViewById(R.id.menuOptionClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuSheet.hide();
            }
        });

        dim = findViewById(R.id.dim);
        closeIconView = (ImageView) findViewById(R.id.closeIcon);
        closeHowToIconView = (ImageView) findViewById(R.id.closeIconHow);
        closeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personaliseSheet.hide();
            }
        });
        closeHowToIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                howToUseSheet.hide();
            }
        });

        // Each ad view is made visible in its onAdLoaded; the other overridden callbacks only call
        // super.
        nativeAdSmall = (NativeExpressAdView) findViewById(R.id.nativeAdSmall);
        nativeAdRequest = new AdRequest.Builder().build();
        nativeAdSmall.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (nativeAdSmall != null) {
                    nativeAdSmall.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        dialogAdView = (AdView) findViewById(R.id.adViewDialog);
        bannerAdView = (AdView) findViewById(R.id.adView);
        dialogAdRequest = new AdRequest.Builder().build();
        bannerAdRequest = new AdRequest.Builder().build();
        dialogAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dialogAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        // Ads are requested only when there are no ad-free days and no subscription, the same test
        // as loadAds; otherwise interstitialAd stays null.
        if (prefs.getAdFreeDays() == 0) {
            if (!prefs.getBoolean("is_subscribed")) {
                nativeAdSmall.loadAd(nativeAdRequest);
                dialogAdView.loadAd(dialogAdRequest);
                bannerAdView.loadAd(bannerAdRequest);
                setupInterstitialAd();
            }
        }

        // The notification passed to MaskViewHandler.create carries a PendingIntent that opens
        // SplashActivity.
        Intent startIntent = new Intent(this, SplashActivity.class);
        // Request code 0 here and 1 for snow fall keep the two PendingIntents separate; with equal
        // request codes and equal intents, the system would return the same PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(this, 0, startIntent, 0);
        Notification notification = MaskViewHandler
                .createNotification(this, getResources().getString(R.string.app_name),
                        "Curtain on", R.drawable.ic_stat_mc, pi);

        View headView = LayoutInflater.from(this).inflate(R.layout.float_head, null);
        View bodyView = LayoutInflater.from(this).inflate(R.layout.float_body, null);
        // Creates the curtain handler from the float_options, float_head and float_body layouts
        // with empty listener callbacks; bind() is called on it right after.
        maskHandler = MaskViewHandler.create(MainScreenActivity.this, LayoutInflater.from(MainScreenActivity.this)
                        .inflate(R.layout.float_options, null),
                headView, bodyView, 1500,
                notification, new CurtainListener() {
                    @Override
                    public void onMaskShown(final MaskViewHandler handler) {
                    }

                    @Override
                    public void onMaskHidden(final MaskViewHandler handler) {
                    }
                });
        maskHandler.bind(MainScreenActivity.this);

        Intent startIntentSnowFall = new Intent(this, SplashActivity.class);
        PendingIntent piSnowFall = PendingIntent.getActivity(this, 1, startIntentSnowFall, 0);

        Notification notificationSnow = SnowFallHandler
                .createNotification(this, getResources().getString(R.string.app_name),
                        "Snow Fall on", R.drawable.ic_stat_mc, piSnowFall);

        View bodyViewSnowFall = LayoutInflater.from(this).inflate(R.layout.snowfall_body, null);
        snowFallHandler = SnowFallHandler.create(MainScreenActivity.this, bodyViewSnowFall,
                1600, notificationSnow, new SnowFallListener() {
                    @Override
                    public void onSnowFallStarted(final SnowFallHandler handler) {}

                    @Override
                    public void onSnowFallStopped(final SnowFallHandler handler) {}
                });
        snowFallHandler.bind(MainScreenActivity.this);
        // If snow fall is already showing when the screen is built, the label starts as "Stop snow
        // fall".
        if (snowFallHandler.isShowing()) {
            snowFallText.setText("Stop snow fall");
        }
        // The four source buttons, the video button and goAdFreeButton all go to this class's
        // onClick.
        openCameraButton = (LinearLayout) findViewById(R.id.openCamera);
        galleryButton = (LinearLayout) findViewById(R.id.selectFromGallery);
        colorButton = (LinearLayout) findViewById(R.id.chooseColor);
        themeButton = (LinearLayout) findViewById(R.id.chooseTheme);
        backdropImage = (ImageView) findViewById(R.id.backdrop);
        playVideoButton = (ImageView) findViewById(R.id.playVideo);
        openCameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        playVideoButton.setOnClickListener(this);
        goAdFreeButton = (TextView) findViewById(R.id.goAdFreeButton);
        goAdFreeButton.setOnClickListener(this);

        findViewById(R.id.gotoAdFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainScreenActivity.this, GoAdFreeActivity.class));
            }
        });

        // First assignment of messageHelper. Listeners set earlier use it only when clicked, after
        // onCreate has finished.
        messageHelper = new CurtainHelper(this);
        prefs = new PrefManager(this);
        // The order of these items fixes the indices that handleNavItem switches on.
        spaceNavigationView = (SpaceNavigationView) findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem("About App", R.drawable.ic_info_black_24dp));
        spaceNavigationView.addSpaceItem(new SpaceItem("Send Feedback", R.drawable.ic_email_black_24dp));
        spaceNavigationView.addSpaceItem(new SpaceItem("Rate App", R.drawable.ic_favorite_black_24dp));
        spaceNavigationView.addSpaceItem(new SpaceItem("Share App", R.drawable.ic_share_black_24dp));

        spaceNavigationView.setSpaceBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        spaceNavigationView.showIconOnly();

        spaceNavigationView.setCentreButtonIconColorFilterEnabled(false);
        // Red icon while the curtain is showing, green otherwise; onResume repeats this check.
        if (maskHandler.isShowing()) {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_lens_red_24dp);
        } else {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_lens_green_24dp);
        }
        spaceNavigationView.setCentreButtonColor(ContextCompat.getColor(this, R.color.gray));
        spaceNavigationView.setActiveCentreButtonIconColor(ContextCompat.getColor(this, R.color.colorPrimary));
        spaceNavigationView.setInActiveCentreButtonIconColor(ContextCompat.getColor(this, R.color.colorPrimary));


        spaceNavigationView.setActiveSpaceItemColor(ContextCompat.getColor(this, R.color.white));
        spaceNavigationView.setInActiveSpaceItemColor(ContextCompat.getColor(this, R.color.white));

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                // A tap only starts the curtain; stopping needs a long press, as longpress_txt
                // tells the user. The icon turns red before the permission outcome is known.
                if (!maskHandler.isShowing()) {
                    spaceNavigationView.changeCentreButtonIcon(R.drawable.ic_lens_red_24dp);
                    maskHandler.bind(MainScreenActivity.this);
                    startCurtainWithPermission();
                } else {
                    messageHelper.showMessage(MainScreenActivity.this, getString(R.string.longpress_txt), R.color.black);
                }
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                handleNavItem(itemIndex);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                handleNavItem(itemIndex);
            }
        });

        spaceNavigationView.setSpaceOnLongClickListener(new SpaceOnLongClickListener() {
            @Override
            public void onCentreButtonLongClick() {
                if (maskHandler.isShowing()) {
                    spaceNavigationView.changeCentreButtonIcon(R.drawable.ic_lens_green_24dp);
                    // After closing, the handler is bound to this activity again, the same order
                    // the "stopmask" action uses.
                    maskHandler.close();
                    maskHandler.bind(MainScreenActivity.this);
                    messageHelper.showMessage(MainScreenActivity.this, "Curtain closed", R.color.black);
                }
            }

            @Override
            public void onItemLongClick(int itemIndex, String itemName) {
                messageHelper.showMessage(MainScreenActivity.this, itemName, R.color.colorPrimary);
            }
        });

        refreshBackdrop();
        // pendingAction comes from the launching intent's "action" extra; without it, the tooltip
        // and update paths run.
        if (getIntent() != null) {
            pendingAction = getIntent().getStringExtra("action");
        }
        if (pendingAction != null) {
            Bundle params = new Bundle();
            switch (pendingAction) {
                case "gallery":
                    openGalleryChooser(params);
                    break;
                case "camera":
                    openCameraChooser(params);
                    break;
                case "color":
                    openColorChooser(params);
                    break;
                case "theme":
                    openThemeChooser(params);
                    break;
                case "whatsapp":
                    startActivity(new Intent(this, OpenInWhatsAppActivity.class));
                    break;
                // "stopmask" and "stopsnow" act only on a showing overlay: they close it, rebind
                // and report.
                case "stopmask":
                    if (maskHandler.isShowing()) {
                        maskHandler.close();
                        maskHandler.bind(this);
                        resetCentreIcon();
                        messageHelper.showMessage(this, getString(R.string.curtain_closed), R.color.black);
                    }
                    break;
                case "stopsnow":
                    if (snowFallHandler.isShowing()) {
                        snowFallHandler.close();
                        snowFallHandler.bind(this);
                        snowFallText.setText("Start snow fall");
                        messageHelper.showMessage(this, getString(R.string.snow_fall_stopped),
                                R.color.black);
                    }
                    break;
                case "goadfree":
                    startActivity(new Intent(this, GoAdFreeActivity.class));
                    break;
            }
        } else {
            // Tooltip exceptions are caught so onCreate can go on.
            if (!prefs.getBoolean("toolTipShown")) {
                try {
                    showTooltip();
                } catch (Exception e) {

                }
            }
            // The updater is configured with showEvery(3) and display settings, then started, only
            // on launches without an action; onDestroy stops it if it exists.
            appUpdater = new AppUpdater(this)
                    .showEvery(3)
                    .setDisplay(Display.DIALOG)
                    .setDisplay(Display.NOTIFICATION);
            appUpdater.start();
        }

        // Logs a current_page event naming this screen on every onCreate.
        Bundle contentPageBundle = new Bundle();
        contentPageBundle.putString("screen_name", "Main Screen Activity");
        MaskViewApplication.getAnalytics().logEvent("current_page", contentPageBundle);

        // All three sheets start hidden at the bottom with gestures enabled, and they drive the
        // shared dim view. Its alpha is 1 - percent / 100, so percent 0 gives 1.0, 25 gives 0.75
        // and 100 gives 0. Sliding makes dim clickable, and reaching GONE makes it unclickable
        // again.
        personaliseSheet = new SlideUp.Builder(personaliseOptions)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                        dim.setAlpha(1 - (percent / 100));
                        dim.setClickable(true);
                    }

                    @Override
                    public void onVisibilityChanged(int state) {
                        if (state == View.GONE) {
                            dim.setClickable(false);
                        }
                    }
                })
                .withStartState(SlideUp.State.HIDDEN)
                .withStartGravity(Gravity.BOTTOM)
                .withGesturesEnabled(true)
                .build();

        howToUseSheet = new SlideUp.Builder(howToUse)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                        dim.setAlpha(1 - (percent / 100));
                        dim.setClickable(true);
                    }

                    @Override
                    public void onVisibilityChanged(int state) {
                        if (state == View.GONE) {
                            dim.setClickable(false);
                        }
                    }
                })
                .withStartState(SlideUp.State.HIDDEN)
                .withStartGravity(Gravity.BOTTOM)
                .withGesturesEnabled(true)
                .build();

        menuSheet = new SlideUp.Builder(menuOptionsView)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                        dim.setAlpha(1 - (percent / 100));
                        dim.setClickable(true);
                    }

                    @Override
                    public void onVisibilityChanged(int state) {
                        if (state == View.GONE) {
                            dim.setClickable(false);
                        }
                    }
                })
                .withStartState(SlideUp.State.HIDDEN)
                .withStartGravity(Gravity.BOTTOM)
                .withGesturesEnabled(true)
                .build();

        // The card is checked once here, and maskHandler.startAdfreeService() is the last step of
        // onCreate.
        updateLocationAssistCard();
        maskHandler.startAdfreeService();
    }

    /**
     * Adds no items; returning true keeps the options menu enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Unregisters from EventBus to match onStart, stops the updater when one was created, and
     * dismisses any hint view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (appUpdater != null) {
            appUpdater.stop();
        }
        if (tapTargetView != null) {
            tapTargetView.dismiss(true);
        }
    }

    /**
     * For the storage request (100), replays the stored pick when permission is granted; any other
     * code, or a denial, shows permission_required. Afterwards, code 17 restarts the snow-fall
     * flow; otherwise a curtain closed by startImagePick is started again, whatever the answer
     * was.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (colorPickerPending) {
                showColorPicker();
            } else {
                launchCameraOrGallery(fromCamera);
            }
        } else {
            messageHelper.showMessage(this, getString(R.string.permission_required), R.color.first_slide_background);
        }
        if (requestCode == 17) {
            startSnowFallWithPermission();
        } else if (curtainClosedForPermission) {
            // startImagePick closed the curtain for the request; it comes back now.
            startCurtainWithPermission();
        }

    }

    /**
     * Restores the camera output URI saved in onSaveInstanceState, so a camera result arriving
     * after recreation still finds pictureUri.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            pictureUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Runs on every return to the screen. It may show the rating dialog, loads an interstitial
     * that is not loaded, reapplies ad-free days and subscription, and syncs the centre icon with
     * the curtain's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showRatingReminder();
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                loadInterstitialAd();
            }
        }
        hideAdsForDays(prefs.getAdFreeDays());
        applySubscription(prefs.getBoolean("is_subscribed"));
        if (maskHandler.isShowing()) {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_lens_red_24dp);
        } else {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_lens_green_24dp);
        }
    }

    /**
     * Saves the pending camera URI and the bottom navigation's state; onCreate passes the bundle
     * back through initWithSaveInstanceState.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pictureUri != null) {
            outState.putString("cameraImageUri", pictureUri.toString());
        }
        spaceNavigationView.onSaveInstanceState(outState);
    }

    /**
     * Registers for EventBus events on each start. Unregistering first avoids a second
     * registration, which EventBus rejects with an exception.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Subscription change from EventBus: the event's flag hides this screen's ads, and the stored
     * "is_subscribed" value decides whether the curtain's ads are hidden too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedEvent(SubscribedEvent event) {
        applySubscription(event.subscribed);
        if (prefs.getBoolean("is_subscribed")) {
            if (maskHandler != null) {
                maskHandler.hideAds();
            }
        }
    }

    /**
     * Shows the how-to-use sheet after hiding the other two, so only one sheet is up;
     * howToUseButton's listener calls it.
     */
    @OnClick
    void openHowToUseDialog() {
        if (personaliseSheet.isVisible())
            personaliseSheet.hide();
        if (menuSheet.isVisible())
            menuSheet.hide();
        howToUseSheet.show();
    }

    /**
     * Same for the personalise sheet; personaliseButton's listener calls it.
     */
    @OnClick
    void openPersonaliseDialog() {
        if (howToUseSheet.isVisible())
            howToUseSheet.hide();
        if (menuSheet.isVisible())
            menuSheet.hide();
        personaliseSheet.show();
    }
}
