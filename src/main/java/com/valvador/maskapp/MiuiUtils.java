package com.valvador.maskapp;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * MIUI grants drawing over other apps through its own app-op, outside the standard overlay
 * setting.
 */
public class MiuiUtils {

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW, which is hidden from the SDK.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isMiui() {
        try {
            return BuildPropReader.load().getProperty("ro.miui.ui.version.name") != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only MODE_ALLOWED counts as granted; a failed lookup counts as not granted.
     */
    public static boolean canDrawOverlays(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens MIUI's permission editor for packageName; other systems have no activity for it.
     */
    public static Intent getPermissionIntent(Context context, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", packageName);
        return intent;
    }
}
