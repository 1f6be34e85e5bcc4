/*
 * Stores per-screen values in one private preferences file, keyed by the fully qualified class
 * name of the context passed in, and reads or writes the global screen brightness through
 * Settings.System. Because the key comes from context.getClass(), the caller must pass the screen
 * itself: an application context would make all screens share one key.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.obletec.bplusc.util.Logger;

/**
 * Per-screen preferences (an int and a read state kept for each screen class) and the system
 * screen brightness.
 */
public final class PreferenceHelper {

    private static final String PREFS = "screen_prefs";

    private PreferenceHelper() {
    }

    /**
     * Every per-screen value lives in the one "screen_prefs" file, which is private to this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps an int for the calling screen. */
    public static void savePrefInt(Context context, int value) {
        // Key example: a screen class a.b.Reader stores its value under "a.b.Reader.int"; commit
        // writes synchronously before returning.
        prefs(context).edit().putInt(context.getClass().getName() + ".int", value).commit();
    }

    /** The int kept for the calling screen; 0 when none. */
    public static int loadScreenPrefs(Context context) {
        return prefs(context).getInt(context.getClass().getName() + ".int", 0);
    }

    /** Keeps the read state of the calling reader screen. */
    public static void saveReadState(Context context, int state) {
        prefs(context).edit().putInt(context.getClass().getName() + ".read_state", state).commit();
    }

    /** The system screen brightness (0..255); 128 when it cannot be read. */
    public static int getSystemBrightness(Context context) {
        try {
            // Settings.System.getInt without a default throws when the entry is absent, and the
            // catch then yields 128.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 128;
        }
    }

    /** Writes the system screen brightness (0..255); needs the WRITE_SETTINGS grant. */
    public static void setSystemBrightness(Context context, int brightness) {
        // Zero and negative values are ignored, and values above 255 are clamped, e.g. 300 writes
        // 255.
        if (brightness <= 0) {
            return;
        }
        // Without the WRITE_SETTINGS grant the write throws; the exception is logged and
        // swallowed, so the current brightness stays.
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    Math.min(255, brightness));
        } catch (Exception e) {
            Logger.warn("PreferenceHelper", "brightness not written: " + e);
        }
    }
}
