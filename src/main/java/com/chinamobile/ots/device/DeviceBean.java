package com.chinamobile.ots.device;

import java.util.Date;

/**
 * Plain holder for device properties. Every field is a String except lastUpdateTime, and no setter
 * validates or trims its input. DeviceInfoManager fills this bean and stores it as one object in
 * its "deviceInfo" preferences.
 */
public class DeviceBean {
	/**
	 * DeviceInfoManager sets this to the MD5 of Build.MODEL concatenated with the IMEI. It stays
	 * "" when MD5 is unavailable.
	 */
	private String authKey;
	/*
	 * 机型
	 */
	private String model;

	/*
	 * 设备用途描述
	 */
	private String info;

	/*
	 * 设备类型
	 */
	private String type;

	/*
	 * 厂商
	 */
	private String mfr;

	/*
	 * 归属者
	 */
	private String belong;

	/**
	 * DeviceInfoManager always sets this to "android".
	 */
	private String os;

	private String osVer;
	/*
	 * OSVersionCode
	 */
	private String osVerCode;

	/*
	 * IMEI
	 */
	private String imei;

	private String mac;

	private String hwVer;

	private String fwVer;

	/*
	 * kernel version
	 */
	private String kernelVer;
	/*
	 * internal version
	 */
	private String internalVer;
	/*
	 * BaseBand Version
	 */
	private String bbVer;

	/**
	 * Holds the screen resolution string from DeviceInfoUtil.getResolution.
	 */
	private String distinguish;

	/**
	 * Holds the CPU name and current frequency joined by a single comma, e.g. "name,freq".
	 */
	private String cpu;

	/**
	 * DeviceInfoManager never sets this field, and it stays null unless a caller sets it.
	 */
	private String cpuPercent;

	/**
	 * Holds the total RAM as a human-readable size string, not a byte count.
	 */
	private String memory;

	private String img;

	private String moreinfo;

	/*
	 * 最后一次更新这个对象的时间
	 */
	private Date lastUpdateTime;

	/*
	 * 电池余量
	 */
	private String battery;

	/*
	 * 可用内存
	 */
	private String freeRAM;

	/*
	 * 内存使用占比, 百分比
	 */
	private String occupyRAM;

	/**
	 * @return the authKey
	 */
	public String getAuthKey() {
		return authKey;
	}

	/**
	 * @param authKey the authKey to set
	 */
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the mfr
	 */
	public String getMfr() {
		return mfr;
	}

	/**
	 * @param mfr
	 *            the mfr to set
	 */
	public void setMfr(String mfr) {
		this.mfr = mfr;
	}

	/**
	 * @return the belong
	 */
	public String getBelong() {
		return belong;
	}

	/**
	 * @param belong
	 *            the belong to set
	 */
	public void setBelong(String belong) {
		this.belong = belong;
	}

	/**
	 * @return the os
	 */
	public String getOs() {
		return os;
	}

	/**
	 * @param os
	 *            the os to set
	 */
	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * @return the osVer
	 */
	public String getOsVer() {
		return osVer;
	}

	/**
	 * @param osVer
	 *            the osVer to set
	 */
	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	/**
	 * @return the imei
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * @param imei
	 *            the imei to set
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * @param mac
	 *            the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * @return the hwVer
	 */
	public String getHwVer() {
		return hwVer;
	}

	/**
	 * @param hwVer
	 *            the hwVer to set
	 */
	public void setHwVer(String hwVer) {
		this.hwVer = hwVer;
	}

	/**
	 * @return the fwVer
	 */
	public String getFwVer() {
		return fwVer;
	}

	/**
	 * @param fwVer
	 *            the fwVer to set
	 */
	public void setFwVer(String fwVer) {
		this.fwVer = fwVer;
	}

	/**
	 * @return the bbVer
	 */
	public String getBbVer() {
		return bbVer;
	}

	/**
	 * @param bbVer
	 *            the bbVer to set
	 */
	public void setBbVer(String bbVer) {
		this.bbVer = bbVer;
	}

	/**
	 * @return the distinguish
	 */
	public String getDistinguish() {
		return distinguish;
	}

	/**
	 * @param distinguish
	 *            the distinguish to set
	 */
	public void setDistinguish(String distinguish) {
		this.distinguish = distinguish;
	}

	/**
	 * @return the cpu
	 */
	public String getCpu() {
		return cpu;
	}

