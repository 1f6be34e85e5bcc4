package com.chinamobile.ots.util.observer;

/**
 * 
 * 类名: OTSBaseObserver <br>
 * 功能: OTSObserveDispatcher分发的事件的监听器<br>
 */
public interface OTSBaseObserver {

	/**
	 * 收到事件
	 * @param observerName 事件名
	 * @param params 事件参数
	 */
	public void onReceive(String observerName, Object... params);
}
