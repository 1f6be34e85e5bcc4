/*
 * Describes a FONT plugin with id "0303", whose install check looks for a ".ttf" file in its
 * external-storage folder and whose version comes from manifest.xml there.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description:羿创优圆K Regular字体
 */
public class Plugin0303 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0303";
    }

    @Override
    protected final String getPackageName() {
        // The font name lives in the package-name slot; the package scan ignores it for FONT
        // plugins, and only isInUse reads it.
        return "\u7fbf\u521b\u4f18\u5706K Regular";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.melderio.client/Fonts/yuan0303/";
    }

    @Override
    protected final String getSizeText() {
        return "4.00M";
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_0303_yuanti;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        // Reported as USING only when the saved font name equals this name; otherwise an installed
        // font shows CAN_USE.
        return AppSettings.getFontName().equals(getPackageName());
    }


}
