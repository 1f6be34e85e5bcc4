/*
 * Both checks look up a voice plugin through PluginCacheHelper with the context from ChannelConfig
 * and build a fresh record on every call.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.httpservice.config.ChannelConfig;

/**
 * Tells whether the TTS voice plugins (male 0401, female 0402) are unpacked.
 */
public final class TtsResourceChecker {

    private TtsResourceChecker() {
    }

    public static boolean isMaleVoiceInstalled() {
        return PluginCacheHelper.getPluginInfo(ChannelConfig.getContext(), "0401").installed;
    }

    public static boolean isFemaleVoiceInstalled() {
        return PluginCacheHelper.getPluginInfo(ChannelConfig.getContext(), "0402").installed;
    }
}
