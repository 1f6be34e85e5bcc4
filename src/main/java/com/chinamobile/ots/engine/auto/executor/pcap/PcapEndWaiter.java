/*
 * Blocks off the caller's thread until the capture reports finished, then sends an empty what=200
 * message to the owner's handler.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

class PcapEndWaiter extends Thread {

	final PcapExecuteObject executeObject;
	PcapEndWaiter(PcapExecuteObject executeObject) {
		this.executeObject = executeObject;
	}
	@Override
	public void run() {
			executeObject.executeThread.waitForPcapEnd();
			 executeObject.handler.sendEmptyMessage(200);

	}
}
