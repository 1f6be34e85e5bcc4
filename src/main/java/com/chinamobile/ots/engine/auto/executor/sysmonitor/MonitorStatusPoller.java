/*
 * Polls the loaded monitor about once a second until it reports that it has finished. When
 * recording is on, it writes each KPI line the monitor reports to the database.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import java.lang.reflect.Method;
import java.util.List;

class MonitorStatusPoller implements Runnable {

	final SystemMonitorExecuteThread executeThread;

	MonitorStatusPoller(SystemMonitorExecuteThread thiz) {
		executeThread = thiz;
	}

	@Override
	public void run() {
		boolean monitorFinished = false;
		try {
			Thread.sleep(1000);
			Method monitorFinishedMethod = executeThread.testClass.getMethod("isMonitorFinish");// 判断监控线程是否完成，若完成，则结束循环
			// The finish flag is read before checkStatus, so the pass that sees completion still
			// records one last batch of status lines.
			while (!monitorFinished) {
				monitorFinished = (Boolean) monitorFinishedMethod.invoke(executeThread.testInstance);
				// 获得监控状态数据
                List<String> mList = (List<String>) executeThread.testClass.getMethod("checkStatus").invoke(executeThread.testInstance);
				if (mList != null && executeThread.recordToDb == true) {
                    for (String tmp : mList) {
                        if (tmp.contains("$kpi")) {
                            // Splits on the literal "$kpi", escaped because $ is a regex anchor,
                            // and keeps the text before it. For example, "a,b$kpic" stores "a,b".
                            executeThread.userBehaviorMonitor.insertKpiToDB(tmp.split("\\$kpi")[0], executeThread.startTime);
                        }
                    }
				}
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

};
