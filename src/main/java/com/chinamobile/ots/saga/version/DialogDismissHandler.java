/*
 * Handler that dismisses its given dialog when it receives a message whose what is 0; it passes
 * other messages to the base handler and otherwise ignores them.
 */
package com.chinamobile.ots.saga.version;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class DialogDismissHandler extends Handler {
	final VersionManager manager;

	DialogDismissHandler(final VersionManager versionManager,
			final AlertDialog alertDialog) {
		this.manager = versionManager;
		this.dialog = alertDialog;
	}

	private final AlertDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			this.dialog.dismiss();
		}
	}
}
