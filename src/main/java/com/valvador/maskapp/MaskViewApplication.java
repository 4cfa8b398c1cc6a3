/*
 * Sets up the process: onCreate starts Crashlytics through Fabric, Firebase Analytics and the
 * Mobile Ads SDK, and a static accessor hands out the shared analytics instance.
 */
package com.valvador.maskapp;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class MaskViewApplication extends Application {

    private static MaskViewApplication instance;

    public MaskViewApplication() {
        // Stores the instance so getAnalytics can create analytics lazily from it if called before
        // onCreate has set the field.
        instance = this;
    }

    private static FirebaseAnalytics analytics;

    public static FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(instance);
        }
        return analytics;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        analytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }
}
