/*
 * Keeps the chosen skin in static fields shared by the whole process. init stores the application
 * context, loadSkin chooses which Resources to read, and getColor and getDrawable resolve an app
 * resource id against that choice. The lookup order is the skin package, matched by resource name
 * and type, then the night-configured app resources, then the app's own resources. init must run
 * before loadSkin: otherwise loadSkin returns false, getColor returns 0 and getDrawable returns a
 * transparent drawable.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.util.Logger;

/**
 * Colours and pictures of the current skin. The default skin is the app's own resources. A skin
 * is an installed package (the night skin is com.renvilia.reader.skin.night) whose resources carry
 * the same names as the app's; when the night skin package is not installed, the app's own night
 * palette (its -night resources) stands in for it.
 */
public final class ThemeResources {

    public static final String NIGHT_SKIN = "com.renvilia.reader.skin.night";

    private static final String TAG = "ThemeResources";

    private static ThemeResources instance;

    private static Context appContext;

    /** Resources of an installed skin package; null for the default skin and the own night palette. */
    private static Resources skinResources;

    private static String skinPackage;

    /** The app's resources seen in night mode; used while the night skin has no package. */
    private static Resources nightResources;

    private static boolean nightMode;

    private static boolean skinLoaded;

    private ThemeResources() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept when one exists, so the static field outlives any single
        // screen; the passed context is used only when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            // The instance holds no state of its own, because all state is static; it only marks
            // that init has run.
            instance = new ThemeResources();
        }
    }

    /** The instance once init has run, else null. */
    public static ThemeResources getInstance() {
        return instance;
    }

    /**
     * Switches to a skin: "", null and "default" give the default skin; another name is a skin
     * package. Returns false when that package is neither installed nor the night skin.
     */
    public static synchronized boolean loadSkin(String pkg) {
        if (appContext == null) {
            return false;
        }
        if (pkg == null || pkg.length() == 0 || "default".equals(pkg)) {
            // Clearing both resource sources makes every later lookup fall through to the app's
            // own resources.
            skinResources = null;
            skinPackage = null;
            nightResources = null;
            nightMode = false;
            skinLoaded = true;
            return true;
        }
        try {
            // Flags of 0 give a context used here only to read the package's resources; a package
            // that is not installed throws NameNotFoundException.
            Context skin = appContext.createPackageContext(pkg, 0);
            skinResources = skin.getResources();
            skinPackage = pkg;
            nightResources = null;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package other than the night skin leaves the current skin unchanged and
            // reports failure.
            if (!NIGHT_SKIN.equals(pkg)) {
                Logger.warn(TAG, "skin not installed: " + pkg);
                return false;
            }
            Configuration night = new Configuration(appContext.getResources().getConfiguration());
            // Keeps every other uiMode bit and replaces only the night bits with NIGHT_YES, so the
            // app's night-qualified resources are picked.
            night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
            nightResources = appContext.createConfigurationContext(night).getResources();
            skinResources = null;
            skinPackage = null;
        }
        // Night mode depends on the package name alone, so both an installed night package and the
        // app's own night palette turn it on.
        nightMode = NIGHT_SKIN.equals(pkg);
        skinLoaded = true;
        return true;
    }

    /** True once a skin was loaded in this process. */
    public static boolean isSkinLoaded() {
        return skinLoaded;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /** 1 while the night skin is in use, else 0. */
    public static int getSkinMode() {
        return nightMode ? 1 : 0;
    }

    /** The colour of an app colour resource in the current skin; 0 before init. */
    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        if (appContext == null) {
            return 0;
        }
        Resources own = appContext.getResources();
        // A skin id of 0 means there is no skin package or no resource of that name in it, so the
        // night or own resources answer instead.
        int skinId = skinId(id);
        if (skinId != 0) {
            return skinResources.getColor(skinId);
        }
        if (nightResources != null) {
            return nightResources.getColor(id);
        }
        return own.getColor(id);
    }

    /** The picture of an app drawable (or colour) resource in the current skin; null for id 0 (none). */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        if (appContext == null) {
            // Because this check comes first, even id 0 gets a transparent ColorDrawable rather
            // than null before init.
            return new ColorDrawable(0);
        }
        if (id == 0) {
            return null;
        }
        Resources own = appContext.getResources();
        int skinId = skinId(id);
        if (skinId != 0) {
            return skinResources.getDrawable(skinId);
        }
        if (nightResources != null) {
            return nightResources.getDrawable(id);
        }
        return own.getDrawable(id);
    }

    /** The id of the resource of the same name in the skin package; 0 when it has none. */
    private static int skinId(int id) {
        if (skinResources == null) {
            return 0;
        }
        try {
            Resources own = appContext.getResources();
            // Maps an app id to a skin id by looking up the same entry name and type in the skin
            // package, so color/x in the app finds color/x in the skin; getIdentifier returns 0
            // when the skin lacks that entry.
            return skinResources.getIdentifier(own.getResourceEntryName(id), own.getResourceTypeName(id),
                    skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }
}
