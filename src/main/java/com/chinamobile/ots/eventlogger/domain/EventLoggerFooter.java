/*
 * Carries the same kind of summary data as EventLoggerEnd: a time string, app and device maps, and
 * test, page, custom, app-data, user and service-usage collections, but no operation-event list.
 * Every accessor is a plain read or write of one field. The setters store the passed reference
 * with no copy, check or default, so fields left unset read back as null.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLoggerFooter {

	@SuppressWarnings("rawtypes")
	private Map appInfo;
	@SuppressWarnings("rawtypes")
	private Map deviceInfo;
	/**
	 * The field name starts with an upper-case letter while its accessors are getTime and setTime.
	 * Because the setter's parameter is lower-case, the assignment inside it needs no this prefix.
	 */
	private String Time;
	@SuppressWarnings("rawtypes")
	private Map testSummary;
	@SuppressWarnings("rawtypes")
	private List pageSummary;
	@SuppressWarnings("rawtypes")
	private List customSummary;
	/**
	 * appSummary and userInfoSummary are typed as HashMap, unlike the other maps, so their setters
	 * reject a plain Map at compile time.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap appSummary;
	@SuppressWarnings("rawtypes")
	private HashMap userInfoSummary;
	@SuppressWarnings("rawtypes")
	private List serviceusageSummary;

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
	@SuppressWarnings("rawtypes")
	public Map getTestSummary() {
		return testSummary;
	}
	@SuppressWarnings("rawtypes")
	public void setTestSummary(Map testSummary) {
		this.testSummary = testSummary;
	}
	@SuppressWarnings("rawtypes")
	public List getPageSummary() {
		return pageSummary;
	}
	@SuppressWarnings("rawtypes")
	public void setPageSummary(List pageSummary) {
		this.pageSummary = pageSummary;
	}
	@SuppressWarnings("rawtypes")
	public List getCustomSummary() {
		return customSummary;
	}
	@SuppressWarnings("rawtypes")
	public void setCustomSummary(List customSummary) {
		this.customSummary = customSummary;
	}
	@SuppressWarnings("rawtypes")
	public HashMap getAppSummary() {
		return appSummary;
	}
	@SuppressWarnings("rawtypes")
	public void setAppSummary(HashMap appSummary) {
		this.appSummary = appSummary;
	}
	@SuppressWarnings("rawtypes")
	public HashMap getUserInfoSummary() {
		return userInfoSummary;
	}
	@SuppressWarnings("rawtypes")
	public void setUserInfoSummary(HashMap userInfoSummary) {
		this.userInfoSummary = userInfoSummary;
	}

	@SuppressWarnings("rawtypes")
	public List getServiceusageSummary() {
		return serviceusageSummary;
	}
	@SuppressWarnings("rawtypes")
	public void setServiceusageSummary(List serviceusageSummary) {
		this.serviceusageSummary = serviceusageSummary;
	}

}
