/*
 * Thin wrappers over android.util.Log that use one SDK tag. The two-argument debug overload is the
 * exception and takes the caller's tag.
 */
package com.cmcc.migusso.sdk.util;

import android.util.Log;

/**
 * SDK日志
 */
public class LogUtil {
    private static final String TAG = "CMCC_SSO";

    public static void info(String msg) {
        // String.valueOf logs a null message as the text "null" instead of passing null to Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
