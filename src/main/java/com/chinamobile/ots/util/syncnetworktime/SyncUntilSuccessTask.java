/*
 * Timer task that tries one NTP sync per run and stops its timer after the first success.
 */
package com.chinamobile.ots.util.syncnetworktime;

import java.util.TimerTask;

class SyncUntilSuccessTask extends TimerTask {

	private final String host;
	private final int port;
	final SyncNetworkTime syncNetworkTime;

	SyncUntilSuccessTask(SyncNetworkTime syncNetworkTime, String host, int port) {
		this.syncNetworkTime = syncNetworkTime;
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		boolean success = syncNetworkTime.syncOnce(host, port);
		// On failure the timer is left running, so the next period retries.
		if (success) {
			syncNetworkTime.cancelSyncTimer();
		}
	}
}
