/*
 * Stand-in for the operator (CMCC) WLAN connecter's shared state: the hotspot scanning and portal
 * sign-in service that the client registers at start. There is no operator WLAN here; it keeps
 * the context and the handler it is given, and hands the device's Wi-Fi scan results to the
 * hotspot list.
 */
package com.renvilia.reader.wifi.connecter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AppGlobals {

    static Context appContext;

    private static Handler registeredHandler;

    private static Handler scanHandler;

    private static List scanResults;

    private static BroadcastReceiver scanReceiver;

    private AppGlobals() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Registers the handler told about WLAN state changes (none happen here). */
    public static void register(Context context, Handler handler) {
        appContext = context.getApplicationContext();
        registeredHandler = handler;
    }

    public static void release(Context context) {
        registeredHandler = null;
        appContext = null;
    }

    /** The handler the hotspot list tells the user's choice (ConnectAction ordinals); no operator WLAN acts on it. */
    public static Handler getConnectHandler() {
        return registeredHandler != null ? registeredHandler : new Handler(Looper.getMainLooper());
    }

    /**
     * The handler that gets message 0 each time the device reports new Wi-Fi scan results
     * (getScanResults); the reports are listened to from here on.
     */
    public static void setScanHandler(Handler handler) {
        scanHandler = handler;
        if (scanReceiver == null && appContext != null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    scanResults = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
                    if (scanHandler != null) {
                        scanHandler.sendEmptyMessage(0);
                    }
                }
            };
            appContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
    }

    public static void releaseScanHandler() {
        scanHandler = null;
        if (scanReceiver != null && appContext != null) {
            appContext.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /** The hotspots of the last scan (ScanResult); empty before any. */
    public static List getScanResults() {
        return scanResults != null ? new ArrayList(scanResults) : new ArrayList();
    }

    public static void releaseResources() {
        scanResults = null;
    }
}
