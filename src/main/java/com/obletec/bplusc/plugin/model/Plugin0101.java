/*
 * Describes a SKIN plugin with id "0101", whose installation and version come from the package
 * manager by matching its package name rather than from a local folder.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description:夜间模式皮肤
 */
public class Plugin0101 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0101";
    }

    @Override
    protected final String getPackageName() {
        return "com.renvilia.reader.skin.night";
    }

    @Override
    protected final String getPluginPath() {
        // A null path keeps the folder checks and manifest reading out of the way, so this plugin
        // relies on the package scan only.
        return null;
    }

    @Override
    protected final String getSizeText() {
        return "0.84M";
    }

    @Override
    protected final int getNameResId() {
        return R.string.skin_manage_name_night;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.SKIN;
    }

    @Override
    protected final boolean isInUse() {
        // In use when the skin name saved in AppSettings equals this plugin's package name.
        return AppSettings.getSkinName().equals(getPackageName());
    }

}
