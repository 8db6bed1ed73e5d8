package com.raltazo.intell.auriclibrary.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide key/value store over the SharedPreferences file named at init. The save methods
 * ignore their context argument.
 */
public class ShareDataManager {
    private static final ShareDataManager instance = new ShareDataManager();
    private SharedPreferences preferences;

    private ShareDataManager() {
    }

    public static ShareDataManager getInstance() {
        return instance;
    }

    public void init(Context context, String helper) {
        preferences = context.getSharedPreferences(helper, Context.MODE_PRIVATE);
    }

    public void save(Context ctx, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(Context ctx, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads "".
     */
    public String getPara(String key) {
        return preferences.getString(key, "");
    }

    /**
     * A missing key reads true, which is what makes isFirstStart true on the first start.
     */
    public boolean getParaBool(String key) {
        return preferences.getBoolean(key, true);
    }
}
