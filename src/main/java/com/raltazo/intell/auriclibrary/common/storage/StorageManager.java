package com.raltazo.intell.auriclibrary.common.storage;

import android.content.Context;

import java.io.File;

/**
 * App folder named by helper, under the app's external files dir (its internal files dir when
 * there is no external storage), with a temp and a log folder.
 */
public class StorageManager {
    private static File root;

    public static void initFilePath(Context context, String helper) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        root = new File(base, helper);
        dir("temp");
        dir("log");
    }

    public static String getTempPath() {
        return dir("temp").getAbsolutePath();
    }

    /**
     * The named folder under the app root, created if missing.
     */
    static File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
