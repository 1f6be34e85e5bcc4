/*
 * Reports one-tap sign-in as available only when a telephony service exists and the SIM state is
 * READY.
 */
package com.cmcc.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本机号码一键登录是否可用：需要一张可用的SIM卡
 */
public class AutoLoginChecker {
    private final Context context;

    public AutoLoginChecker(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent, locked or not-yet-loaded SIM gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
