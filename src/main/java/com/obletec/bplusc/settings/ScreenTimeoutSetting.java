/*
 * Writes the screen-off timeout into Settings.System, ignores values that are not positive, and
 * logs instead of throwing when the write is refused.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.provider.Settings;

import com.obletec.bplusc.util.Logger;

/**
 * Writes the system screen-off timeout (milliseconds). Writing needs the WRITE_SETTINGS grant; when
 * it is missing the setting stays as it was.
 */
public final class ScreenTimeoutSetting {

    private ScreenTimeoutSetting() {
    }

    public static void apply(Context context, int timeout) {
        // Example: apply(ctx, 30000) sets thirty seconds, while apply(ctx, 0) or a negative value
        // leaves the system value untouched.
        if (timeout <= 0) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            Logger.warn("ScreenTimeoutSetting", "screen timeout not written: " + e);
        }
    }
}
