/*
 * Sets up the app process: it keeps the instance in a static field, reads the stored online or
 * sandbox choice to fill the server settings, starts the SDK with the resulting server root, and
 * mirrors activity creation, resume and destruction into ActivityManager. changeServerType repeats
 * the settings read, so the statics, the OSS endpoint and the SDK root switch together.
 */
package com.raltazo.intell.sra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.common.activity.ActivityManager;
import com.raltazo.intell.auriclibrary.common.net.RaltazoAliyunOSSManager;
import com.raltazo.intell.sra.urlconfig.ServerUrlConfig;

/**
 * The app's Application. Server root, OSS endpoint, bucket and source URL are string resources,
 * picked online or sandbox by ServerUrlConfig.
 */
public class RaltazoSRAApplication extends Application {
    /**
     * Null until onCreate has run; it is set there before the SDK starts.
     */
    private static RaltazoSRAApplication application;
    public static boolean isVersion1 = false;
    /**
     * SOURCE_URL and BUCKET are filled by readServerSettings, so they stay null until onCreate and
     * are rewritten whenever the server type is switched.
     */
    public static String SOURCE_URL;
    public static String BUCKET;
    public boolean isDev;

    public static RaltazoSRAApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // readServerSettings runs as an argument here, so isDev, the statics and the OSS endpoint
        // are already set when RaltazoSDK.init begins.
        RaltazoSDK.init(this, "raltazo_sra", readServerSettings());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume reports the activity again, so ActivityManager hears of it each time it
                // comes back to the front, not only when it is created.
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public Activity getTopActivity() {
        return ActivityManager.getInstance().getTopActivity();
    }

    /**
     * Called after ConfigServerUrlActivity has stored the new choice.
     */
    public void changeServerType() {
        RaltazoSDK.resetServerUrl(readServerSettings());
    }

    /**
     * Sets isDev, SOURCE_URL, BUCKET and the OSS endpoint from the stored choice and returns the
     * server root.
     */
    private String readServerSettings() {
        boolean online = new ServerUrlConfig(this).getServerType();
        isDev = !online;
        SOURCE_URL = getString(online ? R.string.source_url_online : R.string.source_url_sandbox);
        BUCKET = getString(R.string.oss_bucket);
        // The endpoint goes to the OSS manager as a side effect, while only the server root is
        // returned for the SDK.
        RaltazoAliyunOSSManager.setEndpoint(getString(online ? R.string.oss_endpoint_online : R.string.oss_endpoint_sandbox));
        return getString(online ? R.string.server_url_online : R.string.server_url_sandbox);
    }
}
