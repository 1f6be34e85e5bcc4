/*
 * Holds one answer result as a mutable bean. Construction assigns a random id, the numeric fields
 * start at zero and testState at null. Each field is read and written only through its paired
 * accessor, and no setter checks its value or relates it to another field.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_answer表（被叫结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_answer")
public class TAnswer {

	/**
	 * Every instance draws its own UUID string, so two beans for the same measurement still get
	 * different keys. setId replaces it, and because PrimaryKeyID marks a field that must not be
	 * null, setId(null) breaks that rule.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private double duration;
	private String testState;
	private double successRate;
	private double counts;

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

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public String getTestState() {
		return testState;
	}

	public void setTestState(String testState) {
		this.testState = testState;
	}

	public double getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(double successRate) {
		this.successRate = successRate;
	}

	public double getCounts() {
		return counts;
	}

	public void setCounts(double counts) {
		this.counts = counts;
	}
}
