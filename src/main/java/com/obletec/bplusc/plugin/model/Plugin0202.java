/*
 * Describes a ZIP plugin with id "0202", installed when its folder in the app's private data
 * directory is non-empty, with its version read from manifest.xml in that folder.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * @ 视频播放插件
 */
public class Plugin0202 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0202";
    }

    @Override
    protected final String getPackageName() {
        // The ZIP install test never consults the package name, so null is harmless here.
        return null;
    }

    @Override
    protected final String getPluginPath() {
        return "/data/data/com.melderio.client/Plugins/video/";
    }

    @Override
    protected final String getSizeText() {
        return "0.84M";
    }

    @Override
    protected final int getIconResId() {
        return R.drawable.icon;
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_video;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        // Always in use, so once installed this plugin is reported as USING and never as CAN_USE.
        return true;
    }

}
