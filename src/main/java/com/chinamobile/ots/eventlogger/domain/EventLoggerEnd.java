/*
 * Holds the closing record of an event log: a time string plus raw maps and lists for app, device,
 * test, page, custom, app-data, user, operation-event and service-usage data. Each setter stores
 * the reference it is given and each getter returns it unchanged, so later edits to a passed map
 * or list show through this object. Nothing is validated, and unset fields read back as null.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers the whole class, because every collection field and accessor uses raw
 * Map, List or HashMap types.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EventLoggerEnd {

	private String Time;
	private Map appInfo;// apk信息
	private Map deviceInfo;// 设备信息
	private Map testSummary;// 测试信息
	private List pageSummary;// 页面打开信息
	private List customSummary; //自定义信息
	// Typed as HashMap rather than Map, so its setter accepts only a HashMap or a subclass.
	private HashMap appSummary; // 应用数据使用量
	private HashMap userInfoSummary;
	private List operEventSummary;  //用户操作事件集合
	private List serviceusageSummary;  //业务使用信息

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public Map getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(Map appInfo) {
		this.appInfo = appInfo;
	}

	public Map getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Map deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public Map getTestSummary() {
		return testSummary;
	}

	public void setTestSummary(Map testSummary) {
		this.testSummary = testSummary;
	}

	public List getPageSummary() {
		return pageSummary;
	}

	public void setPageSummary(List pageSummary) {
		this.pageSummary = pageSummary;
	}

	public List getCustomSummary() {
		return customSummary;
	}

	public void setCustomSummary(List customSummary) {
		this.customSummary = customSummary;
	}

	public HashMap getAppSummary() {
		return appSummary;
	}

	public void setAppSummary(HashMap appSummary) {
		this.appSummary = appSummary;
	}

	public HashMap getUserInfoSummary() {
		return userInfoSummary;
	}

	public void setUserInfoSummary(HashMap userInfoSummary) {
		this.userInfoSummary = userInfoSummary;
	}

	public void setOperEventSummary(List operEventSummary) {
		this.operEventSummary = operEventSummary;
	}

	public List getOperEventSummary() {
		return operEventSummary;
	}

	public List getServiceusageSummary() {
		return serviceusageSummary;
	}

	public void setServiceusageSummary(List serviceusageSummary) {
		this.serviceusageSummary = serviceusageSummary;
	}
}
