/*
 * Describes a ZIP-type speech voice plugin with id "0402", counted as installed when its TTS
 * folder on external storage has any entry, and versioned from its manifest.xml.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

/**
 * Description: 女声语音合成
 */
public class Plugin0402 extends AbsPluginBuilder {

    @Override
    protected final String getPluginId() {
        return "0402";
    }

    @Override
    protected final String getPackageName() {
        // An empty name is fine, because the ZIP install test ignores the package name.
        return "";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.melderio.client/TTS/female/";
    }

    @Override
    protected final String getSizeText() {
        return "4.22M";
    }

    @Override
    protected final int getNameResId() {
        return R.string.plug_in_name_0402_female;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        // In use when the stored TTS voice setting is 1, the counterpart of Plugin0401's check for
        // 0.
        return AppSettings.getTtsVoice() == 1;
    }

}
