/*
 * Holds one HTTP download result as a mutable bean. Construction gives it a random UUID id, and
 * the five numeric fields start at zero. Setters store values as given, without validation.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_httpdownload表（HTTP下载结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_httpdownload")
public class THttpDownload {

	/**
	 * Each new object gets a distinct random key. setId overrides it, but never with null, per
	 * PrimaryKeyID.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private double fileSize;
	private double delay;
	private double duration;
	/**
	 * avgSpeed is kept as supplied. Nothing here computes it from fileSize and duration, so the
	 * three values are not checked against each other.
	 */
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

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public double getDelay() {
		return delay;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
}
