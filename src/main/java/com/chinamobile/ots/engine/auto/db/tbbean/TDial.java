/*
 * Carries one dial result as a mutable bean. Construction assigns a random UUID id, time starts at
 * 0, and the five numeric results start at 0.0. Fields change only through their setters, none of
 * which checks a value or ties one field to another.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_dial表（主叫结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_dial")
public class TDial {

	/**
	 * A new random key is made for each instance. Overwriting it through setId with null breaks
	 * the PrimaryKeyID rule that the key is never null.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private double duration;
	/**
	 * counts is a double rather than an integer type, so a whole number such as 3 is stored and
	 * returned as 3.0.
	 */
	private double counts;
	private double successRate;
	private double connectingTime;
	private double continuingTime;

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

	public double getConnectingTime() {
		return connectingTime;
	}

	public void setConnectingTime(double connectingTime) {
		this.connectingTime = connectingTime;
	}

	public double getContinuingTime() {
		return continuingTime;
	}

	public void setContinuingTime(double continuingTime) {
		this.continuingTime = continuingTime;
	}
}
