/*
 * Records one timed user behavior and writes its results to report tables through
 * ReportDBCRUDUtil. recordBeginningAction snapshots the start time, four traffic counters and the
 * network codes. recordEndingAction reads the counters again and turns the differences into KB
 * totals, put into the bucket for the traffic network. recordEndingActionIntoDB then saves a tool
 * record, a task record and running per-date traffic and stay rows. Separately,
 * insertKpiToDBWithFilter pulls result text out of engine log lines, and insertKpiToDB parses it
 * into one table row chosen by the behavior type. It also leaves param1 to param4 and kpi set, and
 * saveRecords writes whatever values were last stored there into the tool record.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.tbbean.TAnswer;
import com.chinamobile.ots.engine.auto.db.tbbean.TBrowse;
import com.chinamobile.ots.engine.auto.db.tbbean.TDial;
import com.chinamobile.ots.engine.auto.db.tbbean.TDns;
import com.chinamobile.ots.engine.auto.db.tbbean.TEmail;
import com.chinamobile.ots.engine.auto.db.tbbean.THttpDownload;
import com.chinamobile.ots.engine.auto.db.tbbean.TMms;
import com.chinamobile.ots.engine.auto.db.tbbean.TMonitor;
import com.chinamobile.ots.engine.auto.db.tbbean.TPing;
import com.chinamobile.ots.engine.auto.db.tbbean.TSms;
import com.chinamobile.ots.engine.auto.db.tbbean.TSpeedTest;
import com.chinamobile.ots.engine.auto.db.tbbean.TStayInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TToolRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTrafficInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TVideo;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 跟踪记录行为、输出报告 用于记录一个任务，同时将该任务记录到数据库，并记录该任务的特定 KPI 到各个类型的表
 */
public class UserBehaviorMonitor {
	// 全局开关，true 开启，false 关闭
	private boolean enabled = true;
	// 监听的时间段起始时间
	private long startTime = 0;
	// 监听的时间段时长（毫秒）
	private long durationMillis = 0;
	/**
	 * Milliseconds spent on each mobile network for the last ending call; at most one is nonzero,
	 * and WiFi has no stay field.
	 */
	private long durationStay2G = 0;
	private long durationStay3G = 0;
	private long durationStayLTE = 0;
	// 遍历行为时记录当前行为的type,用于记录 KPI
	private String type = "";
	// 遍历行为时记录当前行为的recordtype,用于记录 KPI
	private int recordType = 0;
	/**
	 * Written only by the three-argument recordBeginningAction and copied into the tool and task
	 * records; the one-argument overload leaves it as it was.
	 */
	private String appId;
	// 此时间段用户停留在哪一级网络上，1-2G，2-3G，3-LTE，4-WiFi
	private String stayNetwork = "";
	// 此时间段用户在哪一级网络上产生流量
	private String trafficNetwork = "";
	/**
	 * Raw counter snapshots from TrafficStatsUtil, read in the same order at the start and at the
	 * end so each pair subtracts cleanly.
	 */
	private long uplinkWifiStart = 0;
	private long downlinkWifiStart = 0;
	private long uplinkWifiEnd = 0;
	private long downlinkWifiEnd = 0;
	private long uplinkMobileStart = 0;
	private long downlinkMobileStart = 0;
	private long uplinkMobileEnd = 0;
	private long downlinkMobileEnd = 0;
	/**
	 * Each total is (end - start) / 1024 done in long arithmetic, so the fraction is dropped
	 * before widening: a 1500 delta gives 1.0, not about 1.46.
	 */
	private double uplinkWifiTotal = 0;
	private double downlinkWifiTotal = 0;
	private double uplinkMobileTotal = 0;
	private double downlinkMobileTotal = 0;
	/**
	 * The totals for the network in trafficNetwork only; the 2G, 3G, LTE and WIFI pairs below hold
	 * the same values in their own bucket and zero elsewhere.
	 */
	private double uplinkTotal = 0;
	private double downlinkTotal = 0;
	private double uplink2G = 0;
	private double downlink2G = 0;
	private double uplink3G = 0;
	private double downlink3G = 0;
	private double uplinkLTE = 0;
	private double downlinkLTE = 0;
	private double uplinkWIFI = 0;
	private double downlinkWIFI = 0;
	/**
	 * Result strings already handled by insertKpiToDB, matched by exact equality; it keeps growing
	 * until clear() is called.
	 */
	private ArrayList processedRecords = null;
	/**
	 * Last four values parsed by insertKpiToDB; what each one means depends on which type branch
	 * set it.
	 */
	private double param1 = 0;
	private double param2 = 0;
	private double param3 = 0;
	private double param4 = 0;
	/**
	 * The one parsed value chosen per branch as the headline figure, saved with the tool record.
	 */
	private double kpi = 0;

