// Stand-in for Fabric: starting the crash-reporting kit does nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics kit) {
    }
}
