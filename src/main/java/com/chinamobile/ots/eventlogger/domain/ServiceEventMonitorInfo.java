/*
 * Samples network, device, process and traffic state and formats it as one comma-separated text
 * row per accept call. begin must run first to store the Context and create the network and memory
 * helpers. accept then refreshes traffic through updateTraffic and builds the row, and clear
 * resets the previous counters. Traffic columns are differences between counter readings kept in
 * fields across calls, so rows from one instance report the traffic since the previous row.
 */
package com.chinamobile.ots.eventlogger.domain;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.engine.report.model.EnginReportStringUtil;
import com.chinamobile.ots.engine.report.model.ReportNetworkUtil;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.ConsumptionProcessMemoryUtil;
import com.chinamobile.ots.util.common.DecimalFormatUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.HashMap;
import java.util.Locale;

public class ServiceEventMonitorInfo {

	private final static String TAG = "ServiceEventMonitorInfo";
	private String g2TrafficUp = "--";
	private String g2TrafficDown = "--";
	private String g3TrafficUp = "--";
	private String g3TrafficDown = "--";
	private String g4TrafficUp = "--";
	private String g4TrafficDown = "--";
	private String wifiTrafficUp = "--";
	private String wifiTrafficDown = "--";
	private String appTrafficUp = "--";
	private String appTrafficDown = "--";
	/**
	 * Written by the anonymous listener in accept; it reads "N/A" until a callback has stored an
	 * address.
	 */
	String exterIP = "N/A";
	/**
	 * These are counter readings from the previous updateTraffic call. A value of 0 means there is
	 * no earlier reading, and the matching delta is then reported as 0.
	 */
	private long preTraffic_2g_up = 0;
	private long preTraffic_2g_down = 0;
	private long preTraffic_3g_up = 0;
	private long preTraffic_3g_down = 0;
	private long preTraffic_4g_up = 0;
	private long preTraffic_4g_down = 0;
	private long preTraffic_wifi_up = 0;
	private long preTraffic_wifi_down = 0;
	private long preAPPTraffic_up = 0;
	private long preAPPTraffic_down = 0;
	long currentTraffic_2g_up = 0;
	long currentTraffic_2g_down = 0;
	long currentTraffic_3g_up = 0;
	long currentTraffic_3g_down = 0;
	long currentTraffic_4g_up = 0;
	long currentTraffic_4g_down = 0;
	long currentTraffic_wifi_up = 0;
	long currentTraffic_wifi_down = 0;
	long appCurrentTraffic_up = 0;
	long appCurrentTraffic_Down = 0;
	private ReportNetworkUtil reportNetworkUtil;
	private Context ctx;
	private ConsumptionProcessMemoryUtil processMemoryUtil;

	/**
	 * Must run before accept, which returns an empty string while ctx is null. It creates the
	 * ReportNetworkUtil and ConsumptionProcessMemoryUtil that accept reads from, and calls
	 * refreshNetWorkMsg(false) once on the new network helper.
	 */
	public void begin(Context context) {
		this.ctx = context;
		this.reportNetworkUtil = new ReportNetworkUtil(ctx);
		this.reportNetworkUtil.refreshNetWorkMsg(false);
		this.processMemoryUtil = new ConsumptionProcessMemoryUtil();
	}

