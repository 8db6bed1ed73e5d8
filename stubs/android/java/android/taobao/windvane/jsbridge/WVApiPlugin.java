package android.taobao.windvane.jsbridge;

import android.content.Context;

/**
 * Stand-in for the WindVane hybrid container's plug-in base, which is not served. The host
 * container sets the context and calls execute for each JS bridge call.
 */
public abstract class WVApiPlugin {
    protected Context mContext;

    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
