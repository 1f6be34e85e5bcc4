/*
 * Holds one tool-test record as a mutable bean with a random UUID id made at construction. type,
 * network, reportPath and appid are Strings starting at null, while time, kpi and p1 through p4
 * start at zero. Accessors store and return values as given, with no cross-field checks.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

import java.util.UUID;

/**
 * t_toolrecordinfo表（能力测试记录）的一行，主键为新生成的UUID
 */
@TableName(name = "t_toolrecordinfo")
public class TToolRecordInfo {

	/**
	 * The key is generated per object. setId replaces it, and a null value breaks the PrimaryKeyID
	 * rule.
	 */
	@PrimaryKeyID
	private String id = UUID.randomUUID().toString();
	private long time;
	private String type;
	private String network;
	private double kpi;
	private double p1;
	private double p2;
	private double p3;
	/**
	 * kpi and the four p fields are independent doubles. Setting any one leaves the others
	 * unchanged at their current value, 0.0 if never set.
	 */
	private double p4;
	/**
	 * reportPath is kept as a plain String. Nothing here checks that it names an existing file.
	 */
	private String reportPath;
	private String appid;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public double getKpi() {
		return kpi;
	}

	public void setKpi(double kpi) {
		this.kpi = kpi;
	}

	public double getP1() {
		return p1;
	}

	public void setP1(double p1) {
		this.p1 = p1;
	}

	public double getP2() {
		return p2;
	}

	public void setP2(double p2) {
		this.p2 = p2;
	}

	public double getP3() {
		return p3;
	}

	public void setP3(double p3) {
		this.p3 = p3;
	}

	public double getP4() {
		return p4;
	}

	public void setP4(double p4) {
		this.p4 = p4;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
