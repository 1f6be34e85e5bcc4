/*
 * Runs on its own thread so the wait does not block the handler's thread; the handler receives
 * only an empty message.
 */
package com.chinamobile.ots.saga.version;

import android.os.Handler;

/**
 * Waits a few seconds, then tells DialogDismissHandler (what = 0) to close the version dialog.
 */
class DismissDialogThread extends Thread {
	private static final long SHOW_TIME = 3000;

	final VersionManager manager;
	private final Handler handler;

	DismissDialogThread(VersionManager versionManager, Handler handler) {
		this.manager = versionManager;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(SHOW_TIME);
		} catch (InterruptedException e) {
		}
		// Sends the message even if the sleep was interrupted, so the dialog then closes early
		// rather than never.
		handler.sendEmptyMessage(0);
	}
}
