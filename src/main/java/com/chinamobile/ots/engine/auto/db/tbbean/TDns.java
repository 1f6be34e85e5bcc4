/*
 * Holds one DNS result as a mutable bean. Construction gives it a random UUID id, and every result
 * field defaults to zero until set. Accessors pass values straight through, with no range or
 * consistency checks.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_dns表（DNS结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_dns")
public class TDns {

	/**
	 * Each object gets its own random key. setId can replace it, but must not pass null because
	 * PrimaryKeyID forbids a null key.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	/**
	 * addressCounts is a double, so a count like 5 reads back as 5.0.
	 */
	private double addressCounts;
	private double duration;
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

	public double getAddressCounts() {
		return addressCounts;
	}

	public void setAddressCounts(double addressCounts) {
		this.addressCounts = addressCounts;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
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
