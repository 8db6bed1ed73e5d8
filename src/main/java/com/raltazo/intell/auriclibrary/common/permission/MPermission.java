/*
 * Builds a one-shot request: with binds an activity, permissions sets the list, and request keeps
 * only the ones not granted and asks for them under request code 100. The answer arrives in the
 * activity's onRequestPermissionsResult; nothing here reads it.
 */
package com.raltazo.intell.auriclibrary.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions an activity does not hold yet (API 23 and later).
 */
public class MPermission {
    private static final int REQUEST_CODE = 100;

    private Activity activity;
    /**
     * Empty by default, so request without permissions asks for nothing.
     */
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Below API 23 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When all are granted no dialog is shown and the activity gets no callback.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }
}
