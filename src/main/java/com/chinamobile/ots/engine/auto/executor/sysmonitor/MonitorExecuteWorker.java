/*
 * Prepares the monitor on the shared thread object, then runs the loaded instance's executemonitor
 * method through reflection.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.lang.reflect.Method;

class MonitorExecuteWorker implements OnHandlerWorking {

	final SystemMonitorExecuteThread executeThread;

	MonitorExecuteWorker(SystemMonitorExecuteThread thiz) {
		executeThread = thiz;
	}

	@Override
	public Object handlerWorking(Object[] data) {
		try {
			executeThread.setupMonitor();
			// getDeclaredMethod finds only methods declared on testClass itself, and setAccessible
			// lets a non-public one be invoked. Any failure is printed, and true is still
			// returned.
			Method executeMonitor = executeThread.testClass.getDeclaredMethod("executemonitor");// 得到执行用例对象
			executeMonitor.setAccessible(true);
			executeMonitor.invoke(executeThread.testInstance);// 执行用例
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

};
