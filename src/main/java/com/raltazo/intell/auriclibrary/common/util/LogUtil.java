/*
 * Static wrappers around android.util.Log that write a message only when TextUtil.isNotEmpty
 * accepts it. The overloads with a tag parameter log under the caller's tag, because that
 * parameter hides the class constant of the same name.
 */
package com.raltazo.intell.auriclibrary.common.util;

import android.util.Log;

public class LogUtil {
    private static final boolean DEBUG = true;
    private static final String TAG = "LogUtil";

    public static void d(String TAG, String content) {
        if (TextUtil.isNotEmpty(content))
            Log.d(TAG, content);
    }

    public static void e(String TAG, String content) {
        if (TextUtil.isNotEmpty(content)) {
            Log.e(TAG, content);
        }
    }

    public static void i(String TAG, String content) {
        if (TextUtil.isNotEmpty(content)) {
            Log.i(TAG, content);
        }
    }

    /**
     * With no tag parameter in these one-argument overloads, messages go out under the fixed tag
     * "LogUtil".
     */
    public static void i(String content) {
        if (TextUtil.isNotEmpty(content)) {
            Log.i(TAG, content);
        }
    }

    public static void w(String TAG, String content) {
        if (TextUtil.isNotEmpty(content)) {
            Log.w(TAG, content);
        }
    }

    public static void w(String content) {
        if (TextUtil.isNotEmpty(content)) {
            Log.w(TAG, content);
        }
    }
}
