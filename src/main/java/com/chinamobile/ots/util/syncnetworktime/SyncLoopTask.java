/*
 * Timer task that runs one NTP sync against a fixed host and port each time it fires.
 */
package com.chinamobile.ots.util.syncnetworktime;

import java.util.TimerTask;

class SyncLoopTask extends TimerTask {

	private final String host;
	private final int port;
	final SyncNetworkTime syncNetworkTime;

	SyncLoopTask(SyncNetworkTime syncNetworkTime, String host, int port) {
		this.syncNetworkTime = syncNetworkTime;
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		// The result is ignored, so a successful sync does not end the loop.
		syncNetworkTime.syncOnce(host, port);
	}
}
