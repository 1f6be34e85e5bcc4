/*
 * Static configuration shared by the request layer. init must come first: the channel id default,
 * the server address lookup, the cache path and the plugin download store all depend on the stored
 * context. The server address comes from the versiondata table, and cached replies are XML files
 * parsed by XmlDocParser. Plugin download values live in one SharedPreferences file under keys of
 * the form pluginId.key.
 */
package com.obletec.bplusc.httpservice.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.PaperDatabaseHelper;

import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.xml.XmlDocParser;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Client-wide request configuration: the application context, the channel id ("cm" of every URL),
 * the protocol versions, the package that holds the request classes, the screen size, the cached
 * replies, and the download state of plugins.
 */
public final class ChannelConfig {

    /** Protocol version of the content requests. */
    public static String version = "1";

    /** Protocol version of magazine content, sent with every request. */
    public static String magazineVersion = "1";

    private static final String REQUEST_PACKAGE = "com.obletec.bplusc.presenter.nativerequest";

    private static Context context;

    private static String channelId;

    private static int screenWidth;

    private static int screenHeight;

    private ChannelConfig() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            // A null ctx leaves any earlier context in place; the application context is preferred
            // when there is one.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    /** The channel id; until one is set, the app's own (string channel_id). */
    public static String getChannelId() {
        // The resource is looked up on every call while no id is set; setChannelId(null) brings
        // the resource default back, and the result is null when neither exists.
        if (channelId == null && context != null) {
            int id = context.getResources().getIdentifier("channel_id", "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return channelId;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Address of the request server: column address of the versiondata row that the server version
     * setting (AppSettings.getVersionType(), first row when unset) picks.
     */
    public static String getServerUrl() {
        // A negative setting selects row 0; a setting of 2 selects the row with _id 2.
        int row = AppSettings.getVersionType() < 0 ? 0 : AppSettings.getVersionType();
        // A helper is opened and closed on every call; the result is null when no row matches.
        PaperDatabaseHelper helper = new PaperDatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.query("versiondata", new String[] { "address" }, "_id = ?",
                    new String[] { String.valueOf(row) }, null, null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }
    }

    /** Package of the NativeRequest classes that presenters name. */
    public static String getRequestPackageName() {
        return REQUEST_PACKAGE;
    }

    /** Folder of the cached replies: /data/data/<package>/cache. */
    private static String getCacheDir() {
        // Built from the package name when a context exists, otherwise from a fixed package.
        return "/data/data/" + (context != null ? context.getPackageName() : "com.melderio.client") + "/cache/";
    }

    /**
     * The cached reply of a request class (with its suffix, or none when suffix is null), parsed;
     * null when there is none.
     */
    public static ResponseTree getCachedData(Class requestClass, String suffix) {
        // For example, class FooRequest with suffix "12" reads cache/FooRequest_12.xml, and a null
        // or empty suffix reads cache/FooRequest.xml.
        String name = requestClass.getSimpleName() + (suffix == null || suffix.length() == 0 ? "" : "_" + suffix);
        File file = new File(getCacheDir() + name + ".xml");
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new XmlDocParser().parse(in, file.getPath());
        } catch (Exception e) {
            Logger.e("ChannelConfig", "cache " + file + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    // ------------------------------------------------------------------ plugin download state

    private static SharedPreferences pluginState() {
        // Callers must check that context is set before using this store.
        return context.getSharedPreferences("plugin_state", Context.MODE_PRIVATE);
    }

    /** A stored download value of a plugin (totalSize, downloadSize, localPath, url, status). */
    public static String getValue(String pluginId, String key) {
        if (context == null) {
            return null;
        }
        // For example, pluginId "p1" and key "totalSize" are stored as "p1.totalSize".
        return pluginState().getString(pluginId + "." + key, null);
    }

    /** Stores a download value of a plugin (or download key); a null value removes it. */
    public static void setValue(String pluginId, String key, String value) {
        if (context == null || pluginId == null) {
            return;
        }
        SharedPreferences.Editor editor = pluginState().edit();
        if (value == null) {
            editor.remove(pluginId + "." + key);
        } else {
            editor.putString(pluginId + "." + key, value);
        }
        // commit writes synchronously, so readers see the value as soon as this returns.
        editor.commit();
    }

    /** True: the content server resumes downloads from where they stopped (it honours Range). */
    public static boolean getFlag() {
        // Always true in this code.
        return true;
    }

    /** Forgets every stored download value of a plugin (or download key). */
    public static void remove(String pluginId) {
        if (context == null || pluginId == null) {
            return;
        }
        SharedPreferences prefs = pluginState();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // The dot in the prefix keeps "p10.url" from being removed along with plugin "p1".
            if (e.getKey().startsWith(pluginId + ".")) {
                editor.remove(e.getKey());
            }
        }
        editor.commit();
    }

    /** A plugin was installed: its download record is no longer needed. */
    public static void updatePlugin(String pluginId) {
        remove(pluginId);
    }
}
