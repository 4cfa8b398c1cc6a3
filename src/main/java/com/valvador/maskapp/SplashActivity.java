/*
 * Launch screen that seeds first-run preferences once, then on every start opens
 * MainScreenActivity after 500 ms, passing on the "action" extra it was launched with.
 */
package com.valvador.maskapp;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;

public class SplashActivity extends BaseActivity {

     String action = null;
    PrefManager prefs;
    @Override
    protected void onStart() {
        super.onStart();

        Handler handlerTimer = new Handler();

        prefs = new PrefManager(this);
        // The one_time_launched flag is set at the end of this block, so the defaults are written
        // only on the first start.
        if (!prefs.getBoolean("one_time_launched")) {
            prefs.putBoolean("isTheme",true);
            prefs.putInt("selected",3);
                prefs.putBoolean("isColor",false);
            prefs.putBoolean("isCamera",false);
            prefs.putBoolean("isGallery",false);
            prefs.putBoolean("one_time_launched", true);
        }

        if(getIntent()!=null){
            // Without the extra, action stays null and null is passed on.
            action = getIntent().getStringExtra("action");
        }
        // Posted again on every onStart, so each return to this screen launches MainScreenActivity
        // again.
        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskStackBuilder.create(SplashActivity.this)
                        .addNextIntent(new Intent(SplashActivity.this, MainScreenActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("action", action))
                        .startActivities();
            }
        },500);

    }


}