	/**
	 * use this context to get network info ,traffic consumption and so on
	 */
	private Context mContext;

	public Context getmContext() {
		return mContext;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Whole seconds by integer division: 2500 ms gives 2.
	 */
	public long getDuration() {
		return durationMillis / 1000;
	}

	/**
	 * Same ms-to-seconds truncation as getDuration; saveRecords instead stores the raw
	 * milliseconds in the stay table.
	 */
	public long getDurationStay2G() {
		return durationStay2G / 1000;
	}

	public long getDurationStay3G() {
		return durationStay3G / 1000;
	}

	public long getDurationStayLTE() {
		return durationStayLTE / 1000;
	}

	public String getType() {
		return type;
	}

	public String getStayNetwork() {
		return stayNetwork;
	}

	public String getTrafficnetwork() {
		return trafficNetwork;
	}

	public long getTrafficuplinkWifiStart() {
		return uplinkWifiStart;
	}

	public long getTrafficdownlinkWifiStart() {
		return downlinkWifiStart;
	}

	public long getTrafficuplinkWifiEnd() {
		return uplinkWifiEnd;
	}

	public long getTrafficdownlinkWifiEnd() {
		return downlinkWifiEnd;
	}

	public long getTrafficuplinkMobileStart() {
		return uplinkMobileStart;
	}

	public long getTrafficdownlinkMobileStart() {
		return downlinkMobileStart;
	}

	public long getTrafficuplinkMobileEnd() {
		return uplinkMobileEnd;
	}

	public long getTrafficdownlinkMobileEnd() {
		return downlinkMobileEnd;
	}

	public double getTrafficuplinkWifiTotal() {
		return uplinkWifiTotal;
	}

	public double getTrafficdownlinkWifiTotal() {
		return downlinkWifiTotal;
	}

	public double getTrafficuplinkMobileTotal() {
		return uplinkMobileTotal;
	}

	public double getTrafficdownlinkMobileTotal() {
		return downlinkMobileTotal;
	}

	public double getTrafficuplinkTotal() {
		return uplinkTotal;
	}

	public double getTrafficdownlinkTotal() {
		return downlinkTotal;
	}

	public double getTrafficuplink2G() {
		return uplink2G;
	}

	public double getTrafficdownlink2G() {
		return downlink2G;
	}

	public double getTrafficuplink3G() {
		return uplink3G;
	}

	public double getTrafficdownlink3G() {
		return downlink3G;
	}

	public double getTrafficuplinkLTE() {
		return uplinkLTE;
	}

	public double getTrafficdownlinkLTE() {
		return downlinkLTE;
	}

	public double getTrafficuplinkWIFI() {
		return uplinkWIFI;
	}

	public double getTrafficdownlinkWIFI() {
		return downlinkWIFI;
	}

	/**
	 * constructor
	 * 
	 * @param context
	 *            use this context to get network info ,traffic consumption and
	 *            so on
	 */
	public UserBehaviorMonitor(Context context) {
		// Monitoring defaults to on.
		this(context, true);
	}

	/**
	 * constructor
	 * 
	 * @param context
	 *            use this context to get network info ,traffic consumption and
	 *            so on
	 * @param enabled
	 *            global switch
	 */
	public UserBehaviorMonitor(Context context, boolean enabled) {
		this.mContext = context;
		this.enabled = enabled;
		// The dedupe list exists from construction onward, so insertKpiToDB can call contains on
		// it without a null check.
		this.processedRecords = new ArrayList();
	}

	/**
	 * call this method when a behavior begins the recorded data will be part of
	 * a DB record
	 * 
	 * @param typeString
	 *            统计type
	 */
	public void recordBeginningAction(String typeString) {
		// 在用户行为开始处插桩
		this.startTime = System.currentTimeMillis();
		// type drives both the KPI branch chosen in insertKpiToDB and the type column of every
		// saved record.
		this.type = typeString;
		// These four readings are the baselines that recordEndingAction subtracts from.
		downlinkWifiStart = TrafficStatsUtil.getWifiDownFlux();
		uplinkWifiStart = TrafficStatsUtil.getWifiFlux();
		downlinkMobileStart = TrafficStatsUtil.getMobileDownFlux();
		uplinkMobileStart = TrafficStatsUtil.getMobileUpFlux();
		// Maps the network type to a code: 2G is "1", 3G is "2", LTE is "3". Any other type leaves
		// stayNetwork at its earlier value, which starts as "".
		String netType = NetworkUtil.getCurrentInUseNetworkType(mContext);
		if (netType.equals("2G"))
			this.stayNetwork = "1";
		else if (netType.equals("3G"))
			this.stayNetwork = "2";
		else if (netType.equals("LTE"))
			this.stayNetwork = "3";
		// WiFi wins over mobile, so traffic is counted as "4" even when a mobile type was seen. If
		// neither is connected, trafficNetwork keeps its previous value.
		if (NetworkUtil.isWifiConnected(mContext)) {
			this.trafficNetwork = "4";
		} else if (NetworkUtil.isMobileConnected(mContext)) {
			// On mobile the traffic bucket equals the stay code, so "3" means LTE in both fields.
			this.trafficNetwork = this.stayNetwork;
		}
	}

	/**
	 * call this method when a behavior begins the recorded data will be part of
	 * a DB record
	 * 
	 * @param typeString
	 *            统计type
	 * @param stringRecordType
	 *            统计recordtype
	 */
	public void recordBeginningAction(String typeString,
			int stringRecordType, String appId) {
		// 在用户行为开始处插桩
		this.recordType = stringRecordType;
		// recordType and appId are set before delegating, and the delegate overwrites neither of
		// them.
		this.appId = appId;
		recordBeginningAction(typeString);
	}

	/**
	 * call this method when a behavior ends the recorded data will be part of a
	 * DB record
	 */
	public boolean recordEndingAction() {
		// The duration is measured from the startTime of the last begin call; without one,
		// startTime is 0 and the whole epoch time is counted.
		durationMillis = System.currentTimeMillis() - startTime;
		downlinkWifiEnd = TrafficStatsUtil.getWifiDownFlux();
		uplinkWifiEnd = TrafficStatsUtil.getWifiFlux();
		downlinkMobileEnd = TrafficStatsUtil.getMobileDownFlux();
		uplinkMobileEnd = TrafficStatsUtil.getMobileUpFlux();
		// Example: a WiFi download counter going from 10240 to 30720 gives downlinkWifiTotal 20.0.
		downlinkWifiTotal = (downlinkWifiEnd - downlinkWifiStart) / 1024;
		uplinkWifiTotal = (uplinkWifiEnd - uplinkWifiStart) / 1024;
		downlinkMobileTotal = (downlinkMobileEnd - downlinkMobileStart) / 1024;
		uplinkMobileTotal = (uplinkMobileEnd - uplinkMobileStart) / 1024;
		// Only the bucket of trafficNetwork is assigned. Per-network fields are first reset to 0,
		// so nothing from an earlier call on this instance is kept. When trafficNetwork is ""
		// nothing else is assigned.
		this.downlink2G = this.uplink2G = 0;
		this.downlink3G = this.uplink3G = 0;
		this.downlinkLTE = this.uplinkLTE = 0;
		this.downlinkWIFI = this.uplinkWIFI = 0;
		this.durationStay2G = this.durationStay3G = this.durationStayLTE = 0;
		// Example: with trafficNetwork "3" and 50.0 KB of mobile download, downlinkTotal and
		// downlinkLTE both become 50.0 and durationStayLTE becomes durationMillis. The WiFi branch
		// below sets no stay duration.
		if (this.trafficNetwork.equals("1")) {
			this.downlinkTotal = this.downlink2G = downlinkMobileTotal;
			this.uplinkTotal = this.uplink2G = uplinkMobileTotal;
			this.durationStay2G = durationMillis;
		} else if (this.trafficNetwork.equals("2")) {
			this.downlinkTotal = this.downlink3G = downlinkMobileTotal;
			this.uplinkTotal = this.uplink3G = uplinkMobileTotal;
			this.durationStay3G = durationMillis;
		} else if (this.trafficNetwork.equals("3")) {
			this.downlinkTotal = this.downlinkLTE = downlinkMobileTotal;
			this.uplinkTotal = this.uplinkLTE = uplinkMobileTotal;
			this.durationStayLTE = durationMillis;
		} else if (this.trafficNetwork.equals("4")) {
			this.downlinkTotal = this.downlinkWIFI = downlinkWifiTotal;
			this.uplinkTotal = this.uplinkWIFI = uplinkWifiTotal;
		}
		// 结束处插桩结束行为处理
		return true;
	}

	/**
	 * call this method when a behavior ends the recorded data will be part of a
	 * DB record
	 */
	public void recordEndingActionIntoDB(String[] resultFilePaths) {
		// recordEndingAction returns true on every path, so the enabled flag alone decides whether
		// anything is saved.
		if (recordEndingAction() == true) {
			if (this.enabled == true) {
				saveRecords(resultFilePaths);
			}
		}
	}

	/**
	 * 在引擎返回记录后，遍历记录，取出每一条kpi，更新至数据库，并过滤掉相同的记录
	 * 
	 * @param caseObject
	 * @param result
	 */
	public synchronized void insertKpiToDBWithFilter(CaseObject caseObject,
			ArrayList result) {
		// 在打印log处插桩，从而得到req和kpi
		if (this.enabled == false)
			return;
		// The loop walks a shallow copy, so later changes to the caller's list do not reach this
		// iteration.
		ArrayList temp = (ArrayList) result.clone();
		Iterator tempIt = temp.iterator();
		while (tempIt.hasNext()) {
			String singleLog = (String) tempIt.next();
			// A line is used only if it holds both "|result" and "|kpi"; others, and null entries,
			// are skipped.
			if (singleLog != null && singleLog.contains("|result")
					&& singleLog.contains("|kpi")) {
				String[] message = null;
				// The text after the first result marker, cut at the first "|kpi", is the payload.
				// Example: "a|result|1(s)$20(ms)$5(Mbps)$2(Mbps)|kpi|x" yields
				// "1(s)$20(ms)$5(Mbps)$2(Mbps)".
				if (singleLog.contains("|result|")) {
					message = singleLog.split("\\|result\\|");
				} else {
					message = singleLog.split("\\|result");
				}
				String resultInfo = message[1].split("\\|kpi")[0];
				// Every row is stamped with the startTime of the current behavior, not with the
				// time the log line was written.
				insertKpiToDB(resultInfo, startTime);
			}
		}
	}

	/**
	 * 针对特定类型的引擎返回值，分析出具体的 KPI,写入对应的数据库表
	 * 
	 * @param resultInfo
	 * @param startTime
	 */
	public synchronized void insertKpiToDB(final String resultInfo,
			final long startTime) {
		// Without a database instance nothing is recorded, not even in the dedupe list.
		if (ReportDBCRUDUtil.getInstance() == null)
			return;
		// The string is marked processed before parsing, so if parsing throws, a later identical
		// string is still skipped.
		if (this.processedRecords.contains(resultInfo))
			return;
		else
			this.processedRecords.add(resultInfo);
		// The payload is split on a literal "$". Every branch reads params[3], so fewer than four
		// fields throws, and leftover unit text makes parseDouble throw NumberFormatException.
		String[] params = resultInfo.split("\\$");
		// The type is matched by substring and the branches are tried in order, so the first match
		// wins. A type matching none inserts nothing and leaves param1 to param4 and kpi
		// unchanged.
		if (type.contains("01001") || type.contains("63008")) {
			// Speed Test
			this.param1 = Double.parseDouble(params[0].replace("(s)", ""));
			this.param2 = Double.parseDouble(params[1].replace("(ms)", ""));
			String param3String = params[2];
			// Speeds are kept in Mbps: "2.5(Mbps)" gives 2.5 and "2500(Kbps)" gives 2.5.
			if (param3String.contains("(Mbps)")) {
				param3String = param3String.replace("(Mbps)", "");
			} else if (param3String.contains("(Kbps)")) {
				param3String = String.valueOf(Double.parseDouble(param3String.replace("(Kbps)", "")) / 1000);
			}
			this.param3 = Double.parseDouble(param3String);
			String param4String = params[3];
			if (param4String.contains("(Mbps)")) {
				param4String = param4String.replace("(Mbps)", "");
			} else if (param4String.contains("(Kbps)")) {
				param4String = String.valueOf(Double.parseDouble(param4String.replace("(Kbps)", "")) / 1000);
			}
			this.param4 = Double.parseDouble(param4String);
			TSpeedTest ts = new TSpeedTest();
			ts.setTime(startTime);
			ts.setDelay(this.param2);
			ts.setDownloadSpeed(param3);
			ts.setUploadSpeed(param4);
			ts.setDuration(this.param1);
			this.kpi = this.param3;
			ReportDBCRUDUtil.getInstance().insert(ts, false);
		} else if (type.contains("02001") || type.contains("63009")) {
			// SwipeBrowse
			this.param1 = Double.parseDouble(params[0]);
			this.param2 = Double.parseDouble(params[1].replace("(%)", ""));
			this.param3 = Double.parseDouble(params[2].replace("(ms)", ""));
			this.param4 = Double.parseDouble(params[3].replace("(ms)", ""));
			TBrowse tb = new TBrowse();
			tb.setTime(startTime);
			tb.setAvgDelay(this.param3);
			tb.setAvgEightyDelay(this.param4);
			tb.setRunTime(this.param1);
			tb.setSuccessRate(this.param2);
			this.kpi = this.param3;
			ReportDBCRUDUtil.getInstance().insert(tb, true);
		} else if (type.contains("05001")) {
			// Dial
			this.param1 = Double.parseDouble(params[0].replace("(s)", ""));
			this.param2 = Double.parseDouble(params[1].replace("(s)", ""));
			this.param3 = Double.parseDouble(params[2].replace("%", ""));
			this.param4 = Double.parseDouble(params[3]);
			double continuingTime = Double.parseDouble(params[3].replace("(s)",
					""));
			TDial td = new TDial();
			td.setConnectingTime(this.param1);
			td.setContinuingTime(continuingTime);
			td.setDuration(this.param2);
			td.setSuccessRate(this.param3);
			td.setTime(startTime);
			this.kpi = this.param1;
			ReportDBCRUDUtil.getInstance().insert(td, true);
		} else if (type.contains("05004")) {
			// Answer
			this.param1 = Double.parseDouble(params[0].replace("(s)", ""));
			this.param2 = 0;
			this.param3 = Double.parseDouble(params[2].replace("%", ""));
			this.param4 = Double.parseDouble(params[3]);
			TAnswer ta = new TAnswer();
			ta.setCounts(this.param4);
			ta.setDuration(this.param1);
			ta.setSuccessRate(this.param3);
			ta.setTestState(params[1]);
			ta.setTime(startTime);
			this.kpi = this.param3;
			ReportDBCRUDUtil.getInstance().insert(ta, true);
		} else if (type.contains("03005")) {
			// SMTP
			this.param1 = 0;
			this.param2 = Double.parseDouble(params[1].replace("%", ""));
			this.param3 = Double.parseDouble(params[2].replace("(MB)", ""));
			String param4String = params[3];
			if (param4String.contains("(Mbps)")) {
				param4String = param4String.replace("(Mbps)", "");
			} else if (param4String.contains("(Kbps)")) {
				param4String = String.valueOf(Double.parseDouble(param4String.replace("(Kbps)", "")) / 1000);
			}
			this.param4 = Double.parseDouble(param4String);
			TEmail te = new TEmail();
			te.setAvgSpeed(this.param4);
			te.setMailSize(this.param3);
			te.setSuccessRate(this.param2);
			te.setSendAddress(params[0]);
			te.setTime(startTime);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(te, true);
		} else if (type.contains("03001")) {
			// HTTP Download
			this.param1 = Double.parseDouble(params[0].replace("(MB)", ""));
			this.param2 = Double.parseDouble(params[1].replace("(ms)", ""));
			this.param3 = Double.parseDouble(params[2].replace("(s)", ""));
			String param4String = params[3];
			if (param4String.contains("(Mbps)")) {
				param4String = param4String.replace("(Mbps)", "");
			} else if (param4String.contains("(Kbps)")) {
				param4String = String.valueOf(Double.parseDouble(param4String.replace("(Kbps)", "")) / 1000);
			}
			this.param4 = Double.parseDouble(param4String);
			THttpDownload htd = new THttpDownload();
			htd.setTime(startTime);
			htd.setAvgSpeed(this.param4);
			htd.setDelay(this.param2);
			htd.setDuration(this.param3);
			htd.setFileSize(this.param1);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(htd, true);
		} else if (type.contains("05003")) {
			// Mms
			this.param1 = params[0].equals("") ? 0 : Double
					.parseDouble(params[0]);
			this.param2 = Double.parseDouble(params[1]);
			this.param3 = Double.parseDouble(params[2].replace("%", ""));
			this.param4 = Double.parseDouble(params[3].replace("(ms)", ""));
			TMms tms = new TMms();
			tms.setAvgDelay(this.param4);
			tms.setCounts(this.param2);
			tms.setSuccessRate(this.param3);
			tms.setTarget(params[0]);
			tms.setTime(startTime);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(tms, true);
		} else if (type.contains("05002")) {
			// Sms
			this.param1 = Double.parseDouble(params[0]);
			this.param2 = Double.parseDouble(params[1]);
			this.param3 = Double.parseDouble(params[2].replace("%", ""));
			this.param4 = Double.parseDouble(params[3].replace("(ms)", ""));
			TSms ts = new TSms();
			ts.setAvgDelay(this.param4);
			ts.setCounts(this.param2);
			ts.setSuccessRate(this.param3);
			ts.setTarget(params[0]);
			ts.setTime(startTime);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(ts, true);
		} else if (type.contains("04002") || type.contains("63010")) {
			// Ping
			this.param1 = Double.parseDouble(params[0]);
			this.param2 = Double.parseDouble(params[1]);
			this.param3 = Double.parseDouble(params[2].replace("(%)", ""));
			this.param4 = Double.parseDouble(params[3].replace("(ms)", ""));
			TPing tp = new TPing();
			tp.setAddressCounts(this.param1);
			tp.setAvgDelay(this.param4);
			tp.setSuccessRate(this.param3);
			tp.setTestCounts(this.param2);
			tp.setTime(startTime);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(tp, true);
		} else if (type.contains("02011")) {
			// Video
			this.param1 = Double.parseDouble(params[0].replace("(ms)", ""));
			this.param2 = Double.parseDouble(params[1]);
			this.param3 = Double.parseDouble(params[2].replace("(s)", ""));
			this.param4 = Double.parseDouble(params[3].replace("(s)", ""));
			TVideo tv = new TVideo();
			tv.setLoadDelay(this.param1);
			tv.setBufferCounts(this.param2);
			tv.setFirstBufferTime(this.param3);
			tv.setTotalBufferTime(this.param4);
			tv.setTime(startTime);
			this.kpi = this.param3;
			ReportDBCRUDUtil.getInstance().insert(tv, true);
		} else if (type.contains("04003") || type.contains("63011")) {
			// Dns
			this.param1 = Double.parseDouble(params[0].replace("(ms)", ""));
			this.param2 = Double.parseDouble(params[1].replace("(s)", ""));
			this.param3 = Double.parseDouble(params[2].replace("(%)", ""));
			this.param4 = Double.parseDouble(params[3].replace("(ms)", ""));
			TDns td = new TDns();
			td.setAddressCounts(this.param1);
			td.setDuration(this.param2);
			td.setSuccessRate(this.param3);
			td.setAvgDelay(this.param4);
			td.setTime(startTime);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(td, true);
		} else if (type.contains("04001") || type.contains("09002")) {
			// Monitor
			this.param1 = Double.parseDouble(params[0].replace("%", ""));
			this.param2 = Double.parseDouble(params[1].replace("%", ""));
			this.param3 = Double.parseDouble(params[2]);
			this.param4 = Double.parseDouble(params[3]);
			TMonitor to = new TMonitor();
			to.setCpuAug(this.param1);
			to.setMemAvg(this.param2);
			to.setUplinkTotal(this.param3);
			to.setDownlinkTotal(this.param4);
			to.setTime(startTime);
			to.setType(this.type);
			this.kpi = this.param4;
			ReportDBCRUDUtil.getInstance().insert(to, true);
		}
	}

	/**
	 * Empties only the dedupe list, so identical result strings are inserted again afterward; the
	 * parsed params and kpi stay as they are.
	 */
	public void clear() {
		if (this.processedRecords != null) {
			this.processedRecords.clear();
		}
	}

	/**
	 * store using information into database
	 * 
	 * @param resultFilePaths
	 */
	private void saveRecords(String[] resultFilePaths) {
		// With no database instance none of the tool, task, traffic or stay rows is written.
		if (ReportDBCRUDUtil.getInstance() == null)
			return;
		// record tool info
		String reportPath = "";
		// Accumulated in bytes, then turned into KB below.
		long reportStorage = 0;
		if (resultFilePaths != null && !resultFilePaths.equals("")) {
			// Each match overwrites the previous one, so the last path containing "summary" (any
			// case) wins. A "monitor" path is used only when no summary path exists.
			for (String p : resultFilePaths) {
				if (p != null && !p.equals("")
						&& p.toLowerCase().contains("summary")) {
					reportPath = p;
				}
			}
			if (reportPath.equals("")) {
				for (String p : resultFilePaths) {
					if (p != null && !p.equals("")
							&& p.toLowerCase().contains("monitor")) {
						reportPath = p;
					}
				}
			}
		}
		// An empty or non-file path adds nothing, so reportStorage stays 0.
		File f = new File(reportPath);
		if (f.isFile()) {
			reportStorage += f.length();
		}
		// Integer KB, truncated: a 3000-byte report gives 2.
		reportStorage = reportStorage / 1024;
		// Carries the param1 to param4 and kpi values from the last insertKpiToDB call, or zeros
		// if none has run on this instance.
		TToolRecordInfo ttr = new TToolRecordInfo();
		ttr.setNetwork(trafficNetwork);
		ttr.setKpi(kpi);
		ttr.setP1(param1);
		ttr.setP2(param2);
		ttr.setP3(param3);
		ttr.setP4(param4);
		ttr.setReportPath(reportPath);
		ttr.setTime(startTime);
		ttr.setType(this.type);
		ttr.setAppid(this.appId);
		ReportDBCRUDUtil.getInstance().insert(ttr, false);

		// record task info
		TTaskRecordInfo ttr4 = new TTaskRecordInfo();
		// Duration is stored as a whole-second string, truncated like getDuration.
		ttr4.setDuration(new StringBuilder(String.valueOf(durationMillis / 1000)).toString());
		ttr4.setTime(new StringBuilder(String.valueOf(startTime)).toString());
		ttr4.setType(type);
		ttr4.setDownlink(downlinkTotal);
		ttr4.setUplink(uplinkTotal);
		ttr4.setTrafficnetwork(trafficNetwork);
		ttr4.setStaynetwork(stayNetwork);
		// Location is written as "latitude,longitude", and getLocationData is called once for each
		// part.
		ttr4.setGpscoordinate(
				new StringBuilder(String.valueOf(EnvironmentInfo.getInstance().getLocationData().latitude))
						.append(",").append(EnvironmentInfo.getInstance().getLocationData().longitude).toString());
		ttr4.setStorge(reportStorage);
		// The success rate is always written as "100".
		ttr4.setSuccessrate("100");
		ttr4.setRecordtype(recordType);
		ttr4.setAppid(this.appId);
		ReportDBCRUDUtil.getInstance().insert(ttr4, false);

		// record traffic info and stayNetwork info
		String date = DateFormater.format5(startTime);
		// Traffic rows are keyed by the DateFormater.format5 string of startTime. If a row exists,
		// the first match is read and a new object holding its sums is passed to
		// updateByPrimaryKey; otherwise a new row is inserted.
		List list = ReportDBCRUDUtil.getInstance().queryByCondition(
				new TTrafficInfo(), null, "date=?", new String[] { date }, null,
				null, null);
		if (list.size() > 0) {
			TTrafficInfo tti = (TTrafficInfo) list.get(0);
			TTrafficInfo ttrm = new TTrafficInfo();
			ttrm.setDate(date);
			// Example: a stored downlink2G of 100.0 plus this run's 20.0 is written back as 120.0.
			// Only the trafficNetwork bucket is nonzero, so only one pair actually grows.
			ttrm.setDownlink2G(tti.getDownlink2G() + downlink2G);
			ttrm.setUplink2G(tti.getUplink2G() + uplink2G);
			ttrm.setDownload3G(tti.getDownload3G() + downlink3G);
			ttrm.setUplink3G(tti.getUplink3G() + uplink3G);
			ttrm.setDownlink4G(tti.getDownlink4G() + downlinkLTE);
			ttrm.setUplink4G(tti.getUplink4G() + uplinkLTE);
			ttrm.setDownlinkwifi(tti.getDownlinkwifi() + downlinkWIFI);
			ttrm.setUplinkwifi(tti.getUplinkwifi() + uplinkWIFI);
			ReportDBCRUDUtil.getInstance().updateByPrimaryKey(ttrm, false);
		} else {
			TTrafficInfo ttrm = new TTrafficInfo();
			ttrm.setDate(date);
			ttrm.setDownlink2G(downlink2G);
			ttrm.setUplink2G(uplink2G);
			ttrm.setDownload3G(downlink3G);
			ttrm.setUplink3G(uplink3G);
			ttrm.setDownlink4G(downlinkLTE);
			ttrm.setUplink4G(uplinkLTE);
			ttrm.setDownlinkwifi(downlinkWIFI);
			ttrm.setUplinkwifi(uplinkWIFI);
			ReportDBCRUDUtil.getInstance().insert(ttrm, false);
		}
		// Stay rows use the same date key and read, add, then update-or-insert pattern. The
		// durations are added in milliseconds, and a WiFi run adds 0 to every column.
		List list2 = ReportDBCRUDUtil.getInstance().queryByCondition(
				new TStayInfo(), null, "date=?", new String[] { date }, null,
				null, null);
		if (list2.size() > 0) {
			TStayInfo tti = (TStayInfo) list2.get(0);
			TStayInfo tti1 = new TStayInfo();
			tti1.setDate(date);
			tti1.setStay2G(tti.getStay2G() + durationStay2G);
			tti1.setStay3G(tti.getStay3G() + durationStay3G);
			tti1.setStayLTE(tti.getStayLTE() + durationStayLTE);
			ReportDBCRUDUtil.getInstance().updateByPrimaryKey(tti1, false);
		} else {
			TStayInfo tti1 = new TStayInfo();
			tti1.setDate(date);
			tti1.setStay2G(durationStay2G);
			tti1.setStay3G(durationStay3G);
			tti1.setStayLTE(durationStayLTE);
			ReportDBCRUDUtil.getInstance().insert(tti1, false);
		}
	}

}
