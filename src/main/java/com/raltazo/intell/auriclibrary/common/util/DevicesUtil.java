/*
 * Static helpers that each read one fact from the Android framework. Only getDeviceId keeps
 * anything, storing a fallback id through ShareDataManager; Network sends that id and the version
 * as request headers, and the two network checks share getActiveNetwork.
 */
package com.raltazo.intell.auriclibrary.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.raltazo.intell.auriclibrary.common.storage.ShareDataManager;

import java.util.UUID;

/**
 * Facts about the phone: app version, install id, screen density, status bar and network.
 */
public class DevicesUtil {

    /**
     * versionName of the app, "" when it has none.
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * ANDROID_ID, or else a random id made once and kept in ShareDataManager.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty the stored fallback is used; a new UUID is made and
        // saved only when none is stored, so later calls return that same id.
        if (TextUtil.isEmpty(id)) {
            id = ShareDataManager.getInstance().getPara("device_id");
            if (TextUtil.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                ShareDataManager.getInstance().save(context, "device_id", id);
            }
        }
        return id;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28 px instead of 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimen by name at run time.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static boolean hasNetWork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network gives null and so false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Requires a connected network of type Wi-Fi, so mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the joined Wi-Fi is on the 5 GHz band; false when the band cannot be read.
     */
    public static boolean isWifi5G(Context context) {
        // getFrequency first appears in API 21, so older levels report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int frequency = wifiManager.getConnectionInfo().getFrequency();
        // 5180 MHz gives true and 2437 MHz false; any value outside 4900 to 5900, such as one
        // reported with no connection, also gives false.
        return frequency >= 4900 && frequency <= 5900;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
