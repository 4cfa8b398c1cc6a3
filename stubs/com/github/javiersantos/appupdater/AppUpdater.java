// Stand-in for AppUpdater: the store check. With no store to ask, every n-th start finds no newer version.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.Display;

public class AppUpdater {

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // The installed version is the newest one known, so there is nothing to show.
            Log.i("AppUpdater", "No newer version; nothing shown by " + display);
        }
    };
    private int showEvery = 1;
    private Display display = Display.DIALOG;

    public AppUpdater(Context context) {
        prefs = context.getSharedPreferences("app_updater", Context.MODE_PRIVATE);
    }

    /** Checks on every n-th start only. */
    public AppUpdater showEvery(int times) {
        showEvery = Math.max(1, times);
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    /** Counts this start and, on every n-th one, runs the check. */
    public void start() {
        int starts = prefs.getInt("starts", 0) + 1;
        prefs.edit().putInt("starts", starts).apply();
        if (starts % showEvery == 0) {
            mainHandler.post(check);
        }
    }

    /** Stops a check that has not run yet. */
    public void stop() {
        mainHandler.removeCallbacks(check);
    }
}
