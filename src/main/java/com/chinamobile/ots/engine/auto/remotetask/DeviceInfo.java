/*
 * Plain mutable holder for one device's descriptive attributes: identity, model, OS, hardware and
 * firmware versions, and last update time. It stores values only, with no validation or other
 * behaviour. DeviceUtils.convertDeviceBeanToJson reads every getter except getId and copies each
 * value into a string map under snake_case keys, with the date formatted as text, before Gson
 * serialises the map. A field added here reaches that JSON only if that method is extended as
 * well.
 */
package com.chinamobile.ots.engine.auto.remotetask;

import java.util.Date;

public class DeviceInfo {

	/** 
	 * 序列ID
	 */

	private Integer id;

	/** 
	 * 授权码
	 */

	private String authKey;

	/** 
	 * 设备型号
	 */

	private String model;

	/** 
	 * 设备简称
	 */

	private String info;

	/** 
	 * 手机 平板 pad
	 */

	private String type;

	/** 
	 * 手机品牌
	 */

	private String mfr;

	/** 
	 * 所属地
	 */

	private String belong;

	/** 
	 * 手机操作系统(安卓 IOS)
	 */

	private String os;

	/** 
	 * 操作系统版本
	 */

	private String osVer;

	/** 
	 * 手机序列号
	 */

	private String imei;

	/** 
	 * 设备MAC
	 */

	private String mac;

	/** 
	 * 核心板版本
	 */

	private String hwVer;

	/** 
	 * 固件版本
	 */

	private String fwVer;

	/** 
	 * 基带版本
	 */

	private String bbVer;

	/** 
	 * 设备分辨率
	 */

	private String distinguish;

	/** 
	 * CPU
	 */

	private String cpu;

	/** 
	 * 运行内存
	 */

	private String memory;

	/** 
	 * 设备IMG图片
	 */

	private String img;

	/** 
	 * 备注
	 */

	private String moreinfo;

	/** 
	 * 最后一次更新时间
	 */

	private Date lastUpdateTime;

	/**
	 * Leaves every field null, so callers fill it through the setters; a lastUpdateTime still null
	 * at conversion is written as an empty string by DeviceUtils.convertDateToString.
	 */
	public DeviceInfo() {
	}

	/**
	 * Assigns all twenty fields in declaration order. The parameters are positional and almost all
	 * are String, so swapping two of them, for example osVer and imei, still compiles and stores
	 * the values in the wrong fields.
	 */
	public DeviceInfo(Integer id, String authKey, String model, String info, String type, String mfr, String belong, String os, String osVer, String imei,
			String mac, String hwVer, String fwVer, String bbVer, String distinguish, String cpu, String memory, String img, String moreinfo, Date lastUpdateTime) {

		this.id = id;
		this.authKey = authKey;
		this.model = model;
		this.info = info;
		this.type = type;
		this.mfr = mfr;
		this.belong = belong;
		this.os = os;
		this.osVer = osVer;
		this.imei = imei;
		this.mac = mac;
		this.hwVer = hwVer;
		this.fwVer = fwVer;
		this.bbVer = bbVer;
		this.distinguish = distinguish;
		this.cpu = cpu;
		this.memory = memory;
		this.img = img;
		this.moreinfo = moreinfo;
		// The Date reference is stored as passed, so a later change the caller makes to that same
		// Date object shows through getLastUpdateTime.
		this.lastUpdateTime = lastUpdateTime;

	}

	/**
	 * Not read by DeviceUtils.convertDeviceBeanToJson, so the id never appears in the JSON built
	 * there.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Sent under the key authkey inside the deviceinfo JSON object.
	 */
	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Serialised under the key device_firm, a name not derived from mfr.
	 */
	public String getMfr() {
		return mfr;
	}

	public void setMfr(String mfr) {
		this.mfr = mfr;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getHwVer() {
		return hwVer;
	}

	public void setHwVer(String hwVer) {
		this.hwVer = hwVer;
	}

	public String getFwVer() {
		return fwVer;
	}

	public void setFwVer(String fwVer) {
		this.fwVer = fwVer;
	}

	public String getBbVer() {
		return bbVer;
	}

	public void setBbVer(String bbVer) {
		this.bbVer = bbVer;
	}

	/**
	 * Holds the screen resolution text; the JSON key used for it is device_resolution.
	 */
	public String getDistinguish() {
		return distinguish;
	}

	public void setDistinguish(String distinguish) {
		this.distinguish = distinguish;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMoreinfo() {
		return moreinfo;
	}

	public void setMoreinfo(String moreinfo) {
		this.moreinfo = moreinfo;
	}

	/**
	 * Returns the stored Date object itself; DeviceUtils formats it as yyyy-MM-dd HH:mm:ss for
	 * last_update_time, or an empty string when it is null.
	 */
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
