/*
 * Button listener for declining an upgrade: it only restarts periodic version checks, which
 * showing the upgrade dialog had stopped.
 */
package com.chinamobile.ots.saga.version;

import android.content.DialogInterface;

class SkipUpgradeListener implements DialogInterface.OnClickListener {
	final VersionManager manager;

	SkipUpgradeListener(final VersionManager versionManager) {
		this.manager = versionManager;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		this.manager.startCheck();
	}
}
