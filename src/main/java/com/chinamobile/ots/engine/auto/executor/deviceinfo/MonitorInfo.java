/*
 * Holds the device-report items as public String fields that callers read and assign directly,
 * with no accessors. Each field starts as "N/A", so an item that was never collected still holds
 * printable text instead of null. Any field can later be overwritten with any value, including
 * null.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

/**
 * 设备信息报告的各项内容，DeviceDetailReport采集后由DeviceReportInfo写入CSV
 */
public class MonitorInfo {
	/**
	 * The "N/A" default holds only until the field is assigned. Nothing here stops a caller from
	 * storing null or an empty string.
	 */
	public String apnt = "N/A";
	public String baseVersion = "N/A";
	public String callStatus = "N/A";
	public String cell1 = "N/A";
	public String cell2 = "N/A";
	public String coreVersion = "N/A";
	public String cpu = "N/A";
	public String currentVersion = "N/A";
	public String dateStatus = "N/A";
	public String firmware = "N/A";
	public String gps = "N/A";
	public String imei = "N/A";
	public String imsi = "N/A";
	public String insideVersion = "N/A";
	public String localIp = "N/A";
	public String macAddr = "N/A";
	public String manufacturer = "N/A";
	public String mnc = "N/A";
	public String mobileVersion = "N/A";
	public String model = "N/A";
	public String net1sinr = "N/A";
	public String net1standard = "N/A";
	public String net2sinr = "N/A";
	public String net2standard = "N/A";
	public String netWorkType = "N/A";
	public String network = "N/A";
	public String network_name = "N/A";
	public String nwStatus = "N/A";
	public String operation = "N/A";
	public String phoneNum = "N/A";
	public String provinceCode = "N/A";
	public String publicIp = "N/A";
	public String resolution = "N/A";
	public String romingStatus = "N/A";
	public String rssi1 = "N/A";
	public String rssi2 = "N/A";
	public String server = "N/A";
	public String serviceStatus = "N/A";
	public String simSerialnum = "N/A";
	public String simStatus = "N/A";
	public String storage = "N/A";
	public String streetInfo = "N/A";
	public String systemtype = "N/A";
	/**
	 * time is a String like every other field, so any formatting is up to whoever assigns it.
	 */
	public String time = "N/A";
	public String wifiRssi = "N/A";
}
