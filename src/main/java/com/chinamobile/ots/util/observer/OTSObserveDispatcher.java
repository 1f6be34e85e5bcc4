/*
 * Routes events to observers by name. A single dispatcher holds a map from each event string to a
 * list of OTSBaseObserver, and notify or notifyAll calls onReceive on each listed observer with
 * the event name and the given arguments. Registration appends to the list, so an observer added
 * twice is called twice.
 */
package com.chinamobile.ots.util.observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名: OTSObserveDispatcher <br>
 * 功能: 一对多观察者单例模式分发器<br>
 */
public class OTSObserveDispatcher {

	// 容器——存放监听器
	private Map listenersMap = null;
	// 用于遍历容器
	private Iterator entryIterator = null;
	// 单例模式
	private OTSObserveDispatcher() {
		listenersMap = new HashMap();
	}

	/*
	 * 保证在类 InstanceHolder 第一次被加载到jvm时创建对象并初始化, 保证了线程安全
	 */
	private static class InstanceHolder {
		/**
		 * Built on the first call to getInstance, because the holder class is loaded only then.
		 */
		private static OTSObserveDispatcher INSTANCE = new OTSObserveDispatcher();
	}
	public static OTSObserveDispatcher getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 为某一事件添加监听器
	 */
	public void registerListener(String event, OTSBaseObserver listener) {

		List listeners = (List) listenersMap.get(event);
		// 这个类型的监听器还未被注册，则新建一个监听器列表
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(listener);
		listenersMap.put(event, listeners);
	}

	/**
	 * 撤销所有注册在某类型事件上的监听器
	 */
	public void unregisterListener(String event) {
		if (listenersMap != null) {
			listenersMap.remove(event);
		}
	}

	/**
	 * 撤销注册在某类型事件上的指定监听器
	 */
	public void unregisterListener(String event, OTSBaseObserver listener) {

		if (listenersMap != null && listenersMap.get(event) != null) {
			// List.remove(Object) drops only the first occurrence, so an observer registered twice
			// stays registered once.
			if (((List) listenersMap.get(event)).contains(listener)) {
				((List) listenersMap.get(event)).remove(listener);
			}
		}
	}

	/**
	 * 传递事件
	 */
	public void notify(String event, Object... args) {
		// An event with no registered list yields null, which dispatch treats as nothing to do.
		dispatch(event, (List) listenersMap.get(event), args);
	}

	public void notifyAll(Object... args) {
		entryIterator = listenersMap.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) entryIterator.next();
			// Each observer receives the key of its own list as the event name; every event gets
			// the same args.
			dispatch((String) entry.getKey(),
					(List) entry.getValue(), args);
		}
	}

	/**
	 * 用于对事件进行处理。 注意：这里要复制一个临时listeners,因为触发的事件中有可能删除监听器
	 * 
	 * @param event
	 */
	private void dispatch(String event, List listeners, Object... args) {
		if (listeners != null) {
			// Iterating over a copy lets an observer unregister itself or others during onReceive
			// without disturbing this loop; such changes take effect from the next dispatch.
			List tempListeners = new ArrayList(listeners);
			for (Iterator iterator = tempListeners.iterator(); iterator.hasNext();) {
				((OTSBaseObserver) iterator.next()).onReceive(event, args);
			}
		}
	}
}
