/*
 * Builds a fresh snapshot on every getInstance call, reading the orientation from the shared
 * context's configuration.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.res.Configuration;

import com.obletec.bplusc.httpservice.config.ChannelConfig;

/**
 * The screen as the client sees it when asked: its orientation.
 */
public final class ScreenInfo {

    /** True when the screen is taller than wide (or its orientation is not known). */
    public boolean isPortrait = true;

    private ScreenInfo() {
    }

    public static ScreenInfo getInstance() {
        ScreenInfo info = new ScreenInfo();
        Context context = ChannelConfig.getContext();
        if (context != null) {
            // Anything other than landscape counts as portrait, undefined orientation included;
            // without a context isPortrait stays true.
            info.isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }
        return info;
    }
}
