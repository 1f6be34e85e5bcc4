/*
 * Plain mutable record with public fields and no logic. Nothing keeps installed, inUse and status
 * consistent, so whoever fills it sets each one.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.PluginType;

/**
 * Snapshot of one plugin: what it is (from its builder or the server's plugin list), whether it is
 * installed, and how far its download got.
 */
public class PluginInfoData {

    /** Plugin id, e.g. "0301". */
    public String pluginId;

    /** Package of an APK plugin; the font name of a font; the skin name of a skin. */
    public String packageName;

    /** Size shown to the user, e.g. "6.69M". */
    public String sizeText;

    /** Folder the plugin is installed into (zip and font plugins). */
    public String installPath;

    public int defaultIconResId;

    public int iconResId;

    /** String resource of the plugin's name. */
    public int name;

    /**
     * Null until set; no default kind is assigned.
     */
    public PluginType pluginType;

    /**
     * False by default, which is also what PluginCacheHelper reports for an unknown id.
     */
    public boolean installed;

    public String version;

    public int versionCode;

    /** Bytes of the download, as stored text. */
    public String totalSize;

    /** Bytes downloaded so far, as stored text. */
    public String downloadedSize;

    /** The downloaded file, waiting to be installed. */
    public String localPath;

    public String downloadUrl;

    /**
     * A record nobody has filled reads as downloadable.
     */
    public PluginStatus status = PluginStatus.CAN_DOWNLOAD;

    /** The plugin can be (or is) used: it is installed. */
    public boolean inUse;
}
