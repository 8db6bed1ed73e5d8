/*
 * Public facade that forwards init, server URL reset and service lookup to RaltazoLibrary.
 * getService throws until init has run.
 */
package com.raltazo.intell.auriclibrary;

import android.content.Context;

public class RaltazoSDK {
    public static void init(Context context, String helper, String serverApiUrl) {
        RaltazoLibrary.init(context, helper, serverApiUrl);
    }

    public static void resetServerUrl(String url) {
        RaltazoLibrary.resetServerUrl(url);
    }

    public static <T> T getService(Class<T> classz) {
        return RaltazoLibrary.getLibrary().getService(classz);
    }
}
