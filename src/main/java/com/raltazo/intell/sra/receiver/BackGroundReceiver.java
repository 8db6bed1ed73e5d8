/*
 * Declares a broadcast receiver whose onReceive ignores every intent, plus the public action
 * string ACTION_NOTIFY_MESSAGE for notify-message broadcasts.
 */
package com.raltazo.intell.sra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackGroundReceiver extends BroadcastReceiver {
    private final static String TAG = "BackGroundReceiver";
    // action
    public final static String ACTION_NOTIFY_MESSAGE = "com.raltazo.notify.message";
    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
