/*
 * Handler callback that holds version info fetched by a periodic check. When run, it passes that
 * info to handleVersionInfo without the already-latest dialog and returns true.
 */
package com.chinamobile.ots.saga.version;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

class VersionCheckWorker implements OnHandlerWorking {
	final VersionManager.PeriodicCheckTask periodicTask;

	VersionCheckWorker(final VersionManager.PeriodicCheckTask checkTask,
			final VersionManager.ServiceVersionInfo versionInfo) {
		this.periodicTask = checkTask;
		this.versionInfo = versionInfo;
	}

	private final VersionManager.ServiceVersionInfo versionInfo;

	@Override
	public Object handlerWorking(Object[] params) {
		periodicTask.versionManager.handleVersionInfo(this.versionInfo, false);
		return true;
	}

}