	public String accept() {
		String strs = "";
		if (this.ctx == null) {
			OTSLog.e(TAG, "please call begin first");
			return strs;
		}

		// initPMUtil runs on each accept before getMemInfoByPid reads the memory and cpu entries
		// for this process id.
		if (processMemoryUtil != null) {
			processMemoryUtil.initPMUtil();
		}
		HashMap memInfoByPid = processMemoryUtil.getMemInfoByPid(android.os.Process.myPid());
		// Traffic is updated before the row is built, so the traffic columns hold this sample's
		// deltas rather than the previous one's.
		updateTraffic(ctx);

		// The row reads exterIP when it is appended below. It therefore carries whatever address
		// the listener has stored by then, or "N/A".
		NetworkUtil.getExternalIP(SagaUrl.IP, new NetworkUtil.ExternalIpListener() {
			@Override
			public void onExternalIpObtain(String IP) {
				exterIP = IP;
			}
		});

		StringBuffer buffer = new StringBuffer();

		// Every field is followed by a comma, including the last one before the CRLF line end.
		// Traffic columns are written as up/down, and the device CPU value passes through
		// EnginReportStringUtil.addQuotes.
		strs = buffer.append(JsonUtils.getCurrentTime()+",")
				.append(reportNetworkUtil.getNet1Cell()+",")
				.append(reportNetworkUtil.getNet2Cell()+",")
				.append(reportNetworkUtil.getNet1Type()+",")
				.append(reportNetworkUtil.getNet2Type()+",")
				.append(reportNetworkUtil.getNet1Signal()+",")
				.append(reportNetworkUtil.getNet2Signal()+",")
				.append(reportNetworkUtil.getNet1Sinr()+",")
				.append(reportNetworkUtil.getNet2Sinr()+",")
				.append(EnvironmentInfo.getInstance().getNetworkInfo().wifiNetworkInfo.ssid+",")
				.append(reportNetworkUtil.getWifiSignal() + ",")
				.append(NetworkUtil.getCurrentNetwork(ctx)+",")
				.append(g2TrafficUp + "/" + g2TrafficDown + ",")
				.append(g3TrafficUp + "/" + g3TrafficDown + ",")
				.append(g4TrafficUp + "/" + g4TrafficDown + ",")
				.append(wifiTrafficUp + "/" + wifiTrafficDown + ",")
				.append(EnvironmentInfo.getInstance().getDeviceInfo().getBattery()+",")
				.append(EnvironmentInfo.getInstance().getDeviceInfo().getMemory()+",")
				.append(EnginReportStringUtil.addQuotes((EnvironmentInfo.getInstance()).getDeviceInfo().getCpu()) +",")
				.append(reportNetworkUtil.getGps()+",")
				.append(reportNetworkUtil.getGpsSpeed()+",")
				.append(getMemoryOfMB((String) memInfoByPid.get("memory"))+",")
				.append((String) memInfoByPid.get("cpu")+",")
				.append(appTrafficUp + "/" + appTrafficDown+",")
				.append(NetworkUtil.getLocalIP()+",")
				.append(exterIP+",\r\n").toString();
		return strs;
	}

