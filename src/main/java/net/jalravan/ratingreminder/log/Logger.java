package net.jalravan.ratingreminder.log;

import android.util.Log;

/**
 * Debug output of the rating reminder.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
