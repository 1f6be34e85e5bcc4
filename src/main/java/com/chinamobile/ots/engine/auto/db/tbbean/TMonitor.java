/*
 * Holds one monitor sample as a mutable bean. Construction assigns a random UUID id, type starts
 * null, and time and the four numeric totals start at zero. Values go in and out through their
 * accessors unchanged.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_monitor表（监测结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_monitor")
public class TMonitor {

	/**
	 * Every instance draws its own random key. setId may replace it, though not with null under
	 * the PrimaryKeyID rule.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private String type;
	/**
	 * The field and its accessors getCpuAug and setCpuAug all use the spelling cpuAug. Renaming
	 * one means renaming all three together.
	 */
	private double cpuAug;
	private double memAvg;
	private double downlinkTotal;
	/**
	 * uplinkTotal and downlinkTotal are set independently, and neither is derived from the other.
	 */
	private double uplinkTotal;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getCpuAug() {
		return cpuAug;
	}

	public void setCpuAug(double cpuAug) {
		this.cpuAug = cpuAug;
	}

	public double getMemAvg() {
		return memAvg;
	}

	public void setMemAvg(double memAvg) {
		this.memAvg = memAvg;
	}

	public double getDownlinkTotal() {
		return downlinkTotal;
	}

	public void setDownlinkTotal(double downlinkTotal) {
		this.downlinkTotal = downlinkTotal;
	}

	public double getUplinkTotal() {
		return uplinkTotal;
	}

	public void setUplinkTotal(double uplinkTotal) {
		this.uplinkTotal = uplinkTotal;
	}
}
