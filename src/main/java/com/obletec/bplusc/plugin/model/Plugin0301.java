/*
 * Describes a FONT plugin with id "0301", installed when its folder on external storage holds at
 * least one ".ttf" file, with its version read from manifest.xml in that folder.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description:汉仪书宋二K Regular字体
 */
public class Plugin0301 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0301";
    }

    @Override
    protected final String getPackageName() {
        // The package-name slot holds the font name. FONT plugins never use it for the package
        // scan; isInUse only compares it with the font saved in AppSettings.
        return "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.melderio.client/Fonts/song0301/";
    }

    @Override
    protected final String getSizeText() {
        return "6.69M";
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_0301_song;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        // Uses the same text as getPackageName, so both must stay in step with the saved font
        // name.
        return AppSettings.getFontName().equals(getPackageName());
    }

}
