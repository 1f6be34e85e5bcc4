/*
 * Creating one sets up the cookie sync manager for the context and starts syncing cookies.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * The web session of a screen's pages: their cookies are kept in step while the screen runs.
 */
public class SessionManager {

    public SessionManager(Context context) {
        // createInstance must come before getInstance, which throws otherwise.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
    }
}
