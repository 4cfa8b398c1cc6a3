// Stand-in for the Google Mobile Ads NativeExpressAdView: loads like the banner AdView, with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
