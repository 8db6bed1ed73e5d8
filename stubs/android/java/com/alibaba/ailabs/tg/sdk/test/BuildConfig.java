package com.alibaba.ailabs.tg.sdk.test;

/**
 * Stand-in for the build config of the module the coin classes came from, which is not served.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