	/**
	 * @param cpu
	 *            the cpu to set
	 */
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	/**
	 * @return the memory
	 */
	public String getMemory() {
		return memory;
	}

	/**
	 * @param memory
	 *            the memory to set
	 */
	public void setMemory(String memory) {
		this.memory = memory;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @param img
	 *            the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @return the moreinfo
	 */
	public String getMoreinfo() {
		return moreinfo;
	}

	/**
	 * @param moreinfo
	 *            the moreinfo to set
	 */
	public void setMoreinfo(String moreinfo) {
		this.moreinfo = moreinfo;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * @return kernelVer
	 */
	public String getKernelVer() {
		return kernelVer;
	}

	/**
	 * @param kernelVer
	 *            the kernelVer to set
	 */
	public void setKernelVer(String kernelVer) {
		this.kernelVer = kernelVer;
	}
	
	/**
	 * @return the internalVer
	 */
	public String getInternalVer() {
		return internalVer;
	}

	/**
	 * @param internalVer
	 *            the internalVer to set
	 */
	public void setInternalVer(String internalVer) {
		this.internalVer = internalVer;
	}


	/**
	 * @return the osVerCode
	 */
	public String getOsVerCode() {
		return osVerCode;
	}

	/**
	 * @param osVerCode
	 *            the osVerCode to set
	 */
	public void setOsVerCode(String osVerCode) {
		this.osVerCode = osVerCode;
	}
	
	/**
	 * @return the battery
	 */
	public String getBattery() {
		return battery;
	}

	/**
	 * @param battery
	 *            the battery to set
	 */
	public void setBattery(String battery) {
		this.battery = battery;
	}
	
	/**
	 * @return the freeRAM
	 */
	public String getFreeRAM() {
		return freeRAM;
	}

	/**
	 * @param freeRAM
	 *            the freeRAM to set
	 */
	public void setFreeRAM(String freeRAM) {
		this.freeRAM = freeRAM;
	}
	
	/**
	 * @return the occupyRAM
	 */
	public String getOccupyRAM() {
		return occupyRAM;
	}

	/**
	 * @param occupyRAM
	 *            the occupyRAM to set
	 */
	public void setOccupyRAM(String occupyRAM) {
		this.occupyRAM = occupyRAM;
	}
	
	
	/**
	 * @return the cpuPercent
	 */
	public String getCpuPercent() {
		return cpuPercent;
	}

	/**
	 * @param cpuPercent
	 *            the cpuPercent to set
	 */
	public void setCpuPercent(String cpuPercent) {
		this.cpuPercent = cpuPercent;
	}

	@Override
	public String toString() {
		StringBuilder builder=new StringBuilder();
		builder.append("authKey: ").append(getAuthKey()).append(", ");
		builder.append("model: ").append(getModel()).append(", ");
		builder.append("info: ").append(getInfo()).append(", ");
		builder.append("type: ").append(getType()).append(", ");
		builder.append("mfr: ").append(getMfr()).append(", ");
		builder.append("belong: ").append(getBelong()).append(", ");
		builder.append("os: ").append(getOs()).append(", ");
		builder.append("osVer: ").append(getOsVer()).append(", ");
		// osVerCode is appended with no label before it.
		builder.append(getOsVerCode()).append(", ");
		builder.append("imei: ").append(getImei()).append(", ");
		builder.append("mac: ").append(getMac()).append(", ");
		builder.append("hwVer: ").append(getHwVer()).append(", ");
		// This separator has no trailing space, unlike the others.
		builder.append("fwVer: ").append(getFwVer()).append(",");
		builder.append("kernelVer: ").append(getKernelVer()).append(", ");
		builder.append("bbVer: ").append(getBbVer()).append(", ");
		builder.append("internalVer: ").append(getInternalVer()).append(", ");
		builder.append("distinguish: ").append(getDistinguish()).append(", ");
		builder.append("cpu: ").append(getCpu()).append(", ");
		builder.append("cpu Percent: ").append(getCpuPercent()).append(", ");
		builder.append("memory: ").append(getMemory()).append(", ");
		builder.append("img: ").append(getImg()).append(", ");
		builder.append("moreInfo: ").append(getMoreinfo()).append(", ");
		builder.append("lastUpdateTime: ").append(getLastUpdateTime());
		return builder.toString();
	}
	
}
