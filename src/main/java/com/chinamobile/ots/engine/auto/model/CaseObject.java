/*
 * Gathers everything one case run carries: the CaseItem being run; task, plan and execute
 * identifiers; the case index; data, temp, log and report path strings; capacity file and class
 * names; helper objects for packet capture, system monitoring and device-info CSV writing; and six
 * on/off flags. Values only come in through setters, and no path is derived from another, so
 * callers must keep them consistent. clear() releases only the device-info writer reference.
 */
package com.chinamobile.ots.engine.auto.model;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;

/**
 * 用例实例类
 */
public class CaseObject {

	private String taskName;
	private CaseItem caseItem;
	/**
	 * Defaults to "zh" rather than null.
	 */
	private String language = "zh";
	/**
	 * Defaults to an empty string rather than null, so string operations on it work before
	 * setAppID is called.
	 */
	private String appID = "";
	/**
	 * executeID and planID are Strings here, while TaskObject keeps its executeID as an int.
	 */
	private String executeID;
	private String planID;
	/**
	 * An int that defaults to 0, so an unset index reads as 0.
	 */
	private int caseIndexID;
	/**
	 * Each path field below is an independent String; setting caseDataPath does not update the
	 * temp, log or report paths.
	 */
	private String caseDataPath;// 用例数据根路径
	private String caseTempPath;// 用例临时数据路径
	private String caseLogPath;// 用例日志路径
	private String caseReportOutputPath;// 用例报告输出路径
	/**
	 * The absolute report file paths are stored exactly as given; nothing here checks or
	 * normalises them.
	 */
	private String caseDetailReportFilePathAbsolute;// 用例详细报告的绝对路径
	private String caseAbstractReportFilePathAbsolute;// 用例摘要报告的绝对路径
	private String caseReportZipPath;// 用例报告压缩包路径
	private String caseCapacityFileName;
	/**
	 * The capacity file and class names are plain strings set by callers; nothing here loads the
	 * class.
	 */
	private String caseCapacityClassName;
	private PcapExecuteObject pcapExecuteObject;
	/**
	 * The same SystemMonitorExecutor type that SystemMonitorService creates. It is held by
	 * reference and kept by clear().
	 */
	private SystemMonitorExecutor monitorCaseObject;
	/**
	 * The field keeps the "is" prefix, while its accessors are isUploadReportAuto and
	 * setUploadReportAuto.
	 */
	private boolean isUploadReportAuto = true; // 是否上传报告
	private boolean uploadReportAnyNW = true; // 是否在任意网络下，都上传报告
	/**
	 * This flag and the other five start true and read as true until a setter turns them off.
	 */
	private boolean capturePacket = true; // 是否在抓包
	private boolean monitorCase = true;
	private boolean deviceInfo = true;
	private boolean eventlogger = true;

	// 设备信息写入线程
	private DevicewriteCsv deviceInfoWriter;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public CaseItem getCaseItem() {
		return caseItem;
	}

	public void setCaseItem(CaseItem caseItem) {
		this.caseItem = caseItem;
	}

	public boolean isUploadReportAuto() {
		return isUploadReportAuto;
	}

	public void setUploadReportAuto(boolean isUploadReportAuto) {
		this.isUploadReportAuto = isUploadReportAuto;
	}

	public boolean isUploadReportAnyNW() {
		return uploadReportAnyNW;
	}

	public void setUploadReportAnyNW(boolean uploadReportAnyNW) {
		this.uploadReportAnyNW = uploadReportAnyNW;
	}

	public boolean isCapturePacket() {
		return capturePacket;
	}

	public void setCapturePacket(boolean capturePacket) {
		this.capturePacket = capturePacket;
	}


	public boolean isMonitorCase() {
		return monitorCase;
	}

	public void setMonitorCase(boolean monitorCase) {
		this.monitorCase = monitorCase;
	}

	public boolean isDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(boolean deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public boolean isEventlogger() {
		return eventlogger;
	}

	public void setEventlogger(boolean eventlogger) {
		this.eventlogger = eventlogger;
	}

	public String getCaseAbstractReportFilePathAbsolute() {
		return caseAbstractReportFilePathAbsolute;
	}

	public String getCaseCapacityClassName() {
		return caseCapacityClassName;
	}

	public String getCaseCapacityFileName() {
		return caseCapacityFileName;
	}

	public String getCaseDataPath() {
		return caseDataPath;
	}

	public String getCaseDetailReportFilePathAbsolute() {
		return caseDetailReportFilePathAbsolute;
	}

	public int getCaseIndexID() {
		return caseIndexID;
	}

	public String getCaseLogPath() {
		return caseLogPath;
	}

	public String getCaseReportOutputPath() {
		return caseReportOutputPath;
	}

	public String getCaseReportZipPath() {
		return caseReportZipPath;
	}

	public String getCaseTempPath() {
		return caseTempPath;
	}

	public DevicewriteCsv getDeviceInfoWriter() {
		return deviceInfoWriter;
	}

	public String getExecuteID() {
		return executeID;
	}

	public SystemMonitorExecutor getMonitorCaseObject() {
		return monitorCaseObject;
	}

	public PcapExecuteObject getPcapExecuteObject() {
		return pcapExecuteObject;
	}

	public String getPlanID() {
		return planID;
	}

	public void setCaseAbstractReportFilePathAbsolute(String caseAbstractReportFilePathAbsolute) {
		this.caseAbstractReportFilePathAbsolute = caseAbstractReportFilePathAbsolute;
	}

	public void setCaseCapacityClassName(String caseCapacityClassName) {
		this.caseCapacityClassName = caseCapacityClassName;
	}

	public void setCaseCapacityFileName(String caseCapacityFileName) {
		this.caseCapacityFileName = caseCapacityFileName;
	}

	public void setCaseDataPath(String caseDataPath) {
		this.caseDataPath = caseDataPath;
	}

	public void setCaseDetailReportFilePathAbsolute(String caseDetailReportFilePathAbsolute) {
		this.caseDetailReportFilePathAbsolute = caseDetailReportFilePathAbsolute;
	}

	public void setCaseIndexID(int caseIndexID) {
		this.caseIndexID = caseIndexID;
	}

	public void setCaseLogPath(String caseLogPath) {
		this.caseLogPath = caseLogPath;
	}

	public void setCaseReportOutputPath(String caseReportOutputPath) {
		this.caseReportOutputPath = caseReportOutputPath;
	}

	public void setCaseReportZipPath(String caseReportZipPath) {
		this.caseReportZipPath = caseReportZipPath;
	}

	public void setCaseTempPath(String caseTempPath) {
		this.caseTempPath = caseTempPath;
	}

	public void setDeviceInfoWriter(DevicewriteCsv deviceInfoWriter) {
		this.deviceInfoWriter = deviceInfoWriter;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setMonitorCaseObject(SystemMonitorExecutor monitorCaseObject) {
		this.monitorCaseObject = monitorCaseObject;
	}

	public void setPcapExecuteObject(PcapExecuteObject pcapExecuteObject) {
		this.pcapExecuteObject = pcapExecuteObject;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public void updateCaseReportOutputPath(long uploadTime) {
	}

	/**
	 * 资源释放
	 */
	public void clear() {
		// Only the writer reference is dropped, and no method is called on the writer. The pcap
		// and monitor objects, paths and flags all stay as they were.
		deviceInfoWriter = null;
	}

}
