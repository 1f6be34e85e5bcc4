package com.baidu.location;

/** Stand-in for the Baidu location SDK's request options (the SDK is not on Maven Central). */
public class LocationClientOption {
	/**
	 * These settings are only kept for toString, which requestLocation logs; nothing here reads
	 * them to shape the reported position, as the Baidu SDK does.
	 */
	String coorType = "gcj02";
	boolean cacheDisabled = false;
	String addrType = "";
	boolean openGps = false;
	int priority = 2;

	public void setCoorType(String type) {
		coorType = type;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setPriority(int p) {
		priority = p;
	}

	@Override
	public String toString() {
		return coorType + (cacheDisabled ? " nocache" : "") + " addr=" + addrType + (openGps ? " gps" : "") + " priority=" + priority;
	}
}
