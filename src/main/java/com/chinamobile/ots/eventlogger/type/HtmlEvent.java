package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.eventlogger.event_attribute.keys.EventKeys;
import com.chinamobile.ots.eventlogger.event_attribute.values.EventValues;

/**
 * html事件.
 */
public class HtmlEvent implements EventKeys, EventValues {
	/**
	 * 事件记录类型： html事件.
	 */
	public static final String VALUE_EVENT_TYPE = "TYPE_HTML";

}
