/*
 * Shows an about page built with AboutPage inside mainView and puts an interstitial ad in front of
 * leaving the screen. The ad is loaded in onCreate only when PrefManager reports zero ad-free days
 * and no subscription, and onBackPressed shows it under the same test; closing the ad finishes the
 * activity. The activity is registered with EventBus between onStart and onStop, so
 * AdFreeDaysEvent posts reach onAdFreeDaysEvent only while it is started. Both that handler and
 * onResume pass the day count on to updateAdFreeDays.
 */
package com.valvador.maskapp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutUsActivity extends BaseActivity {

    CurtainHelper uiHelper;
    InterstitialAd interstitialAd;
    Handler handler;
    PrefManager adFreeStore;

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    void updateAdFreeDays(final int days) {
    }

    /**
     * Mode 0 forces day, 1 forces night and 3 follows the system; any other value changes nothing.
     * The first two call setDefaultNightMode only when the current configuration differs, so mode
     * 0 while the UI is already in day mode does nothing.
     */
    void setNightMode(final int mode) {
        int currentUiNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mode == 0 && currentUiNightMode != Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (mode == 1 && currentUiNightMode != Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (mode == 3) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFreeDaysEvent(AdFreeDaysEvent event) {
        updateAdFreeDays(event.days);
    }


    @Override
    public void onBackPressed() {

        // isLoaded is checked too because the ad may not have finished loading, or may never have
        // been requested; in those cases back behaves normally.
        if (interstitialAd.isLoaded() && adFreeStore.getAdFreeDays() == 0 && !adFreeStore.getBoolean("is_subscribed")) {
            interstitialAd.show();

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        handler = new Handler();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullpage_about));
        // When the ad is shown in place of the normal back action, closing it is what leaves the
        // screen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        });
        adFreeStore = new PrefManager(this);
        if (adFreeStore.getAdFreeDays() == 0 && !adFreeStore.getBoolean("is_subscribed")) {
            loadInterstitialAd();
        }
        uiHelper = new CurtainHelper(this);
        FrameLayout mainView = (FrameLayout) findViewById(R.id.mainView);
        // Called with 0, so this screen always asks for day mode.
        setNightMode(0);
        mainView.addView(new AboutPage(this)
                .setImage(R.drawable.web_hi_res_512)
                .setDescription(getString(R.string.beautify_text))
                .addItem(new Element().setTitle(getResources().getString(R.string.app_name) + " " + getString(R.string.about_app))).isRTL(false)
                .addGroup(getString(R.string.feature_below))
                .addItem(new Element().setTitle(getString(R.string.about_one)))
                .addItem(new Element().setTitle(getString(R.string.about_two)))
                .addItem(new Element().setTitle(getString(R.string.about_three)))
                .addItem(new Element().setTitle(getString(R.string.about_four)))
                .addItem(new Element().setTitle(getString(R.string.about_five)))
                .addItem(new Element().setTitle(getString(R.string.about_six)))
                .addItem(new Element().setTitle(getString(R.string.about_seven)))
                .addItem(new Element().setTitle(getString(R.string.version_text) + uiHelper.getAppVersionName(AboutUsActivity.this)))
                .addGroup(getString(R.string.connect_with_me))
                .addEmail(getString(R.string.myemail_id),
                        getString(R.string.contact_me))
                .addWebsite("http://developer.example", getString(R.string.visit_my_profile))
                .addPlayStore("com.example.locationassist", getString(R.string.download_other_apps))
                .create());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.more_info_text));
        setSupportActionBar(toolbar);
        // get the support action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        Bundle params = new Bundle();
        params.putString("screen_name", "About Activity");
        // Logs a current_page event naming this screen to Firebase Analytics.
        MaskViewApplication.getAnalytics().logEvent("current_page", params);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Routes the toolbar's up arrow through the same ad check as the back key.
                onBackPressed();
            }
            break;

        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAdFreeDays(adFreeStore.getAdFreeDays());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is paired with
        // unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

}
