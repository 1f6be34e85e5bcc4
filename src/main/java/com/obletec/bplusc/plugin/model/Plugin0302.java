/*
 * Describes a FONT plugin with id "0302", treated as installed once a ".ttf" file exists in its
 * external-storage folder, and versioned from that folder's manifest.xml.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description:汉仪楷体K Regular字体
 */
public class Plugin0302 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0302";
    }

    @Override
    protected final String getPackageName() {
        // Holds the font name rather than a package. It is used only by isInUse, which compares it
        // with AppSettings.getFontName().
        return "\u6c49\u4eea\u6977\u4f53K Regular";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.melderio.client/Fonts/kai0302/";
    }

    @Override
    protected final String getSizeText() {
        return "9.32M";
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_0302_kaiti;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        // Selected when the stored font name matches getPackageName exactly, character for
        // character.
        return AppSettings.getFontName().equals(getPackageName());
    }


}
