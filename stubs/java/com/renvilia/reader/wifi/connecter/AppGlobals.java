/*
 * Stand-in for the operator (CMCC) WLAN connecter's shared state: the hotspot scanning and portal
 * sign-in service that the client registers at start. There is no operator WLAN here; it keeps
 * the context and the handler it is given and does nothing else.
 */
package com.renvilia.reader.wifi.connecter;

import android.content.Context;
import android.os.Handler;

public final class AppGlobals {

    private static Context appContext;

    private static Handler registeredHandler;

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
}
