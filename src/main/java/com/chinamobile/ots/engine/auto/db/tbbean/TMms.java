/*
 * Carries one MMS result as a mutable bean. Construction assigns a random UUID id, time and the
 * doubles default to zero, and target to null. Accessors do no checking.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_mms表（彩信结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_mms")
public class TMms {

	/**
	 * The key is generated per instance. Replacing it through setId must not use null, as
	 * PrimaryKeyID marks a non-null key.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	/**
	 * target is a String that stays null until setTarget runs. Nothing here checks its format.
	 */
	private String target;
	private double counts;
	private double successRate;
	private double avgDelay;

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

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public double getCounts() {
		return counts;
	}

	public void setCounts(double counts) {
		this.counts = counts;
	}

	public double getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(double successRate) {
		this.successRate = successRate;
	}

	public double getAvgDelay() {
		return avgDelay;
	}

	public void setAvgDelay(double avgDelay) {
		this.avgDelay = avgDelay;
	}
}
