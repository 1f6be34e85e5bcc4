/*
 * Builds the CREATE TABLE IF NOT EXISTS statements for the report database. getTableCommands calls
 * each builder in a fixed order and collects the seventeen SQL strings; the task-record and
 * tool-record builders are public for direct use as well. Every table has an id VARCHAR(64)
 * primary key plus scalar columns and no foreign keys, so no statement depends on another. The
 * name constants repeat the names written inside the SQL literals, so renaming a table means
 * editing both.
 */
package com.chinamobile.ots.engine.auto.db.util;

import java.util.ArrayList;
import java.util.List;

public class ReportDBSqlFactory {
	public static final String T_TaskRecordInfo = "t_taskrecordinfo";
	public static final String T_ToolRecordInfo = "t_toolrecordinfo";
	public static final String T_TrafficInfo = "t_trafficinfo";
	public static final String T_StayInfo = "t_stayinfo";
	public static final String T_Speedtest = "t_speedtest";
	public static final String T_Browse = "t_browse";
	public static final String T_HttpDownload = "t_httpdownload";
	public static final String T_HttpUpload = "t_httpupload";
	public static final String T_Ping = "t_ping";
	public static final String T_Sms = "t_sms";
	public static final String T_Mms = "t_mms";
	public static final String T_Dial = "t_dial";
	public static final String T_Answer = "t_answer";
	public static final String T_Email = "t_email";
	public static final String T_Video = "t_video";
	public static final String T_Dns = "t_dns";
	public static final String T_Monitor = "t_monitor";

	/**
	 * Returns a raw List of String. Because each statement uses IF NOT EXISTS, rerunning the list
	 * leaves existing tables untouched, so a column added here never reaches a table that already
	 * exists.
	 */
	public static List getTableCommands() {
		List taskTableCommands = new ArrayList();
		taskTableCommands.add(ReportDBSqlFactory.getTaskRecordInfoTableCommandsDBv2());
		taskTableCommands.add(ReportDBSqlFactory.getToolRecordInfoTableCommandsDBv2());
		taskTableCommands.add(ReportDBSqlFactory.getTrafficInfoTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getStayInfoTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getSpeedTestTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getBrowseTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getHttpDownloadTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getHttpUploadTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getPingTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getSmsTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getMmsTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getDialTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getAnswerTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getEmailTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getVideoTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getDnsTableCommands());
		taskTableCommands.add(ReportDBSqlFactory.getMonitorTableCommands());
		return taskTableCommands;

	}

	/**
	 * Pairs a LONG time and duration with network names, uplink and downlink, a GPS string,
	 * storge, a textual success rate, an integer recordtype and appid. Under SQLite affinity rules
	 * LONG would take numeric affinity and DOUBLE real.
	 */
	public static String getTaskRecordInfoTableCommandsDBv2() {
		String sql = "create table if not exists t_taskrecordinfo(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "duration LONG," + "type TEXT," + "staynetwork TEXT,"
				+ "trafficnetwork TEXT," + "uplink DOUBLE," + "downlink DOUBLE,"
				+ "gpscoordinate TEXT," + "storge LONG," + "successrate TEXT,"
				+ "recordtype Integer," + "appid TEXT" + ")";
		return sql;
	}

	/**
	 * Keeps time as text, with kpi, four generic text slots p1 to p4 and a reportPath.
	 */
	public static String getToolRecordInfoTableCommandsDBv2() {
		String sql = "create table if not exists t_toolrecordinfo(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time TEXT," + "type TEXT," + "network TEXT," + "kpi TEXT," + "p1 TEXT,"
				+ "p2 TEXT," + "p3 TEXT," + "p4 TEXT," + "reportPath TEXT," + "appid TEXT" + ")";
		return sql;
	}

	/**
	 * Up- and downlink values split into 2G, 3G, 4G and Wi-Fi columns against a date string.
	 */
	private static String getTrafficInfoTableCommands() {
		String sql = "create table if not exists t_trafficinfo(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "date TEXT," + "uplink2G DOUBLE," + "downlink2G DOUBLE," + "uplink3G DOUBLE,"
				+ "download3G DOUBLE," + "uplink4G DOUBLE," + "downlink4G DOUBLE,"
				+ "uplinkwifi DOUBLE," + "downlinkwifi DOUBLE" + ")";

		return sql;
	}

