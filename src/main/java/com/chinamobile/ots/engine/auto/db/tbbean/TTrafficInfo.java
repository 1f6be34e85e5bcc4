/*
 * Holds one per-date traffic record as a mutable bean. No key is generated: id stays null until
 * setDate or setId runs, and setDate also copies the date into id, so each date maps to one key.
 * The eight uplink and downlink figures are doubles starting at 0.0, set one at a time with no
 * totals computed.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

/**
 * t_trafficinfo表（每日流量，按日期一行）的一行，主键取日期
 */
@TableName(name = "t_trafficinfo")
public class TTrafficInfo {

	/**
	 * The key starts null, and PrimaryKeyID requires it to be non-null. So setDate or setId must
	 * run before the bean is stored.
	 */
	@PrimaryKeyID
	private String id;
	private String date;
	private double uplink2G;
	private double downlink2G;
	private double uplink3G;
	/**
	 * The 3G download figure is held under the name download3G, with accessors getDownload3G and
	 * setDownload3G, while the other networks use downlink names.
	 */
	private double download3G;
	private double uplink4G;
	private double downlink4G;
	private double uplinkwifi;
	private double downlinkwifi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Setting the date also overwrites id, so a later setDate discards any key set earlier. For
	 * example, setDate(d) makes getId() return d.
	 */
	public void setDate(String date) {
		this.date = date;
		this.id = date;
	}

	public double getUplink2G() {
		return uplink2G;
	}

	public void setUplink2G(double uplink2G) {
		this.uplink2G = uplink2G;
	}

	public double getDownlink2G() {
		return downlink2G;
	}

	public void setDownlink2G(double downlink2G) {
		this.downlink2G = downlink2G;
	}

	public double getUplink3G() {
		return uplink3G;
	}

	public void setUplink3G(double uplink3G) {
		this.uplink3G = uplink3G;
	}

	public double getDownload3G() {
		return download3G;
	}

	public void setDownload3G(double download3G) {
		this.download3G = download3G;
	}

	public double getUplink4G() {
		return uplink4G;
	}

	public void setUplink4G(double uplink4G) {
		this.uplink4G = uplink4G;
	}

	public double getDownlink4G() {
		return downlink4G;
	}

	public void setDownlink4G(double downlink4G) {
		this.downlink4G = downlink4G;
	}

	public double getUplinkwifi() {
		return uplinkwifi;
	}

	public void setUplinkwifi(double uplinkwifi) {
		this.uplinkwifi = uplinkwifi;
	}

	public double getDownlinkwifi() {
		return downlinkwifi;
	}

	public void setDownlinkwifi(double downlinkwifi) {
		this.downlinkwifi = downlinkwifi;
	}
}
