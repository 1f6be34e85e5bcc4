package com.zendarel.uem.device;

/**
 * Stand-in for the UEM analytics SDK's device facts (the SDK is not in the tree): what
 * UemInitializer collected, or what was restored from the saved device info.
 */
public class DeviceInfoCollector {
	private static DeviceInfoCollector instance = null;

	private String serialNumber = "";
	private String deviceId = "";
	private String mac = "";
	private String deviceBrand = "";
	private String deviceModel = "";
	private String systemVersion = "";
	private String appVersionCode = "";
	private String appPackageName = "";
	private String appName = "";
	private String appKey = "";
	private String appChannel = "";
	private String sdkVersion = "";
	private String apiLevel = "";
	private String mobileOperator = "";

	public static synchronized DeviceInfoCollector getInstance() {
		if (instance == null) {
			instance = new DeviceInfoCollector();
		}
		return instance;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String value) {
		serialNumber = value == null ? "" : value;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String value) {
		deviceId = value == null ? "" : value;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String value) {
		mac = value == null ? "" : value;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public void setDeviceBrand(String value) {
		deviceBrand = value == null ? "" : value;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String value) {
		deviceModel = value == null ? "" : value;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String value) {
		systemVersion = value == null ? "" : value;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(String value) {
		appVersionCode = value == null ? "" : value;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String value) {
		appPackageName = value == null ? "" : value;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String value) {
		appName = value == null ? "" : value;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String value) {
		appKey = value == null ? "" : value;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String value) {
		appChannel = value == null ? "" : value;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String value) {
		sdkVersion = value == null ? "" : value;
	}

	public String getApiLevel() {
		return apiLevel;
	}

	public void setApiLevel(String value) {
		apiLevel = value == null ? "" : value;
	}

	public String getMobileOperator() {
		return mobileOperator;
	}

	public void setMobileOperator(String value) {
		mobileOperator = value == null ? "" : value;
	}
}
