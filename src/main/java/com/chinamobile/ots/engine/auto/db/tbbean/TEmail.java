/*
 * Carries one email result as a mutable bean. Construction fixes a random UUID id, the numeric
 * results default to zero and sendAddress to null. All values pass through their accessors
 * unchanged.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_email表（邮件结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_email")
public class TEmail {

	/**
	 * A separate UUID is drawn for every instance. Calling setId with null breaks the PrimaryKeyID
	 * requirement of a non-null key.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	/**
	 * sendAddress is the only String result here and stays null until set, while the numeric
	 * fields default to zero.
	 */
	private String sendAddress;
	private double mailSize;
	private double successRate;
	private double avgSpeed;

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

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public double getMailSize() {
		return mailSize;
	}

	public void setMailSize(double mailSize) {
		this.mailSize = mailSize;
	}

	public double getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(double successRate) {
		this.successRate = successRate;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
}
