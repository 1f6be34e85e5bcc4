/*
 * Holds one task record as a mutable bean whose id is a random UUID made at construction. Unlike
 * the result beans, time, duration and successrate are Strings that default to null, while uplink
 * and downlink are doubles, storge a long and recordtype an int, all starting at zero. Every value
 * passes through its accessor unchanged, and no field is checked against another.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_taskrecordinfo表（任务记录）的一行，主键为新生成的UUID
 */
@TableName(name = "t_taskrecordinfo")
public class TTaskRecordInfo {

	/**
	 * Each instance draws its own key. setId may replace it, but never with null, because
	 * PrimaryKeyID marks a non-null key.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	/**
	 * time is a String here, not a long as in the result beans, so no numeric ordering or
	 * conversion happens in this class.
	 */
	private String time;
	private String duration;
	private String type;
	private String staynetwork;
	private String trafficnetwork;
	private double uplink;
	private double downlink;
	private String gpscoordinate;
	/**
	 * storge is a long that defaults to 0 until set.
	 */
	private long storge;
	/**
	 * successrate is a String, so a value like "98%" and a value like "0.98" are both stored
	 * exactly as given.
	 */
	private String successrate;
	/**
	 * recordtype is a primitive int, so a record whose type was never set reads back as 0 rather
	 * than null.
	 */
	private int recordtype;
	private String appid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStaynetwork() {
		return staynetwork;
	}

	public void setStaynetwork(String staynetwork) {
		this.staynetwork = staynetwork;
	}

	public String getTrafficnetwork() {
		return trafficnetwork;
	}

	public void setTrafficnetwork(String trafficnetwork) {
		this.trafficnetwork = trafficnetwork;
	}

	public double getUplink() {
		return uplink;
	}

	public void setUplink(double uplink) {
		this.uplink = uplink;
	}

	public double getDownlink() {
		return downlink;
	}

	public void setDownlink(double downlink) {
		this.downlink = downlink;
	}

	public String getGpscoordinate() {
		return gpscoordinate;
	}

	public void setGpscoordinate(String gpscoordinate) {
		this.gpscoordinate = gpscoordinate;
	}

	public long getStorge() {
		return storge;
	}

	public void setStorge(long storge) {
		this.storge = storge;
	}

	public String getSuccessrate() {
		return successrate;
	}

	public void setSuccessrate(String successrate) {
		this.successrate = successrate;
	}

	public int getRecordtype() {
		return recordtype;
	}

	public void setRecordtype(int recordtype) {
		this.recordtype = recordtype;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
