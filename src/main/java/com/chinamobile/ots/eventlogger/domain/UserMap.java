/*
 * Bundles an interval, a maximum count and a MonitorPara reference; mp stays null and both ints
 * stay 0 until their setters are called.
 */
package com.chinamobile.ots.eventlogger.domain;

public class UserMap {

	private int Interval;
	private int MaxTimes;
	private MonitorPara mp;

	public int getInterval() {
		return Interval;
	}

	public void setInterval(int interval) {
		Interval = interval;
	}

	public int getMaxTimes() {
		return MaxTimes;
	}

	public void setMaxTimes(int maxTimes) {
		MaxTimes = maxTimes;
	}

	public MonitorPara getMp() {
		return mp;
	}

	public void setMp(MonitorPara mp) {
		this.mp = mp;
	}

}
