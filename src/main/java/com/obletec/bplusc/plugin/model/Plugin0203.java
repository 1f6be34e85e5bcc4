/*
 * Describes a ZIP plugin with id "0203", counted as installed when its private-data folder holds
 * any entry, with its version taken from the manifest.xml inside it.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description:Pdf阅读插件
 */
public class Plugin0203 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0203";
    }

    @Override
    protected final String getPackageName() {
        // The package name plays no part in the ZIP install check, so returning null is
        // acceptable.
        return null;
    }

    @Override
    protected final String getPluginPath() {
        return "/data/data/com.melderio.client/Plugins/pdf/";
    }

    @Override
    protected final String getSizeText() {
        return "2.84M";
    }

    @Override
    protected final int getIconResId() {
        return R.drawable.icon;
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_pdf;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        // Returns true unconditionally, so the installed state always maps to USING.
        return true;
    }

}
