/*
 * Lets the user browse theme images as scaled cards in a ViewPager and apply one as the mask
 * image. onCreate wires interstitial, banner and native ads and requests them only while no
 * ad-free days remain and the user is not subscribed. It then builds ThemeAdapter and
 * CardScaleTransformer over Themes.images and restores the saved choice. Applying a theme writes
 * isTheme and selected, clears isColor, isCamera and isGallery, updates the live mask image when a
 * handler exists, logs an analytics event and may show the interstitial. Ads are hidden again in
 * onResume and on each AdFreeDaysEvent, which arrives only between onStart and onStop.
 */
package com.valvador.maskapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeActivity extends BaseActivity {

    private ViewPager viewPager;
    private ThemeAdapter adapter;
    private CardScaleTransformer transformer;
    PrefManager prefs;
    InterstitialAd interstitialAd;
    NativeExpressAdView nativeAd;
    Handler handler;
    AdView bannerAd;
    /**
     * -1 means no theme is applied; otherwise this is an index into Themes.images, equal to the
     * pager position of that theme.
     */
    int selectedTheme = -1;

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Only ever hides ads: with zero days and no subscription it does nothing, and showing happens
     * solely in the onAdLoaded callbacks.
     */
    void updateAdVisibility(final int adFreeDays) {
        if (adFreeDays > 0 || prefs.getBoolean("is_subscribed")) {
            if (null != nativeAd) {
                nativeAd.setVisibility(View.GONE);
            }
            if (null != bannerAd) {
                bannerAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread, so the visibility changes run on the UI thread whichever
     * thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFreeDaysEvent(AdFreeDaysEvent event) {
        updateAdVisibility(event.days);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        handler = new Handler();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_page_theme));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // preload the next interstitial
                loadInterstitialAd();
            }
        });

        bannerAd = (AdView) findViewById(R.id.adView);
        AdRequest bannerAd_Request = new AdRequest.Builder().build();
        // The banner becomes visible only once an ad loads; a failed load leaves its layout
        // visibility unchanged.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (null != bannerAd) {
                    bannerAd.setVisibility(View.VISIBLE);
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

        nativeAd = (NativeExpressAdView) findViewById(R.id.nativeAdSmall);

        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (null != nativeAd)
                    nativeAd.setVisibility(View.VISIBLE);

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
        // prefs must exist before onResume and any AdFreeDaysEvent, both of which read it.
        // Creating it here covers both, since they can only come after onCreate.
        prefs = new PrefManager(ThemeActivity.this);
        // Ads are requested only when neither ad-free days nor a subscription apply. Otherwise
        // both views are hidden and nothing loads, which leaves the interstitial unloaded too.
        if (prefs.getAdFreeDays() == 0 && !prefs.getBoolean("is_subscribed")) {
            loadInterstitialAd();
            nativeAd.loadAd(adRequest);
            bannerAd.loadAd(bannerAd_Request);
        } else {
            nativeAd.setVisibility(View.GONE);
            bannerAd.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        final Button applyButton = (Button) findViewById(R.id.applyButton);

        // The saved index is restored only when isTheme is set and selected holds a value other
        // than the absent marker -1.
        if (prefs.getBoolean("isTheme")) {
            if (prefs.getInt("selected") != -1) {
                selectedTheme = prefs.getInt("selected");
            }
        }

        adapter = new ThemeAdapter(ThemeActivity.this, new ArrayList<>(Arrays.asList(Themes.images)), selectedTheme);
        transformer = new CardScaleTransformer(viewPager, adapter);

        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, transformer);
        // Keeps every page built (for example, 4 offscreen pages for 5 themes), so once laid out
        // no page is destroyed and getCardView stops returning null.
        viewPager.setOffscreenPageLimit(Themes.images.length - 1);
        // Animates the current card to 1.1 only if the adapter has already built it; after that,
        // onPageScrolled keeps the scales updated.
        transformer.setScaleEnabled(true);

        // A restored choice opens on that page with the button already in its applied state.
        if (selectedTheme != -1) {
            viewPager.setCurrentItem(selectedTheme);
            applyButton.setText(getString(R.string.applied_text));
            applyButton.setBackgroundColor(ContextCompat.getColor(ThemeActivity.this, (R.color.colorPrimary)));
        } else {
            viewPager.setCurrentItem(0);
        }


        TextView goAdFreeButton = (TextView) findViewById(R.id.goAdFreeButton);
        goAdFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ThemeActivity.this, GoAdFreeActivity.class));
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The applied label doubles as a guard: pressing the button on the already applied
                // page does nothing.
                if (!getString(R.string.applied_text).equals(applyButton.getText())) {
                    applyButton.setText(getString(R.string.applied_text));
                    applyButton.setBackgroundColor(ContextCompat.getColor(ThemeActivity.this, (R.color.colorPrimary)));
                    prefs.putBoolean("isTheme", true);
                    // selectedTheme is updated so that onPageSelected shows the applied state only
                    // on this page.
                    selectedTheme = viewPager.getCurrentItem();
                    prefs.putInt("selected", viewPager.getCurrentItem());
                    prefs.putBoolean("isColor", false);
                    prefs.putBoolean("isCamera", false);
                    prefs.putBoolean("isGallery", false);

                    int resourceId = Themes.images[selectedTheme];

                    try {
                        // The live mask image is updated only when getInstance() returns a
                        // handler.
                        if (MaskViewHandler.getInstance() != null) {
                            Picasso.with(ThemeActivity.this)
                                    .load(resourceId)
                                    .fit()
                                    .into(MaskViewHandler.getInstance().bodyImage);
                        }
                    } catch (NullPointerException e) {
                    }
                    Bundle params = new Bundle();
                    // Logged 1-based, so index 0 becomes "number : 1".
                    params.putString("theme_selected", "number : " + (selectedTheme + 1));
                    MaskViewApplication.getAnalytics().logEvent("theme_event", params);

                    // Result code 100 goes to the caller when this screen finishes.
                    setResult(100, null);

                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        // Ad-free status is checked again at click time, since it may have changed
                        // after onCreate.
                        if (prefs.getAdFreeDays() == 0 && !prefs.getBoolean("is_subscribed")) {
                            interstitialAd.show();
                        }
                    }
                }

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving back to the applied page restores its label. Any other page shows the
                // apply label and accent color, which re-arms the click guard.
                if (position == selectedTheme) {
                    applyButton.setText(getString(R.string.applied_text));
                    applyButton.setBackgroundColor(ContextCompat.getColor(ThemeActivity.this, (R.color.colorPrimary)));
                } else {
                    applyButton.setText(getString(R.string.apply_text));
                    applyButton.setBackgroundColor(ContextCompat.getColor(ThemeActivity.this, (R.color.colorAccent)));
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.select_theme));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        Bundle params = new Bundle();
        params.putString("screen_name", "Theme Activity");
        MaskViewApplication.getAnalytics().logEvent("current_page", params);
    }

    /**
     * Returns true for every item, so each menu event counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on return, covering ad-free changes made while this screen was stopped and
        // unregistered from events.
        updateAdVisibility(prefs.getAdFreeDays());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so events are received only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
