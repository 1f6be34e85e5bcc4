/*
 * Same three fields as EventLoggerHeader: an app map, a device map and a time string, each read
 * and written directly through a getter and setter with no copying or checks.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.Map;

public class EventLoggerStart {

	@SuppressWarnings("rawtypes")
	private Map appInfo;// apk信息
	@SuppressWarnings("rawtypes")
	private Map deviceInfo;// 设备信息
	private String Time;

	@SuppressWarnings("rawtypes")
	public Map getAppInfo() {
		return appInfo;
	}

	@SuppressWarnings("rawtypes")
	public void setAppInfo(Map appInfo) {
		this.appInfo = appInfo;
	}
	@SuppressWarnings("rawtypes")
	public Map getDeviceInfo() {
		return deviceInfo;
	}
	@SuppressWarnings("rawtypes")
	public void setDeviceInfo(Map deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

}