	public void updateTraffic(Context context) {
		if (context != null) {
			// Only one branch runs, and types other than 2G, 3G, LTE and WIFI refresh no
			// per-network pair. For a network not connected now, the current value already equals
			// its pre value from the last call, so its delta is 0.
			String currentConnectedNetworkType = NetworkUtil.getCurrentConnectedNetworkType(context);
			if (currentConnectedNetworkType.equals("2G")) {
				currentTraffic_2g_up = TrafficStatsUtil.getMobileFlux();
				currentTraffic_2g_down = TrafficStatsUtil.getMobileDownFlux();
			} else if (currentConnectedNetworkType.equals("3G")) {
				currentTraffic_3g_up = TrafficStatsUtil.getMobileFlux();
				currentTraffic_3g_down = TrafficStatsUtil.getMobileDownFlux();
			} else if (currentConnectedNetworkType.equals("LTE")) {
				currentTraffic_4g_up = TrafficStatsUtil.getMobileFlux();
				currentTraffic_4g_down = TrafficStatsUtil.getMobileDownFlux();
			} else if (currentConnectedNetworkType.equals("WIFI")) {
				currentTraffic_wifi_up = TrafficStatsUtil.getWifiUpFlux();
				currentTraffic_wifi_down = TrafficStatsUtil.getWifiDownFlux();
			}
			appCurrentTraffic_up = TrafficStatsUtil
					.getUpFluxByUid(ComponentUtil.getUidByPackageName(context, context.getPackageName()));
			appCurrentTraffic_Down = TrafficStatsUtil
					.getDownlFluxByUid(ComponentUtil.getUidByPackageName(context, context.getPackageName()));

			// Each delta is a long subtraction followed by integer division by 1024, which
			// truncates. For example, pre 2048000 and current 2150400 give 102400, then 100,
			// before format3. When pre is 0 the delta is forced to 0, so the first call after
			// construction or clear reports 0.
			g2TrafficUp = DecimalFormatUtil
					.format3(((preTraffic_2g_up == 0) ? 0 : (currentTraffic_2g_up - preTraffic_2g_up)) / 1024) + "";
			g2TrafficDown = DecimalFormatUtil
					.format3(((preTraffic_2g_down == 0) ? 0 : (currentTraffic_2g_down - preTraffic_2g_down)) / 1024)
					+ "";
			g3TrafficUp = DecimalFormatUtil
					.format3(((preTraffic_3g_up == 0) ? 0 : (currentTraffic_3g_up - preTraffic_3g_up)) / 1024) + "";
			g3TrafficDown = DecimalFormatUtil
					.format3(((preTraffic_3g_down == 0) ? 0 : (currentTraffic_3g_down - preTraffic_3g_down)) / 1024)
					+ "";
			g4TrafficUp = DecimalFormatUtil
					.format3(((preTraffic_4g_up == 0) ? 0 : (currentTraffic_4g_up - preTraffic_4g_up)) / 1024) + "";
			g4TrafficDown = DecimalFormatUtil
					.format3(((preTraffic_4g_down == 0) ? 0 : (currentTraffic_4g_down - preTraffic_4g_down)) / 1024)
					+ "";
			wifiTrafficUp = DecimalFormatUtil.format3(
					((preTraffic_wifi_up == 0) ? 0 : (currentTraffic_wifi_up - preTraffic_wifi_up)) / 1024) + "";
			wifiTrafficDown = DecimalFormatUtil.format3(
					((preTraffic_wifi_down == 0) ? 0 : (currentTraffic_wifi_down - preTraffic_wifi_down)) / 1024) + "";
			appTrafficUp = DecimalFormatUtil
					.format3(((preAPPTraffic_up == 0) ? 0 : (appCurrentTraffic_up - preAPPTraffic_up)) / 1024) + "";
			appTrafficDown = DecimalFormatUtil
					.format3(((preAPPTraffic_down == 0) ? 0 : (appCurrentTraffic_Down - preAPPTraffic_down)) / 1024)
					+ "";
			// The current readings become the baseline for the next call. This must come after the
			// delta computation, or every delta would be 0.
			preTraffic_2g_up = currentTraffic_2g_up;
			preTraffic_2g_down = currentTraffic_2g_down;
			preTraffic_3g_up = currentTraffic_3g_up;
			preTraffic_3g_down = currentTraffic_3g_down;
			preTraffic_4g_up = currentTraffic_4g_up;
			preTraffic_4g_down = currentTraffic_4g_down;
			preTraffic_wifi_up = currentTraffic_wifi_up;
			preTraffic_wifi_down = currentTraffic_wifi_down;
			preAPPTraffic_up = appCurrentTraffic_up;
			preAPPTraffic_down = appCurrentTraffic_Down;
		}
	}

	public String end() {
		return "";
	}

	/**
	 * Only the pre counters are reset; the current readings and formatted strings keep their last
	 * values until the next updateTraffic.
	 */
	public void clear() {
		preTraffic_2g_up = 0;
		preTraffic_2g_down = 0;
		preTraffic_3g_up = 0;
		preTraffic_3g_down = 0;
		preTraffic_4g_up = 0;
		preTraffic_4g_down = 0;
		preTraffic_wifi_up = 0;
		preTraffic_wifi_down = 0;
		preAPPTraffic_up = 0;
		preAPPTraffic_down = 0;
	}

	/**
	 * Turns a memory string such as "1434K" into a number: it is lowercased to "1434k", cut at the
	 * first "k" to "1434", parsed as 1434.0, then passed through formatKBToMB and
	 * formatDouble2Double. If parsing or formatting throws, the exception is logged and 0 is
	 * returned.
	 */
	private double getMemoryOfMB(String size) {
		double result = 0;
		if (!TextUtils.isEmpty(size)) {
			size = size.toLowerCase(Locale.getDefault());
		}

		// 由于有的手机是1434K的 所以需要灵活处理，因为用到的是double去存放 而不是int去存放
		if (size.endsWith("k")) {
			int indexKB = size.indexOf("k");
			size = size.substring(0, indexKB);
		}
		try {
			result = FormatUtils.formatDouble2Double(FormatUtils.formatKBToMB(Double.parseDouble(size)));
		} catch (Exception e) {
			OTSLog.e(TAG, "format exception: size is " + size, e);
		}
		return result;
	}

}
