/*
 * Handler callback that shows the upgrade dialog; params must hold the download URL, version id,
 * release notes and build number as strings, in that order.
 */
package com.chinamobile.ots.saga.version;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

class UpgradeDialogWorker implements OnHandlerWorking {
	final VersionManager manager;

	UpgradeDialogWorker(final VersionManager versionManager) {
		this.manager =  versionManager;
	}

	@Override
	public Object handlerWorking(Object[] params) {
		this.manager.showUpgradeDialog(this.manager.mContext, (String)params[0], (String)params[1], (String)params[2], (String)params[3]);
		return null;
	}
}
