/*
 * Gathers helpers used by screens: building JPEG paths under external storage and writing bitmaps
 * there, turning content URIs into file paths, and looking up package info. It also shows toasts
 * and snackbars, runs slide and fade animations, and reads or writes boolean flags through its
 * PrefManager. The methods share no state besides that PrefManager, which the constructor builds
 * from the same context.
 */
package com.valvador.maskapp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CurtainHelper {

    private final Context context;
    PrefManager prefs;

    public CurtainHelper(Context context) {
        this.context = context;
        this.prefs=new PrefManager(this.context);
    }

    /**
     * Creates maskview/.crop under external storage when it is missing, ignoring whether mkdirs
     * succeeds, and names the file after the current millisecond, as
     * .../maskview/.crop/<millis>.jpg. Two calls within the same millisecond return the same path.
     */
    public String createImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "maskview/.crop");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns null when the package lookup throws anything.
     */
    public String getAppVersionName(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception ignored) {
        }
        return null;
    }

    public String saveBitmap(Bitmap bitmap) {
        String savePath = createImagePath();
        File f = new File(savePath);
        // Clears any file already at this path, which createImagePath can repeat within one
        // millisecond.
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 is the highest JPEG setting. The stream is closed either way, and a
            // failed write is thrown on rather than the path returned.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                throw new IOException("Could not write " + savePath);
            out.flush();

        } catch (Exception e) {
            // Every failure, including the IOException thrown for a false compress(), leaves as an
            // unchecked RuntimeException, so a path is returned only after a complete write.
            throw new RuntimeException(e.getMessage(), e);
        }

        return savePath;
    }

    /**
     * Falls back to the URI's own path when the resolver gives no cursor, no rows or no DATA
     * column; otherwise the first row's DATA value wins.
     */
    public String getRealPath(Uri origUri, Context context) {
        String path = origUri.getPath();
        Cursor cursor = context.getContentResolver().query(origUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = idx != -1 ? cursor.getString(idx) : path;
        }
        if (cursor != null)
            cursor.close();
        return path;
    }


    /**
     * Visibility becomes GONE right after the slide-out starts, without waiting for the animation
     * to end; hideView and collapseView follow the same order.
     */
    public void hideHeaderView(Context context, View view) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
        view.startAnimation(a);
        view.setVisibility(View.GONE);
    }

    public void showMessage(Context context, String message, int colorResId) {
        new com.muddzdev.styleabletoastlibrary.StyleableToast
                .Builder(context, message)
                .backgroundColor(ContextCompat.getColor(context, colorResId))
                .textColor(ContextCompat.getColor(context, R.color.white))
                .length(Toast.LENGTH_SHORT)
                .build()
                .show();
    }

    /**
     * Does nothing for a null or empty message. context must be a BaseActivity, since the cast
     * throws otherwise. success selects colorPrimary and failure selects red_bg, and the text
     * shows up to five centered lines.
     */
    public void showError(Context context, String message, boolean success) {
        if (!TextUtils.isEmpty(message)) {
            Snackbar snackbar = Snackbar
                    .make(((BaseActivity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);


            View snackbarView = snackbar.getView();
            if (success) {
                snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.red_bg));
            }

            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setMaxLines(5);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackbar.show();
        }

    }

    /**
     * Nudges the view 25 px right and back after a 500 ms delay, over 1500 ms with elastic easing.
     */
    public void setupHeader(View targetView) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(targetView, "translationX", 0, 25, 0);
        animation.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.ELASTIC_IN_OUT));
        animation.setStartDelay(500);
        animation.setDuration(1500);
        animation.start();
    }

    public void setFlag(String booleanName, boolean status) {
        prefs.putBoolean(booleanName, status);
    }

    public boolean getFlag(String booleanName) {
        return prefs.getBoolean(booleanName);
    }

    /**
     * True exactly when getPackageInfo finds the package; only NameNotFoundException is turned
     * into false.
     */
    public boolean isAppInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The view is made VISIBLE before the slide-in starts, so the animation has something to draw;
     * showView and expandView do the same.
     */
    public void showHeaderView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
        view.startAnimation(a);
    }

    public void hideView(Context context, View view) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        view.startAnimation(a);
        view.setVisibility(View.GONE);
    }

    public void showView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        view.startAnimation(a);
    }

    public void collapseView(Context context, View view) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        view.startAnimation(a);
        view.setVisibility(View.GONE);
    }

    public void expandView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        view.startAnimation(a);
    }

}
