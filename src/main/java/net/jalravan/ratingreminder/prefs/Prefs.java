/*
 * Static reads and writes of ints and booleans by key in one private SharedPreferences file,
 * looked up again on every call.
 */
package net.jalravan.ratingreminder.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rating reminder's own preference file, apart from the app's. Unset values read as false
 * and 0.
 */
public class Prefs {
    private static final String NAME = "rating_reminder";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    /**
     * apply() writes to disk in the background, but a following get in the same process already
     * sees the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }
}
