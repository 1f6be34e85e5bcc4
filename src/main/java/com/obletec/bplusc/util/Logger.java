/*
 * Thin static wrappers over android.util.Log: log and debug both write at debug level, and error
 * and e both write at error level.
 */
package com.obletec.bplusc.util;

import android.util.Log;

/**
 * The app's log helper: every level takes a tag and a message and writes it to logcat.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log rejects a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
