package net.jalravan.ratingreminder.model;

import android.net.Uri;

/**
 * An app store as offered in the chooser: its name and icon, the store app's package, the page
 * to open there and whether that app is installed.
 */
public class Store {
    private final int titleRes;
    private final int iconRes;
    private final String storePackage;
    private final Uri page;
    private final boolean available;

    public Store(int titleRes, int iconRes, String storePackage, Uri page, boolean available) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.storePackage = storePackage;
        this.page = page;
        this.available = available;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getStorePackage() {
        return storePackage;
    }

    public Uri getPage() {
        return page;
    }

    public boolean isAvailable() {
        return available;
    }
}
