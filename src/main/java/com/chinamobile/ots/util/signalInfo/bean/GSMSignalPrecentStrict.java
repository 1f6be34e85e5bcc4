/*
 * Holds four GSM percentage strings with setters only. Turning out-of-range values into "N/A"
 * happens before a setter is called, not here.
 */
package com.chinamobile.ots.util.signalInfo.bean;

/**
 * GSM的信号百分比（超出范围的值为N/A）
 */
public class GSMSignalPrecentStrict {

	/**
	 * Unset fields keep "N/A".
	 */
	private String GSM_SIG_STRENGTH = "N/A";
	private String GSM_BIT_ERROR = "N/A";
	private String GSM_RSSI = "N/A";
	private String GSM_ECIO = "N/A";

	public void setGSM_SIG_STRENGTH(String GSM_SIG_STRENGTH) {
		this.GSM_SIG_STRENGTH = GSM_SIG_STRENGTH;
	}

	public void setGSM_BIT_ERROR(String GSM_BIT_ERROR) {
		this.GSM_BIT_ERROR = GSM_BIT_ERROR;
	}

	public void setGSM_RSSI(String GSM_RSSI) {
		this.GSM_RSSI = GSM_RSSI;
	}

	public void setGSM_ECIO(String GSM_ECIO) {
		this.GSM_ECIO = GSM_ECIO;
	}
}
