/*
 * Wraps MainScreenActivity.saveBitmapToFile as an RxJava Func1 so a stream of Bitmaps can be
 * mapped through it. Each item is cast to Bitmap, so any other type throws ClassCastException.
 */
package com.valvador.maskapp;

import android.graphics.Bitmap;

import rx.functions.Func1;

final class BitmapMapper implements Func1 {
    private final MainScreenActivity activity;
    private BitmapMapper(MainScreenActivity activity) {
        this.activity = activity;
    }
    public static Func1 create(MainScreenActivity activity) {
        return new BitmapMapper(activity);
    }
    @Override
    public Object call(Object o) {
        return activity.saveBitmapToFile((Bitmap)o);
    }
}
