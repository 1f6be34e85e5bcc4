/*
 * Carries one video result as a mutable bean. Construction gives it a random UUID id, and time and
 * the four doubles start at zero. Setters keep whatever they are given.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_video表（视频结果）的一行，主键为新生成的UUID
 */
@TableName(name = "t_video")
public class TVideo {

	/**
	 * Each instance gets its own random key. setId can replace it, but not with null under
	 * PrimaryKeyID.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private double loadDelay;
	/**
	 * bufferCounts is a double, so a count like 2 reads back as 2.0.
	 */
	private double bufferCounts;
	private double firstBufferTime;
	/**
	 * firstBufferTime and totalBufferTime are stored independently. Nothing here checks that the
	 * total is at least the first.
	 */
	private double totalBufferTime;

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

	public double getLoadDelay() {
		return loadDelay;
	}

	public void setLoadDelay(double loadDelay) {
		this.loadDelay = loadDelay;
	}

	public double getBufferCounts() {
		return bufferCounts;
	}

	public void setBufferCounts(double bufferCounts) {
		this.bufferCounts = bufferCounts;
	}

	public double getFirstBufferTime() {
		return firstBufferTime;
	}

	public void setFirstBufferTime(double firstBufferTime) {
		this.firstBufferTime = firstBufferTime;
	}

	public double getTotalBufferTime() {
		return totalBufferTime;
	}

	public void setTotalBufferTime(double totalBufferTime) {
		this.totalBufferTime = totalBufferTime;
	}
}
