/*
 * Holds an app map, a device map and a time string; each setter keeps the given reference and each
 * getter returns it, with null for anything never set.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.Map;

public class EventLoggerHeader {

	@SuppressWarnings("rawtypes")
	private Map appInfo;
	@SuppressWarnings("rawtypes")
	private Map deviceInfo;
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
