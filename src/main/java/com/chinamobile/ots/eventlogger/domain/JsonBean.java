/*
 * Holds an app-event map, a second map and a time string through plain accessors.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.Map;

public class JsonBean {

	@SuppressWarnings("rawtypes")
	private Map appEvent;
	@SuppressWarnings("rawtypes")
	private Map monitorEvent;
	private String Time;

	@SuppressWarnings("rawtypes")
	public Map getAppEvent() {
		return appEvent;
	}

	@SuppressWarnings("rawtypes")
	public void setAppEvent(Map appEvent) {
		this.appEvent = appEvent;
	}
	/**
	 * The getEventLogger and setEventLogger pair reads and writes the monitorEvent field; no
	 * accessor carries that field's own name.
	 */
	@SuppressWarnings("rawtypes")
	public Map getEventLogger() {
		return monitorEvent;
	}
	@SuppressWarnings("rawtypes")
	public void setEventLogger(Map monitorEvent) {
		this.monitorEvent = monitorEvent;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

}
