/*
 * Holds one browse result as a mutable bean whose id is fixed to a random UUID at construction
 * unless setId replaces it. time and the four doubles default to zero until their setters run, and
 * no setter validates its input.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_browse表（网页浏览结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_browse")
public class TBrowse {

	/**
	 * The UUID is generated per object, not per measurement. Reusing a bean for a second row keeps
	 * the old key unless setId is called.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private double runTime;
	private double successRate;
	private double avgDelay;
	/**
	 * avgEightyDelay is stored exactly as supplied. Nothing here derives it from avgDelay or
	 * checks its range.
	 */
	private double avgEightyDelay;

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

	public double getRunTime() {
		return runTime;
	}

	public void setRunTime(double runTime) {
		this.runTime = runTime;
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

	public double getAvgEightyDelay() {
		return avgEightyDelay;
	}

	public void setAvgEightyDelay(double avgEightyDelay) {
		this.avgEightyDelay = avgEightyDelay;
	}
}
