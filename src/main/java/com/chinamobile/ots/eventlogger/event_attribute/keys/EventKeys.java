package com.chinamobile.ots.eventlogger.event_attribute.keys;

/**
 * 事件属性k-v对中常用key
 * 
 */
public interface EventKeys {

	/**
	 * 用于表示事件名称，唯一确定用户使用了哪个功能
	 */
	public String KEY_EVENT_NAME = "EVENT_NAME";

	/**
	 * 用于描述自定义事件的标签，用于精确的描述某一类特殊事件
	 */
	public String KEY_EVENT_TAG = "EVENT_TAG";

	/**
	 * 用于标识事件类型
	 */
	public String KEY_EVENT_TYPE = "EVENT_LOG_TYPE";
}
