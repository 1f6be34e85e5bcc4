/*
 * Wraps the WebView cookie store for newspaper reading. Construction creates and starts the cookie
 * sync, reset drops session cookies between newspapers, and release stops the sync.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * 报纸阅读的会话：页面的cookie在阅读期间同步，换一份报纸时清掉会话cookie
 */
public class PaperSession {

	public PaperSession(Context context) {
		// createInstance has to run before getInstance, because getInstance has no instance to
		// return until then.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
	}

	/** A new newspaper: the session cookies of the last one go. */
	public final void reset() {
		CookieManager.getInstance().removeSessionCookie();
	}

	public final void release() {
		CookieSyncManager.getInstance().stopSync();
	}
}
