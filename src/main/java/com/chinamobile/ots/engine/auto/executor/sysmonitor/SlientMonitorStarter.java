/*
 * Stops the monitor, waits 800 ms, then uploads the report. If the wait is interrupted, the
 * exception is printed and the upload still runs.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * 停止监控后上传报告的线程
 */
class SlientMonitorStarter extends Thread {

	final SlientMonitor monitor;

	SlientMonitorStarter(SlientMonitor thiz) {
		monitor = thiz;
	}

	@Override
	public void run() {
		monitor.stopMonitorAndFlag();
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		monitor.uploadReport();
	}

}
