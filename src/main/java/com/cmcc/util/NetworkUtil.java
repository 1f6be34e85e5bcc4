/*
 * Static checks for an available active network and an installed WeChat package, plus a
 * process-wide one-second click throttle kept in lastClickTime.
 */
package com.cmcc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/**
 * 网络状态、微信是否安装、防重复点击
 */
public class NetworkUtil {
    private static final long CLICK_INTERVAL_MS = 1000;
    /**
     * Shared by every caller in the process, so a click on one screen can block a quick click on
     * another; 0 means nothing has passed yet.
     */
    private static long lastClickTime;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when called again within a second of the previous call that was let through. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot and does not jump with the wall clock. With
        // lastClickTime at 5000, a call at 5800 is blocked and leaves the value at 5000, while a
        // call at 6000 passes and stores 6000.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
