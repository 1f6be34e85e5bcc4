/*
 * Mutable holder for one monitored consumer entry: an icon, a display name and a package name,
 * each with a plain getter and setter. SystemMonitorService reads only the name and package name
 * when it builds its JSON parameter, so the icon never reaches that string.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.graphics.drawable.Drawable;

public class SystemMonitorItem {
	// 待监控消耗项图标
	private Drawable monitorConsumeIcon;
	// 待监控消耗项名称
	private String monitorConsumeName;
	// 包名
	private String monitorConsumePackageName;

	public Drawable getMonitorConsumeIcon() {
		return monitorConsumeIcon;
	}

	public void setMonitorConsumeIcon(Drawable monitorConsumeIcon) {
		this.monitorConsumeIcon = monitorConsumeIcon;
	}

	public String getMonitorConsumeName() {
		return monitorConsumeName;
	}

	public void setMonitorConsumeName(String monitorConsumeName) {
		this.monitorConsumeName = monitorConsumeName;
	}

	public String getMonitorConsumePackageName() {
		return monitorConsumePackageName;
	}

	public void setMonitorConsumePackageName(String monitorConsumePackageName) {
		this.monitorConsumePackageName = monitorConsumePackageName;
	}

}
