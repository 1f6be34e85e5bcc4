/*
 * Constants for page events: the record type string, the map key names in Keys and the lifecycle
 * value strings in Values. VALUE_EVENT_TYPE has the same text as EventLogType.TYPE_PAGE, and every
 * EventType string has a matching entry in Values, so a stored value can be compared against
 * either set.
 */
package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.eventlogger.event_attribute.keys.EventKeys;
import com.chinamobile.ots.eventlogger.event_attribute.values.EventValues;

/**
 * 页面事件. 每个子类型可以是页面生命周期、服务生命周期、也可以是子类型为其他自定义绝对的自定义事件.
 */
public class PageEvent implements EventKeys, EventValues {
	/**
	 * 事件记录类型： 页面事件.
	 */
	public static final String VALUE_EVENT_TYPE = "TYPE_PAGE";

	/**
	 * The first three key strings equal those in EventLogItem.PageItem, so entries written with
	 * either class read back with the other.
	 */
	public static class Keys {
		/**
		 * 页面事件类型： 页面创建、页面开始、页面结束 等事件.
		 */
		public static final String KEY_PAGE_EVENT_TYPE = "PAGE_EVENT_TYPE";
		/**
		 * 上一个页面
		 */
		public static final String KEY_PRE_PAGE_NAME = "PRE_PAGE_NAME";
		/**
		 * 父页面（fragment所依托的activity的类名）
		 */
		public static final String KEY_PARENT_PAGE_NAME = "PARENT_PAGE_NAME";
		/**
		 * 应用开始时间
		 */
		public static final String KEY_APP_START_TIME = "APP_START_TIME";
		/**
		 * 应用结束时间
		 */
		public static final String KEY_APP_END_TIME = "APP_END_TIME";

	}

	/**
	 * VALUE_APP_START_TIME and VALUE_APP_END_TIME have the same text as KEY_APP_START_TIME and
	 * KEY_APP_END_TIME, so one string can appear both as a key and as a value in the same record.
	 */
	public static class Values {
		/**
		 * 应用开始时间
		 */
		public static String VALUE_APP_START_TIME = "APP_START_TIME";
		/**
		 * 应用结束时间
		 */
		public static String VALUE_APP_END_TIME = "APP_END_TIME";
		/**
		 * 页面创建
		 */
		public static String VALUE_PAGE_CREATE = "PAGE_CREATE";
		/**
		 * 页面开始
		 */
		public static String VALUE_PAGE_START = "PAGE_START";
		/**
		 * 页面恢复
		 */
		public static String VALUE_PAGE_RESUME = "PAGE_RESUME";
		/**
		 * 页面停止
		 */
		public static String VALUE_PAGE_STOP = "PAGE_STOP";
		/**
		 * 页面暂停
		 */
		public static String VALUE_PAGE_PAUSE = "PAGE_PAUSE";
		/**
		 * 页面销毁
		 */
		public static String VALUE_PAGE_DESTROY = "PAGE_DESTROY";
		/**
		 * 页面重启动
		 */
		public static String VALUE_PAGE_RESTART = "PAGE_RESTART";
		/**
		 * 页面依附（只针对fragment）
		 */
		public static String VALUE_PAGE_ATTACH = "PAGE_ATTACH";
		/**
		 * 页面取消依附（只针对fragment）
		 */
		public static String VALUE_PAGE_DETACH = "PAGE_DETACH";
		/**
		 * 创建界面（只针对fragment）
		 */
		public static String VALUE_PAGE_CREATE_VIEW = "PAGE_CREATE_VIEW";
		/**
		 * 页面所依托的activity创建（只针对fragment）
		 */
		public static String VALUE_PAGE_ACTIVITY_CREATED = "PAGE_ACTIVITY_CREATED";
		/**
		 * 页面重新接收新意图
		 */
		public static String VALUE_PAGE_NEW_INTENT = "PAGE_NEW_INTENT";
		/**
		 * 应用开始
		 */
		public static String VALUE_APP_START = "APP_START";
		/**
		 * 应用结束
		 */
		public static String VALUE_APP_END = "APP_END";

    }

}
