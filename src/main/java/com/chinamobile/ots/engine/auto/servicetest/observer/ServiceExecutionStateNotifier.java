/*
 * Sends service-test finish and progress events through the shared OTSObserveDispatcher from one
 * eagerly built instance, so any listener registered for these event names receives them.
 */
package com.chinamobile.ots.engine.auto.servicetest.observer;

import com.chinamobile.ots.util.observer.OTSObserveDispatcher;

/**
 * 业务测试（代理服务）执行状态的通知，经OTSObserveDispatcher分发给注册了对应事件的监听器
 */
public class ServiceExecutionStateNotifier {

	/** 测试结束事件，参数为全部报告路径（String[]） */
	public static final String EVENT_FINISH = "servicetestfinish";

	/** 详细进度事件，参数为进度说明 */
	public static final String EVENT_DETAIL_PROGRESS = "servicetestdetailprogress";

	private static final ServiceExecutionStateNotifier instance = new ServiceExecutionStateNotifier();

	private ServiceExecutionStateNotifier() {
	}

	public static ServiceExecutionStateNotifier getInstance() {
		return instance;
	}

	public void notifyOnFinish(String[] reportPaths) {
		// The cast passes the report array as one argument instead of letting it spread into
		// separate values.
		OTSObserveDispatcher.getInstance().notify(EVENT_FINISH, (Object) reportPaths);
	}

	public void notifyOnDetailProgress(String message) {
		OTSObserveDispatcher.getInstance().notify(EVENT_DETAIL_PROGRESS, message);
	}
}
