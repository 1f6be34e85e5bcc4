/*
 * Stand-in for the operator (CMCC) WLAN check the client runs at start: it would look for an
 * operator hotspot and offer to sign in to it before going on. There is no operator WLAN here, so
 * the check finds none and tells the handler to go on at once (message 0).
 */
package com.renvilia.reader.wifi.connecter;

import android.content.Context;
import android.os.Handler;

public class WifiChecker {

    private final Handler handler;

    public WifiChecker(Context context, Handler handler) {
        this.handler = handler;
    }

    public void check() {
        handler.sendEmptyMessage(0);
    }
}
