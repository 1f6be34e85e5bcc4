/*
 * Holds five CDMA and EVDO percentage strings that can only be written through setters. The class
 * does no range check itself, so an out-of-range value must be turned into "N/A" before its setter
 * is called.
 */
package com.chinamobile.ots.util.signalInfo.bean;

/**
 * CDMA的信号百分比（超出范围的值为N/A）
 */
public class CDMASignalPrecentStrict {

	/**
	 * A field left unset keeps "N/A".
	 */
	private String CDMA_RSSI = "N/A";
	private String CDMA_ECIO = "N/A";
	private String EVDO_RSSI = "N/A";
	private String EVDO_ECIO = "N/A";
	private String EVDO_SNR = "N/A";

	public void setCDMA_RSSI(String CDMA_RSSI) {
		this.CDMA_RSSI = CDMA_RSSI;
	}

	public void setCDMA_ECIO(String CDMA_ECIO) {
		this.CDMA_ECIO = CDMA_ECIO;
	}

	public void setEVDO_RSSI(String EVDO_RSSI) {
		this.EVDO_RSSI = EVDO_RSSI;
	}

	public void setEVDO_ECIO(String EVDO_ECIO) {
		this.EVDO_ECIO = EVDO_ECIO;
	}

	public void setEVDO_SNR(String EVDO_SNR) {
		this.EVDO_SNR = EVDO_SNR;
	}
}
