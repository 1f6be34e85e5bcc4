/*
 * Holds one device status snapshot. The fields are private, and only the test, task and case
 * fields have setters. All other values have getters only, and since this class assigns them
 * nowhere, they read back null. Numeric and flag values use boxed types, so an unset value is null
 * rather than 0 or false, and callers must check for null before unboxing. Getters return the
 * stored references directly.
 */
package com.chinamobile.ots.engine.auto.remotetask;

import java.util.Date;

/**
 * Device status sent with DeviceInfo by DeviceUtils.convertDeviceBeanToJson under "devicelog".
 * Fields never set stay null.
 */
public class DeviceStatusLog {

	/** 
	 * 设备状态
	 */
	private String deviceState;

	/** 
	 * 网络运营商
	 */
	private String operator;

	/** 
	 * 测试状态
	 */
	private String testState;

	/** 
	 * 测试信息（状态码）
	 */
	private String testInfo;

	/** 
	 * 测试类型（最后完成的测试项）
	 */
	private String testType;

	/** 
	 * 任务ID
	 */
	private String taskID;

	/** 
	 * 用例ID
	 */
	private String caseID;

	/** 
	 * 接入点
	 */
	private String apn;

	/** 
	 * IPv4地址
	 */
	private String ipv4;

	/** 
	 * IPv6地址
	 */
	private String ipv6;

	/** 
	 * IMSI
	 */
	private String imsi;

	/** 
	 * M-TMSI
	 */
	private String mtmsi;

	/** 
	 * 当前端口
	 */
	private String currentPort;

	/** 
	 * 物理小区号
	 */
	private String pci;

	/** 
	 * 传输模式
	 */
	private String tm;

	/** 
	 * 跟踪区码
	 */
	private String tac;

	/** 
	 * 信噪比
	 */
	private String sinr;

	/** 
	 * 参考信号接收功率
	 */
	private String rsrp;

	/** 
	 * 小区ID
	 */
	private String cellId;

	/** 
	 * 邻区ID
	 */
	private String nCellId;

	/** 
	 * CPU占用
	 */
	private String cpu;

	/** 
	 * 内存占用
	 */
	private String memory;

	/** 
	 * IO
	 */
	private String io;

	/** 
	 * 电量
	 */
	private String battery;

	/** 
	 * 是否充电
	 */
	private Boolean isCharging;

	/** 
	 * 运行中的应用数
	 */
	private Integer runApps;

	/** 
	 * 经度
	 */
	private Double longitude;

	/** 
	 * 纬度
	 */
	private Double latitude;

	/** 
	 * 海拔
	 */
	private Double height;

	/** 
	 * 速度
	 */
	private Double velocity;

	/** 
	 * 更新时间
	 */
	private Date updateTime;

	/**
	 * deviceState has no setter, so within this class the getter always returns the field's
	 * default of null.
	 */
	public String getDeviceState() {
		return deviceState;
	}

	public String getOperator() {
		return operator;
	}

	public String getTestState() {
		return testState;
	}

	/**
	 * The setters for testState, testInfo, testType, taskID and caseID store the argument as
	 * given. Null is accepted, and no format is checked.
	 */
	public void setTestState(String testState) {
		this.testState = testState;
	}

	public String getTestInfo() {
		return testInfo;
	}

	public void setTestInfo(String testInfo) {
		this.testInfo = testInfo;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getCaseID() {
		return caseID;
	}

	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}

	/**
	 * apn and the network fields that follow are exposed through getters only.
	 */
	public String getApn() {
		return apn;
	}

	public String getIpv4() {
		return ipv4;
	}

	public String getIpv6() {
		return ipv6;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMtmsi() {
		return mtmsi;
	}

	public String getCurrentPort() {
		return currentPort;
	}

	public String getPci() {
		return pci;
	}

	public String getTm() {
		return tm;
	}

	public String getTac() {
		return tac;
	}

	public String getSinr() {
		return sinr;
	}

	public String getRsrp() {
		return rsrp;
	}

	public String getCellId() {
		return cellId;
	}

	/**
	 * The getter name keeps the field's lowercase leading n, so it is getnCellId rather than
	 * getNCellId.
	 */
	public String getnCellId() {
		return nCellId;
	}

	public String getCpu() {
		return cpu;
	}

	public String getMemory() {
		return memory;
	}

	public String getIo() {
		return io;
	}

	public String getBattery() {
		return battery;
	}

	/**
	 * The return type is a boxed Boolean that is null unless assigned. Unboxing it into a boolean
	 * throws NullPointerException.
	 */
	public Boolean getIsCharging() {
		return isCharging;
	}

	/**
	 * Assigning this Integer to an int when it is null throws NullPointerException, so check for
	 * null before unboxing.
	 */
	public Integer getRunApps() {
		return runApps;
	}

	/**
	 * The four location and motion getters return boxed Doubles that may be null. Arithmetic on
	 * them unboxes the value and fails on null.
	 */
	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getHeight() {
		return height;
	}

	public Double getVelocity() {
		return velocity;
	}

	/**
	 * The stored Date object itself is returned, not a copy. A caller that mutates it changes this
	 * log's value.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}
}
