package com.valvador.maskapp.apps;

import android.graphics.drawable.Drawable;

/**
 * A launchable app as shown in the curtain: its label, package and launcher icon.
 */
public class AppInfo {
    private final String label;
    private final String packageName;
    private final Drawable icon;

    public AppInfo(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return label;
    }
}
