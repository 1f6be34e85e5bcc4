/*
 * Describes a ZIP-type speech voice plugin with id "0401", installed when its TTS folder on
 * external storage is non-empty, with its version from that folder's manifest.xml.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description: 男声语音合成
 */
public class Plugin0401 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0401";
    }

    @Override
    protected final String getPackageName() {
        // The empty package name is never consulted for ZIP plugins.
        return "";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.melderio.client/TTS/male/";
    }

    @Override
    protected final String getSizeText() {
        return "3.36M";
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_0401_male;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        // In use when the stored TTS voice setting is 0. Plugin0402 checks for 1, so at most one
        // of the two reports USING.
        return AppSettings.getTtsVoice() == 0;
    }

}
