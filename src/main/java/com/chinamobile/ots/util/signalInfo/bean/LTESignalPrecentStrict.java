/*
 * Holds six LTE percentage strings with setters only. The class does no range handling, so a value
 * outside the range must already be "N/A" when a setter receives it.
 */
package com.chinamobile.ots.util.signalInfo.bean;

/**
 * LTE的信号百分比（超出范围的值为N/A）
 */
public class LTESignalPrecentStrict {

	/**
	 * Every field keeps "N/A" until its setter is called.
	 */
	private String LTE_SIG_STRENGTH = "N/A";
	private String LTE_RSRP = "N/A";
	private String LTE_RSRQ = "N/A";
	private String LTE_SNR = "N/A";
	private String LTE_CQI = "N/A";
	private String LTE_RSSI = "N/A";

	public void setLTE_SIG_STRENGTH(String LTE_SIG_STRENGTH) {
		this.LTE_SIG_STRENGTH = LTE_SIG_STRENGTH;
	}

	public void setLTE_RSRP(String LTE_RSRP) {
		this.LTE_RSRP = LTE_RSRP;
	}

	public void setLTE_RSRQ(String LTE_RSRQ) {
		this.LTE_RSRQ = LTE_RSRQ;
	}

	public void setLTE_SNR(String LTE_SNR) {
		this.LTE_SNR = LTE_SNR;
	}

	public void setLTE_CQI(String LTE_CQI) {
		this.LTE_CQI = LTE_CQI;
	}

	public void setLTE_RSSI(String LTE_RSSI) {
		this.LTE_RSSI = LTE_RSSI;
	}
}
