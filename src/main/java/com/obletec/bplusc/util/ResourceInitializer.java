/*
 * Static setup shared by all screens. init hands the application context to ChannelConfig,
 * AppSettings and ThemeResources and raises the initialized flag. loadResources runs init and then
 * loads the chosen skin when none is loaded yet. release clears the flag and the tracked screen.
 * setActivity records a current screen for usage events, which reportTrackEvent only writes to the
 * log.
 */
package com.obletec.bplusc.util;

import android.app.Activity;
import android.content.Context;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.reader.ui.ThemeResources;

/**
 * Sets up the app-wide resources every screen needs (the shared context and the skin) and takes
 * usage events. Usage events go to the log only: the analytics service of the product is not part
 * of this build.
 */
public final class ResourceInitializer {

    private static ResourceInitializer instance;

    /** True once init(Context) has run and until release(). */
    public static boolean initialized;

    private static Activity currentActivity;

    private ResourceInitializer() {
    }

    /**
     * The instance is created lazily, without a lock.
     */
    public static ResourceInitializer getInstance() {
        if (instance == null) {
            instance = new ResourceInitializer();
        }
        return instance;
    }

    /** Keeps the application context for the shared helpers and sets up the skin resources. */
    public static void init(Context context) {
        // The application context outlives any screen, so keeping it here holds no activity; the
        // given context is used only when there is no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ChannelConfig.init(app);
        AppSettings.init(app);
        ThemeResources.init(app);
        initialized = true;
    }

    /** Loads the skin the user chose, once per process. */
    public static void loadResources(Context context) {
        if (!ThemeResources.isSkinLoaded()) {
            // init must run first, because the skin name is read from AppSettings, which init sets
            // up.
            init(context);
            ThemeResources.loadSkin(AppSettings.getSkinName());
        }
    }

    /** The screen that usage events are reported for. */
    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Records a usage event for the given screen. */
    public static void reportTrackEvent(Context context) {
        // A passed context wins; with null the call falls back to the last screen given to
        // setActivity, and "-" is logged when both are null.
        Object screen = context != null ? context : currentActivity;
        Logger.info("ResourceInitializer", "track event: "
                + (screen == null ? "-" : screen.getClass().getSimpleName()));
    }

    public static void release() {
        // Only the flag and the screen reference are cleared; the helpers keep the context they
        // were given.
        initialized = false;
        currentActivity = null;
    }
}
