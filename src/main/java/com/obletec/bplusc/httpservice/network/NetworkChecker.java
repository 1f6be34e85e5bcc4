package com.obletec.bplusc.httpservice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.util.Logger;

/**
 * Tells whether the device is online and on which kind of connection. start() keeps the
 * connection kind current by listening to connectivity changes until stop().
 */
public final class NetworkChecker {

    private static NetworkChecker instance;

    private static NetworkType networkType;

    private final Context context;

    private BroadcastReceiver receiver;

    private NetworkChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new NetworkChecker(context);
        }
        init(context);
        return instance;
    }

    /** Reads the kind of the active connection again. */
    public static void init(Context context) {
        networkType = readType(context);
    }

    /** Kind of the active connection as last read; null when offline. */
    public static NetworkType getNetworkType() {
        return networkType;
    }

    private static NetworkType readType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        String extra = info.getExtraInfo();
        if (extra != null && extra.toLowerCase().contains("wap")) {
            return NetworkType.MOBILE_WAP;
        }
        return NetworkType.MOBILE_NET;
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True on a mobile data connection (not Wi-Fi). */
    public boolean isMobileNetwork() {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** Starts following connectivity changes. */
    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                init(ctx);
                Logger.info("NetworkChecker", "network type: " + networkType);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Stops following connectivity changes. */
    public synchronized void stop() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already gone
            }
            receiver = null;
        }
    }
}
