/*
 * Detects two vendor ROMs from system build facts and checks whether the app may draw overlays,
 * reaching hidden or level-specific APIs through reflection.
 */
package com.raltazo.intell.auriclibrary.common.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * ROM detection and the overlay permission check.
 */
public class SystemUtil {

    public static boolean isMIUI() {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; any failure
            // and an empty value both give false.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return TextUtil.isNotEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkIsMeizuRom() {
        // Build.DISPLAY is checked for null before contains is called on it.
        return Build.DISPLAY != null && Build.DISPLAY.contains("Flyme");
    }

    /**
     * Whether the app may draw over other apps: Settings.canDrawOverlays from API 23, the
     * SYSTEM_ALERT_WINDOW app op (24) on API 19 to 22, always true below.
     */
    public static boolean checkAlertWindowsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
                // This checkOp overload taking an int op is not in the public SDK, so it is
                // invoked reflectively; any reflection failure reads as not allowed.
                Object mode = manager.getClass().getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(manager, 24, Process.myUid(), context.getPackageName());
                return (Integer) mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