	/**
	 * Stay values for 2G, 3G and LTE as LONG columns against a date string.
	 */
	private static String getStayInfoTableCommands() {
		String sql = "create table if not exists t_stayinfo(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "date TEXT," + "stay2G LONG," + "stay3G LONG," + "stayLTE LONG" + ")";
		return sql;

	}

	/**
	 * A LONG time plus duration, delay and upload and download speeds as DOUBLE.
	 */
	private static String getSpeedTestTableCommands() {
		String sql = "create table if not exists t_speedtest(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "duration DOUBLE," + "delay DOUBLE," + "uploadSpeed DOUBLE,"
				+ "downloadSpeed DOUBLE" + ")";
		return sql;
	}

	/**
	 * Run time, success rate, average delay and avgEightyDelay, all DOUBLE.
	 */
	private static String getBrowseTableCommands() {
		String sql = "create table if not exists t_browse(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "runTime DOUBLE," + "successRate DOUBLE," + "avgDelay DOUBLE,"
				+ "avgEightyDelay DOUBLE" + ")";
		return sql;
	}

	/**
	 * File size, delay, duration and average speed per row.
	 */
	private static String getHttpDownloadTableCommands() {
		String sql = "create table if not exists t_httpdownload(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "fileSize DOUBLE," + "delay DOUBLE," + "duration DOUBLE,"
				+ "avgSpeed DOUBLE" + ")";
		return sql;
	}

	/**
	 * Same columns as t_httpdownload, but time is declared TEXT rather than LONG.
	 */
	private static String getHttpUploadTableCommands() {
		String sql = "create table if not exists t_httpupload(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time TEXT," + "fileSize DOUBLE," + "delay DOUBLE," + "duration DOUBLE,"
				+ "avgSpeed DOUBLE" + ")";
		return sql;
	}

	/**
	 * Address and test counts are stored as DOUBLE beside success rate and average delay.
	 */
	private static String getPingTableCommands() {
		String sql = "create table if not exists t_ping(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "addressCounts DOUBLE," + "testCounts DOUBLE,"
				+ "successRate DOUBLE," + "avgDelay DOUBLE" + ")";
		return sql;
	}

	/**
	 * A text target plus counts, success rate and average delay.
	 */
	private static String getSmsTableCommands() {
		String sql = "create table if not exists t_sms(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "target TEXT," + "counts DOUBLE," + "successRate DOUBLE,"
				+ "avgDelay DOUBLE" + ")";
		return sql;
	}

	/**
	 * Column list identical to t_sms; only the table name differs.
	 */
	private static String getMmsTableCommands() {
		String sql = "create table if not exists t_mms(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "target TEXT," + "counts DOUBLE," + "successRate DOUBLE,"
				+ "avgDelay DOUBLE" + ")";
		return sql;
	}

	/**
	 * Duration is TEXT here, while connecting and continuing times are DOUBLE.
	 */
	private static String getDialTableCommands() {
		String sql = "create table if not exists t_dial(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "duration TEXT," + "counts DOUBLE," + "successRate DOUBLE,"
				+ "connectingTime DOUBLE," + "continuingTime DOUBLE" + ")";
		return sql;
	}

	/**
	 * A textual testState alongside duration, success rate and counts.
	 */
	private static String getAnswerTableCommands() {
		String sql = "create table if not exists t_answer(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "duration TEXT," + "testState TEXT," + "successRate DOUBLE,"
				+ "counts DOUBLE" + ")";
		return sql;
	}

	/**
	 * Sender address, mail size, success rate and average speed.
	 */
	private static String getEmailTableCommands() {
		String sql = "create table if not exists t_email(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "sendAddress TEXT," + "mailSize DOUBLE," + "successRate DOUBLE,"
				+ "avgSpeed DOUBLE" + ")";
		return sql;
	}

	/**
	 * Load delay, buffer count and first and total buffering times.
	 */
	private static String getVideoTableCommands() {
		String sql = "create table if not exists t_video(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "loadDelay DOUBLE," + "bufferCounts DOUBLE,"
				+ "firstBufferTime DOUBLE," + "totalBufferTime DOUBLE" + ")";
		return sql;
	}

	/**
	 * Follows the ping layout but has duration where ping has testCounts.
	 */
	private static String getDnsTableCommands() {
		String sql = "create table if not exists t_dns(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "addressCounts DOUBLE," + "duration DOUBLE,"
				+ "successRate DOUBLE," + "avgDelay DOUBLE" + ")";
		return sql;
	}

	/**
	 * A type text with cpuAug, memAvg and downlink and uplink totals, all DOUBLE.
	 */
	private static String getMonitorTableCommands() {
		String sql = "create table if not exists t_monitor(" + "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG," + "type TEXT," + "cpuAug DOUBLE," + "memAvg DOUBLE,"
				+ "downlinkTotal DOUBLE," + "uplinkTotal DOUBLE" + ")";
		return sql;
	}

}
