package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.eventlogger.event_attribute.keys.EventKeys;
import com.chinamobile.ots.eventlogger.event_attribute.values.EventValues;

/**
 * 服务(后台)事件. 每个子类型可以是页面生命周期、服务生命周期、也可以是子类型为其他自定义绝对的自定义事件.
 */
public class ServiceEvent implements EventKeys, EventValues {
	/**
	 * 事件记录类型： 服务(后台)事件.
	 */
	public static final String VALUE_EVENT_TYPE = "TYPE_SERVICE";

	/**
	 * 服务事件值：开始测试动作
	 */
	public static  final String VALUE_APP_SERVICE_START = "APP_SERVICE_START";
	/**
	 * 服务事件值：暂停测试动作
	 */
	public static final String VALUE_APP_SERVICE_PAUSE = "APP_SERVICE_PAUSE";
	/**
	 * 服务事件值：恢复测试动作
	 */
	public static final String VALUE_APP_SERVICE_RESUME = "APP_SERVICE_RESUME";
	/**
	 * 服务事件值：停止测试动作
	 */
	public static final String VALUE_APP_SERVICE_END = "APP_SERVICE_END";
	/**
	 * 服务事件值：打点事件动作
	 */
	public static final String VALUE_APP_SERVICE_EVENT = "APP_SERVICE_EVENT";
	/**
	 * 服务事件静态打点日志类型：
	 */
	public static final String KEY_EVENT_LOG_TYPE = "EVENT_TYPE";
	/**
	 * 服务事件是否生成报告：
	 */
	public static final String KEY_EVENT_REPORT = "EVENT_REPORT";
	/**
	 * 服务事件静态状态
	 */
	public static final String KEY_EVENT_STATIC_STATUS = "EVENT_STATIC_STATUS";
	/**
	 * 服务事件下载大小
	 */
	public static final String KEY_EVENT_DOWNLOAD_SIZE = "EVENT_DOWNLOAD_SIZE";
	/**
	 * 服务事件上传大小
	 */
	public static final String KEY_EVENT_UPLOAD_SIZE = "EVENT_UPLOAD_SIZE";
	/**
	 * 服务事件时长
	 */
	public static final String KEY_EVENT_DURATION = "EVENT_DURATION";
	/**
	 * 服务事件时延
	 */
	public static final String KEY_EVENT_DELAY = "EVENT_DELAY";

	/**
	 * 服务事件静态状态值：失败
	 */
	public static final String VALUE_EVENT_STATIC_FAILED = "0";
	/**
	 * 服务事件静态状态值：成功
	 */
	public static final String VALUE_EVENT_STATIC_SUCC = "1";
	/**
	 * 服务事件报告值：不生成报告
	 */
	public static final String VALUE_NO_REPORT = "0";
	/**
	 * 服务事件报告值：生成报告
	 */
	public static final String VALUE_GENERATE_REPORT = "1";
}
