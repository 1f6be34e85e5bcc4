/*
 * Works out where the monitor APK is read from and which directory it is loaded into, stores both
 * paths on the shared SystemMonitorExecuteThread, then has that thread load the monitor class from
 * them.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.io.File;

class MonitorApkCopyWorker implements OnHandlerWorking {

	final SystemMonitorExecuteThread executeThread;

	MonitorApkCopyWorker(SystemMonitorExecuteThread thiz) {
		executeThread = thiz;
	}

	@Override
	public Object handlerWorking(Object[] data) {
		String apkFileDir = executeThread.context.getFilesDir()
				.getAbsolutePath();
		// When GlobalConf.isUseInnerCapacity is false, the APK is taken from the OTS capacity
		// directory instead of internal storage. apkDirPath below stays in the internal files
		// directory either way.
		if (!GlobalConf.isUseInnerCapacity) {
			apkFileDir = OTSDirManager
					.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
		}
		executeThread.apkPath = apkFileDir + File.separator
				+ "OTS_Monitor.apk";
		executeThread.apkDirPath = executeThread.context.getFilesDir()
				.getAbsolutePath() + File.separator;
		executeThread.loadMonitorClass(executeThread.context, executeThread.apkPath,
				executeThread.apkDirPath);
		return true;
	}

};
