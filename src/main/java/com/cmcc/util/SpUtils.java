/*
 * Keeps SDK strings in one private preferences file that every caller reads and writes through
 * these two methods.
 */
package com.cmcc.util;

import android.content.Context;

/**
 * SDK的本地存储
 */
public class SpUtils {
    static final String SP_NAME = "cmcc_migusso_sp";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A key that was never written gives null.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
