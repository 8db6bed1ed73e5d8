/*
 * Logging helpers that prefix each message with the calling site, found by walking a fresh stack
 * trace. The one-argument v, i and d log only in debug builds, under the fixed tag. w and e always
 * log, with the fixed tag or a given one. The two-argument v, i and d do nothing.
 */
package com.alibaba.coin.module;

import android.util.Log;

import com.alibaba.ailabs.tg.sdk.test.BuildConfig;

public class LogUtils {

    public final static String TAG = "voice_assistant";
    public final static boolean DEBUG = BuildConfig.DEBUG;
    public final static int DEBUGGABLE = 5;
    public final static int DEBUGGABLE_TAG = 2;

    private static String getClassMsg() {
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.fillInStackTrace().getStackTrace();
        // Index 0 is getClassMsg, 1 the public log method and 2 that method's caller. Reaching
        // getClassMsg through any extra layer would report the wrong frame.
        StackTraceElement stackElement = stackElements[DEBUGGABLE_TAG];// 调用者
        String fileName = stackElement.getFileName();
        String methodName = stackElement.getMethodName();
        int lineNumber = stackElement.getLineNumber();
        return "[" + fileName + " " + methodName + "() :: line " + lineNumber + "] --> ";
    }

    public static boolean isParamsDebug() {
        return DEBUG;
    }

    public static boolean isMotuDebug() {
        return DEBUG;
    }

    public static boolean isLoginSDKDebug() {
        return DEBUG;
    }

    public static boolean isWindVaneLog() {
        return DEBUG;
    }

    public static void v(String msg) {
        if (isParamsDebug()) {
            final String newMessage = getClassMsg() + msg;
            Log.v(LogUtils.TAG, newMessage);
        }
    }

    /**
     * Empty, so tagged verbose, info and debug calls are dropped even in debug builds.
     */
    public static void v(String tag, String msg) {
    }

    public static void i(String msg) {
        if (isParamsDebug()) {
            final String newMessage = getClassMsg() + msg;
            Log.i(LogUtils.TAG, newMessage);
        }
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String msg) {
        if (isParamsDebug()) {
            final String newMessage = getClassMsg() + msg;
            Log.d(LogUtils.TAG, newMessage);
        }
    }

    public static void d(String tag, String msg) {
    }

    public static void w(String msg) {
        final String newMessage = getClassMsg() + msg;
        Log.w(LogUtils.TAG, newMessage);
    }

    public static void w(String tag, String msg) {
        final String newMessage = getClassMsg() + msg;
        Log.w(tag, newMessage);
    }

    public static void e(String msg) {
        final String newMessage = getClassMsg() + msg;
        Log.e(LogUtils.TAG, newMessage);
    }

    public static void e(String tag, String msg) {
        final String newMessage = getClassMsg() + msg;
        Log.e(tag, newMessage);
    }

}
