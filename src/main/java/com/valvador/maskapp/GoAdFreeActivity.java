/*
 * Lets the user earn ad-free days by watching rewarded video ads and shows the remaining ad-free
 * time as a live countdown. onCreate wires a RewardedVideoAd listener that reloads after each
 * failure or close and switches the watch button between a loading look and a ready look. A reward
 * goes through addAdFreeDays, which adds to the stored balance in PrefManager, restarts the
 * countdown and posts an AdFreeDaysEvent for other screens. startCountdown measures the remaining
 * time from a stored start time; when it runs out, a notification leads back through
 * SplashActivity. The ad is paused, resumed and destroyed along with the activity.
 */
package com.valvador.maskapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.greenrobot.eventbus.EventBus;

public class GoAdFreeActivity extends BaseActivity {

    TextView lifeTimeFreeButton, watchVideoButton, currentDaysView, currentHoursView, currentMinutesView, currentSecondsView;
    CurtainHelper uiHelper;
    PrefManager adFreeStore;
    private RewardedVideoAd rewardedAd;
    /**
     * Only one timer exists at a time: startCountdown cancels the previous one before creating a
     * new one, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    private void loadRewardedAd() {
        rewardedAd.loadAd(getString(R.string.ad_free_reward),
                new AdRequest.Builder().build());
    }

    /**
     * The market URI opens the store app; when no app handles it, ActivityNotFoundException falls
     * back to the same page over https.
     */
    void openPlayStore() {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.example.hidechat&rdid=com.example.hidechat"));
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent play = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.hidechat&rdid=com.example.hidechat"));
            startActivity(play);
        }
    }

    void addAdFreeDays(int days) {
        adFreeStore.setAdFreeDays(adFreeStore.getAdFreeDays()+days);
        startCountdown();
        // One day reads "day"; any other count, including 0, reads "days".
        uiHelper.showMessage(this, "Great! You earned " + days + " Ad free " + (days>1?"days":"day"), R.color.green_bg);
        // Posts the new total so subscribers such as AboutUsActivity see it.
        EventBus.getDefault().post(new AdFreeDaysEvent(adFreeStore.getAdFreeDays()));
    }

    /**
     * Does nothing with a zero balance. The start time is stored once, on the first run with days
     * left, and later calls measure from it, so the remaining time keeps shrinking across restarts
     * of the activity.
     */
    void startCountdown() {
        if (adFreeStore.getAdFreeDays() > 0) {
            long startTime = adFreeStore.getLong("starttime");
            if (startTime == 0) {
                adFreeStore.putLong("starttime",System.currentTimeMillis());
            }
            adFreeStore.getInt("previosDays");
            if (1 == 0) {
                adFreeStore.getAdFreeDays();
                adFreeStore.putInt("previosDays", 1);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The long constant makes the product a long, so 30 days gives 2,592,000,000 ms
            // without int overflow.
            long totalDays = (adFreeStore.getAdFreeDays()) * 86400000L;
            long timedifference = System.currentTimeMillis() - adFreeStore.getLong("starttime");
            // Remaining time is total minus elapsed: with 2 days and 1 hour elapsed, 172,800,000 -
            // 3,600,000 = 169,200,000 ms. If elapsed exceeds the total, the duration is not
            // positive and the timer goes straight to onFinish.
            countDownTimer = new CountDownTimer(totalDays - timedifference, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Splits the remainder into units: 169,200,000 ms is 169,200 s, 2,820 min and
                    // 47 h, shown as 1 day, 23 hours, 0 minutes and 0 seconds.
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    long days = hours / 24;
                    currentDaysView.setText(String.valueOf(days));
                    currentHoursView.setText(String.valueOf(hours % 24));
                    currentMinutesView.setText(String.valueOf(minutes % 60));
                    currentSecondsView.setText(String.valueOf(seconds % 60));
                }

                public void onFinish() {
                    showLowBalanceNotification();
                }
            };
            countDownTimer.start();
        }
    }

    void showLowBalanceNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // SplashActivity receives action=goadfree in the intent extras.
        intent.putExtra("action", "goadfree");
        // Using the current time as the request code gives each notification its own
        // PendingIntent. The notification id stays 0, so a new notification replaces the previous
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, 0);
        notificationManager.notify(0, new Notification.Builder(getApplicationContext())
                .setContentTitle("Ad Free balance low.")
                .setContentText(" Watch videos to earn Ad Free days.")
                .setSmallIcon(R.drawable.ic_stat_mc)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_free);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar for this toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Retries right away after every failed load, with no limit or delay.
                loadRewardedAd();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Puts the button back into its loading look until onRewardedVideoAdLoaded fires
                // for the next ad.
                watchVideoButton.setText(getString(R.string.loading_video_ad));
                watchVideoButton.setBackground(ContextCompat.getDrawable(GoAdFreeActivity.this, (R.drawable.gradient_round_black)));
                watchVideoButton.setTextColor(ContextCompat.getColor(GoAdFreeActivity.this, R.color.white));
                loadRewardedAd();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The reward amount is used as the number of days.
                addAdFreeDays(reward.getAmount());
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                watchVideoButton.setText(getString(R.string.watch_video));
                watchVideoButton.setBackground(ContextCompat.getDrawable(GoAdFreeActivity.this, (R.drawable.gradient_round_coloraccent)));
                watchVideoButton.setTextColor(ContextCompat.getColor(GoAdFreeActivity.this, R.color.white));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }
        });
        loadRewardedAd();

        currentDaysView = (TextView) findViewById(R.id.currentDays);
        currentHoursView = (TextView) findViewById(R.id.currentHours);
        currentMinutesView = (TextView) findViewById(R.id.currentMinutes);
        currentSecondsView = (TextView) findViewById(R.id.currentSeconds);
        lifeTimeFreeButton = (TextView) findViewById(R.id.lifeTimeFreeButton);
        watchVideoButton = (TextView) findViewById(R.id.watchVideoButton);
        currentDaysView = (TextView) findViewById(R.id.currentDays);
        adFreeStore = new PrefManager(this);
        uiHelper = new CurtainHelper(this);
        lifeTimeFreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                openPlayStore();
            }
        });
        // The button starts in the loading look; a click shows the ad only once one is loaded and
        // is ignored otherwise.
        watchVideoButton.setText(getString(R.string.loading_video_ad));
        watchVideoButton.setBackground(ContextCompat.getDrawable(GoAdFreeActivity.this, (R.drawable.gradient_round_black)));
        watchVideoButton.setTextColor(ContextCompat.getColor(GoAdFreeActivity.this, R.color.white));
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (rewardedAd.isLoaded())
                    rewardedAd.show();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks from writing to the views of a destroyed activity.
        rewardedAd.destroy(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                try {
                    // Exceptions from the back action are caught and ignored.
                    onBackPressed();
                } catch (Exception e) {
                }
            }
            break;
        }
        return true;
    }

    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();

    }

    @Override
    public void onResume() {
        rewardedAd.resume(this);
        super.onResume();
        // Restarts the countdown on every resume so the display reflects time that passed while
        // the screen was away.
        startCountdown();
    }
}
