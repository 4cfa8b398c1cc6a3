// Stand-in for UCrop: starts UCropActivity to scale a picture into a destination file, and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    /** Result code of a failed crop. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_INPUT = "input";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MAX_WIDTH = "maxWidth";
    static final String EXTRA_MAX_HEIGHT = "maxHeight";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The largest width and height of the result; a bigger picture is scaled down to fit. */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.extras);
        return this;
    }

    /** Opens UCropActivity for result, request code 69. */
    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, 69);
    }

    /** The written picture of a RESULT_OK result. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** What went wrong, for a RESULT_ERROR result. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {

        static final String EXTRA_FORMAT = "format";
        static final String EXTRA_QUALITY = "quality";
        static final String EXTRA_TITLE = "title";
        static final String EXTRA_TOOLBAR_COLOR = "toolbarColor";
        static final String EXTRA_STATUS_BAR_COLOR = "statusBarColor";

        final Bundle extras = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            extras.putString(EXTRA_FORMAT, format.name());
        }

        /** 0 to 100. */
        public void setCompressionQuality(int quality) {
            extras.putInt(EXTRA_QUALITY, quality);
        }

        public void setToolbarTitle(String title) {
            extras.putString(EXTRA_TITLE, title);
        }

        public void setToolbarColor(int color) {
            extras.putInt(EXTRA_TOOLBAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            extras.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /** Accepted and unused: the picture is scaled without any crop widgets. */
        public void setActiveWidgetColor(int color) {
        }
    }
}
