/*
 * Builds the eleven shared trailing CSV columns for capacity-test reports: GPS position and speed,
 * then cell, type, signal and SINR for two networks, then WIFI signal. getCommonTitle returns the
 * header line, and getReportContentAprend refreshes a ReportNetworkUtil and returns the matching
 * data row in the same column order. Both strings start with a comma and end with CRLF.
 * setMosPhoneTest changes what the next refresh collects.
 */
package com.chinamobile.ots.engine.report;

import com.chinamobile.ots.engine.report.model.ReportNetworkUtil;

/**
 * 能力测试报告header生成类
 */
public class ReportTitleAprend {
	/**
	 * The remaining title fields hold default labels until the first getReportContentAprend call
	 * overwrites them with values.
	 */
	private String commonTitle = "--";
	private String gpsTitle = "GPS位置";
	private String gpsSpeed = "GPS速度";
	private String net1CellTitle = "网络(1)小区信息";
	private String net2CellTitle = "网络(2)小区信息";
	private String net1TypeTitle = "网络(1)网络制式";
	private String net1SignalTitle = "网络(1)信号强度";
	private String net1SinrTitle = "网络(1)SINR(dBm)";
	private String net2TypeTitle = "网络(2)网络制式";
	private String net2SignalTitle = "网络(2)信号强度";
	private String net2SinrTitle = "网络(2)SINR(dBm)";
	private String wifiSignalTitle = "WIFI信号强度(dBm)";
    private boolean mosPhoneTest = false;
	
	/**
	 * 获取常用信息字段的内容
	 */
	public String getReportContentAprend(ReportNetworkUtil reportNetworkUtil) {
	    // Refreshing must come first so that every getter below reads the same snapshot.
	    reportNetworkUtil.refreshNetWorkMsg(mosPhoneTest);
		this.gpsTitle = reportNetworkUtil.getGps();
		this.gpsSpeed = reportNetworkUtil.getGpsSpeed();
		this.net1CellTitle = reportNetworkUtil.getNet1Cell();
		this.net2CellTitle = reportNetworkUtil.getNet2Cell();
		this.net1TypeTitle = reportNetworkUtil.getNet1Type();
		this.net1SignalTitle = reportNetworkUtil.getNet1Signal();
		this.net1SinrTitle = reportNetworkUtil.getNet1Sinr();
		this.net2TypeTitle = reportNetworkUtil.getNet2Type();
		this.net2SignalTitle = reportNetworkUtil.getNet2Signal();
		this.net2SinrTitle = reportNetworkUtil.getNet2Sinr();
		this.wifiSignalTitle = reportNetworkUtil.getWifiSignal();
		StringBuffer buff = new StringBuffer();
		buff.append(",").append(this.gpsTitle).append(",")
				.append(this.gpsSpeed).append(",")
				.append(this.net1CellTitle).append(",")
				.append(this.net2CellTitle).append(",")
				.append(this.net1TypeTitle).append(",")
				.append(this.net1SignalTitle).append(",")
				.append(this.net1SinrTitle).append(",")
				.append(this.net2TypeTitle).append(",")
				.append(this.net2SignalTitle).append(",")
				.append(this.net2SinrTitle).append(",")
				.append(this.wifiSignalTitle).append("\r\n");
		return buff.toString();
	}

	/**
	 * 获取公共field的name
	 */
	public String getCommonTitle(String taskname) {
		this.commonTitle = ",GPS位置,GPS速度,网络(1)小区信息,网络(2)小区信息,网络(1)网络制式,网络(1)信号强度(dBm),网络(1)SINR(dB),网络(2)网络制式,网络(2)信号强度(dBm),网络(2)SINR(dB),WIFI信号强度(dBm)\r\n";
		// Only the exact argument "en" selects English labels. Any other value, including null,
		// keeps the Chinese header.
		if("en".equals(taskname)){
			commonTitle = ",GPS, GPS Speed,Network(1) Cell, Network(2) Cell, Network(1) Type,Network(1) Signal Strenth(dBm), Network(1) SINR,Network(2) Type,Network (2) Signal Strength(dBm), Network(2) SINR, WIFI Signal Strength(dBm)\r\n";
		}
		return this.commonTitle;
	}

    public void setMosPhoneTest(boolean mosPhoneTest) {
        this.mosPhoneTest = mosPhoneTest;
    }

}
