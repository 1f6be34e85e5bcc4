package com.obletec.bplusc.httpservice.network;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The operator of the SIM, which decides how an account registers: 0 none or another operator,
 * 1 China Mobile, 2 China Unicom, 3 China Telecom.
 */
public final class NetworkHelper {

    private static int networkType;

    private NetworkHelper() {
    }

    /** Reads the SIM operator of this device. */
    public static void init(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            networkType = 0;
        } else if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            networkType = 1;
        } else if (operator.equals("46001")) {
            networkType = 2;
        } else if (operator.equals("46003")) {
            networkType = 3;
        } else {
            networkType = 0;
        }
    }

    /** The operator read by init: 0 none/other, 1 Mobile, 2 Unicom, 3 Telecom. */
    public static int getNetworkType() {
        return networkType;
    }
}
