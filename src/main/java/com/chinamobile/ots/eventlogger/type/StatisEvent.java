/*
 * Abstract holder for statistics-test constants that subclasses inherit, each adding its own
 * VALUE_STATIS_TYPE; it supplies the record type, start and end action values, and a status key
 * with success and failure values.
 */
package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.eventlogger.event_attribute.keys.EventKeys;
import com.chinamobile.ots.eventlogger.event_attribute.values.EventValues;

/**
 * 测试事件. 每个子类型可以是页面生命周期、服务生命周期、也可以是子类型为其他自定义绝对的自定义事件.
 */
public abstract class StatisEvent implements EventKeys, EventValues {
	/**
	 * 事件记录类型： 测试事件.
	 */
	public static final String VALUE_EVENT_TYPE = "TYPE_STATIS";

	/**
	 * 测试动作
	 */
	public static final String VALUE_OPER_STATIC_START = "OPER_STATIC_START";
	public static final String VALUE_OPER_STATIC_END = "OPER_STATIC_END";


	/**
	 * 测试结果状态
	 */
	public static final String KEY_OPER_STATIS_TYPE = "OPER_STATIS_TYPE";
	public static final String KEY_OPER_STATIS_STATUS = "OPER_STATIS_STATUS";
	/**
	 * Failure is "0" and success "1", the same texts as ServiceEvent's static status values.
	 */
	public static final String VALUE_OPER_STATIC_FAILED = "0";
	public static final String VALUE_OPER_STATIC_SUCC = "1";
	/**
	 * 测试结果详情
	 */
	public static final String KEY_OPER_STATIC_RESULT = "OPER_STATIC_RESULT";

}
