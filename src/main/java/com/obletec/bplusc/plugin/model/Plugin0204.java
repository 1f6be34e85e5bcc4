/*
 * Describes an APK plugin with id "0204"; its installed flag, versionName and versionCode all come
 * from matching its package name against the installed packages.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description:Office阅读插件
 */
public class Plugin0204 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0204";
    }

    @Override
    protected final String getPackageName() {
        return "com.renvilia.reader.office";
    }

    @Override
    protected final String getPluginPath() {
        // With no local path, no manifest is read, and version data comes only from the package
        // manager.
        return null;
    }

    @Override
    protected final String getSizeText() {
        return "5.96M";
    }

    @Override
    protected final int getIconResId() {
        return R.drawable.icon;
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_office;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.APK_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        // Always in use, so once installed this plugin shows USING rather than CAN_USE.
        return true;
    }

}
