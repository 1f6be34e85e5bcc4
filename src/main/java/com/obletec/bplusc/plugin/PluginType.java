/*
 * One value per packaging kind a PluginInfoData record can carry.
 */
package com.obletec.bplusc.plugin;

/**
 * Kinds of plugin: the built-in default, a skin APK, a font zip, another APK, or a zip unpacked
 * into the app's plugin folder.
 */
public enum PluginType {
    DEFAULT,
    SKIN,
    FONT,
    APK_PLUG_IN,
    ZIP_PLUG_IN
}
