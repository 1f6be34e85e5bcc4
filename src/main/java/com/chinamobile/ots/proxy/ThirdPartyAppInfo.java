/*
 * Mutable holder for one connected external app: its id, name, version, language and the Messenger
 * used to reach it. String fields start empty and the messenger starts null until set.
 * ThirdPartyAppInfoManager stores these keyed by a string.
 */
package com.chinamobile.ots.proxy;

import android.os.Messenger;

/**
 * 和其他 app对接的实体类
 */
public class ThirdPartyAppInfo {

	// app 的id
	private String appId = "";
	// app 的名字
	private String appName = "";
	// app 的版本号
	private String appVersion = "";
	// app 的语言
	private String appLanguage = "";
	// app 的messenger
	private Messenger messenger = null;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppLanguage() {
		return appLanguage;
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

}
