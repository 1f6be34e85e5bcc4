package com.chinamobile.ots.eventlogger.type;

/**
 * 事件记录类型
 * 
 * 
 */
public interface EventLogType {
	/**
	 * 事件记录类型： 页面事件.
	 */
	public static final String TYPE_PAGE = "TYPE_PAGE";

	/**
	 * 事件记录类型： html事件.
	 */
	public static final String TYPE_HTML = "TYPE_HTML";

	/**
	 * 事件记录类型： 自定义事件.
	 */
	public static final String TYPE_CUSTOM = "TYPE_CUSTOM";
}
