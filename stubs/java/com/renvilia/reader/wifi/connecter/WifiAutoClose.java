/*
 * Stand-in for the operator (CMCC) WLAN "close the WLAN when the client quits" setting. There is
 * no operator WLAN here, so it is never on.
 */
package com.renvilia.reader.wifi.connecter;

public final class WifiAutoClose {

    private WifiAutoClose() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
