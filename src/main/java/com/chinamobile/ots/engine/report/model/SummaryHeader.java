/*
 * Plain holder of public string fields for a report summary header, with no behaviour of its own;
 * callers set and read the fields directly.
 */
package com.chinamobile.ots.engine.report.model;

/**
 * 报告摘要的表头信息
 */
public class SummaryHeader {
    public String time = "";
    public String model = "";// 型号
    public String osversion = "";// 操作系统版本
    /**
     * gps and gpsSpeed default to "--", the placeholder ReportNetworkUtil uses for a missing
     * location, while most earlier fields default to an empty string.
     */
    public String gps = "--";
    public String gpsSpeed = "--";
    public String network = "";
    public String network_name = "CMCC/CMNET";// 网络名称
    public String server = "";// SERVER
    public String localIp = "";// 终端IP
    public String publicIp = "";// 公网IP
    public String macAddr = "";// 终端MAC地址
    public String wifirssi = "";// wifi强度
    //小区ID与物理ID
    public String cell1 = "";
    public String cell2 = "";
    //信号强度
    public String rssi1 = "";
    public String rssi2 = "";
    public String mnc = "";
    public String apn = "";// 接入点名称
    /**
     * This field and all fields below it have no initialiser and stay null unless assigned.
     */
    public String mainufecturers;//制造商
    public String net1sinr, net1standard;
    public String net2sinr, net2standard;

    public String phoneNumber;
    public String userRole;
    public String description;
    public String logversion;
    public String province;
    public String district;
}
