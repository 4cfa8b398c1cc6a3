package net.jalravan.ratingreminder.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import net.jalravan.ratingreminder.R;
import net.jalravan.ratingreminder.model.Store;
import net.jalravan.ratingreminder.type.StoreType;

/**
 * Describes each store for this app and opens the app's page in the chosen one.
 */
public class StoreLauncher {

    /**
     * The page is this app's (context's package) page in the store of the given type.
     */
    public static Store getStore(Context context, StoreType type) {
        String app = context.getPackageName();
        switch (type) {
            case AMAZON_STORE:
                return store(context, R.string.amazon_store_title, R.drawable.amazon_store_icon,
                        "com.amazon.venezia", "amzn://apps/android?p=" + app);
            case KURIO_STORE:
                return store(context, R.string.kurio_store_title, R.drawable.kurio_store_icon,
                        "com.kurio.appstore", "market://details?id=" + app);
            case YANDEX_STORE:
                return store(context, R.string.yandex_store_title, R.drawable.yandex_store_icon,
                        "com.yandex.store", "market://details?id=" + app);
            default:
                return store(context, R.string.google_store_title, R.drawable.google_store_icon,
                        "com.android.vending", "market://details?id=" + app);
        }
    }

    private static Store store(Context context, int titleRes, int iconRes, String storePackage, String page) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(storePackage, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return new Store(titleRes, iconRes, storePackage, Uri.parse(page), installed);
    }

    /**
     * The page is opened in that store's app only; without it, a message says no store was found.
     */
    public static void openStore(Activity activity, Store store) {
        Intent intent = new Intent(Intent.ACTION_VIEW, store.getPage());
        intent.setPackage(store.getStorePackage());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.rating_store_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
