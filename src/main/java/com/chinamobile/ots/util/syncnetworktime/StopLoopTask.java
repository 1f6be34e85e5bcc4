/*
 * Timer task that stops its owner's sync loop when it fires.
 */
package com.chinamobile.ots.util.syncnetworktime;

import java.util.TimerTask;

class StopLoopTask extends TimerTask {

	final SyncNetworkTime syncNetworkTime;

	StopLoopTask(SyncNetworkTime syncNetworkTime) {
		this.syncNetworkTime = syncNetworkTime;
	}

	@Override
	public void run() {
		// This cancels stopTimer too, which is the timer running this task.
		syncNetworkTime.cancelLoopTimers();
	}
}
