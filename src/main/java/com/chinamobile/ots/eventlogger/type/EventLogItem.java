package com.chinamobile.ots.eventlogger.type;

/**
 * 打点记录项
 * 
 * 
 */
public class EventLogItem {
	/**
	 * 事件类型
	 */
	public static final String EVENT_LOG_TYPE = "EVENT_LOG_TYPE";
	/**
	 * 事件名称
	 */
	public static final String EVENT_NAME = "EVENT_NAME";
	/**
	 * 事件备注
	 */
	public static final String EVENT_TAG = "EVENT_TAG";

	/**
	 * 页面事件子项.
	 * 
	 * 
	 */
	public class PageItem {
		/**
		 * 页面事件类型： 页面创建、页面开始、页面结束 等事件.
		 */
		public static final String PAGE_EVENT_TYPE = "PAGE_EVENT_TYPE";
		/**
		 * 上一个页面
		 */
		public static final String PRE_PAGE_NAME = "PRE_PAGE_NAME";
		/**
		 * 父页面（fragment所依托的activity的类名）
		 */
		public static final String PARENT_PAGE_NAME = "PARENT_PAGE_NAME";

	}

	/**
	 * 用户自定义事件子项.
	 * 
	 * 
	 */
	public class CustomItem {
		/**
		 * 用户自定义事件类型.
		 */
		public static final String CUSTOM_EVENT_TYPE = "CUSTOM_EVENT_TYPE";

	}

}
