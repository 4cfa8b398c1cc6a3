/*
 * Queries the package manager for launcher activities on a background thread and collapses them to
 * one AppInfo per package. It then sorts the list by label and passes it to the listener from
 * onPostExecute on the main thread. The context and listener are held for the whole run of the
 * task.
 */
package com.valvador.maskapp.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the launchable apps in the background and hands them, sorted by label, to the listener on
 * the main thread.
 */
public class AppLoader extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

    /**
     * Receives the finished, sorted list, on the main thread.
     */
    public interface AppLoadListener {
        void onAppsLoaded(ArrayList<AppInfo> apps);
    }

    private final Context context;
    private final AppLoadListener listener;

    public AppLoader(Context context, AppLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A package with several launcher activities is listed once, since it is opened by its
     * package's launch intent.
     */
    @Override
    protected ArrayList<AppInfo> doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        ArrayList<AppInfo> apps = new ArrayList<>();
        HashSet<String> packages = new HashSet<>();
        for (ResolveInfo resolveInfo : activities) {
            String packageName = resolveInfo.activityInfo.packageName;
            // HashSet.add returns false for a package already seen, so the first matching
            // activity's label and icon stand for the whole package.
            if (packages.add(packageName)) {
                apps.add(new AppInfo(resolveInfo.loadLabel(packageManager).toString(), packageName,
                        resolveInfo.loadIcon(packageManager)));
            }
        }
        // Ignoring case puts "alarm" before "Browser"; Collections.sort is stable, so equal labels
        // keep the package manager's order.
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo first, AppInfo second) {
                return first.getLabel().compareToIgnoreCase(second.getLabel());
            }
        });
        return apps;
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfo> apps) {
        listener.onAppsLoaded(apps);
    }
}
