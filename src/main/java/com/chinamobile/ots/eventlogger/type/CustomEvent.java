/*
 * Custom-event constants: the record type, equal in text to EventLogType.TYPE_CUSTOM, and the key
 * holding the caller's own subtype, equal to EventLogItem.CustomItem.CUSTOM_EVENT_TYPE.
 */
package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.eventlogger.event_attribute.keys.EventKeys;
import com.chinamobile.ots.eventlogger.event_attribute.values.EventValues;

/**
 * 自定义事件. 每个子类型可以是页面生命周期、服务生命周期、也可以是子类型为其他自定义绝对的自定义事件.
 */
public class CustomEvent implements EventKeys, EventValues {
	/**
	 * 事件记录类型： 自定义事件.
	 */
	public static final String VALUE_EVENT_TYPE = "TYPE_CUSTOM";

	public static class Keys {
		/**
		 * 用户自定义事件类型
		 */
		public static final String KEY_CUSTOM_EVENT_TYPE = "CUSTOM_EVENT_TYPE";

	}

}
