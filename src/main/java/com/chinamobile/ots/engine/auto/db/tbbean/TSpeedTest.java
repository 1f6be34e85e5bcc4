/*
 * Carries one speed-test result as a mutable bean. Construction assigns a random UUID id, and time
 * and the four doubles default to zero. No setter validates its argument or links one value to
 * another.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_speedtest表（测速结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_speedtest")
public class TSpeedTest {

	/**
	 * A new UUID is drawn per instance. setId replaces it, and PrimaryKeyID requires the result to
	 * stay non-null.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private double duration;
	private double delay;
	private double uploadSpeed;
	/**
	 * uploadSpeed and downloadSpeed are stored separately as given. Nothing here computes either
	 * one from duration or delay.
	 */
	private double downloadSpeed;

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

	public double getDelay() {
		return delay;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public double getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(double uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public double getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(double downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
}
