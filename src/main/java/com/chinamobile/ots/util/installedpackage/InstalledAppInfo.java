/*
 * Mutable holder for one installed app's name, package, version and icon, defaulting to empty,
 * zero or null.
 */
package com.chinamobile.ots.util.installedpackage;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class InstalledAppInfo {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	public Drawable appIcon = null;
}
