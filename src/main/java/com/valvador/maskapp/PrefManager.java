/*
 * Typed getters and setters over the app-private SharedPreferences file PREFERENCE_DEFAULT. Each
 * write goes through apply(), so the new value is readable at once while the disk write happens in
 * the background.
 */
package com.valvador.maskapp;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private SharedPreferences prefs;
    /**
     * setAdFreeDays and putInt with "adfreedays" write the same entry.
     */
    String adFreeDaysKey = "adfreedays";

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(
                "PREFERENCE_DEFAULT", Context.MODE_PRIVATE);
    }

    /**
     * An absent entry reads as zero ad-free days.
     */
    public int getAdFreeDays() {
        return prefs.getInt(adFreeDaysKey, 0);
    }

    /**
     * -1 marks an absent key, so a stored -1 reads the same as no value; ThemeActivity tests for
     * it.
     */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public void setAdFreeDays(int days) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(adFreeDaysKey, days);
        editor.apply();
    }

    public void putInt(String intName, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(intName, value);
        editor.apply();
    }

    public void putLong(String longName, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(longName, value);
        editor.apply();
    }

    public void putBoolean(String booleanName, Boolean status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(booleanName, status);
        editor.apply();
    }

    public void putString(String stringName, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(stringName, value);
        editor.apply();
    }

    public String getString(String stringName) {
        return prefs.getString(stringName, null);
    }

    /**
     * Never null, since an absent key yields false.
     */
    public Boolean getBoolean(String booleanName) {
        return prefs.getBoolean(booleanName, false);
    }

    public long getLong(String longName) {
        return prefs.getLong(longName, 0);
    }


}
