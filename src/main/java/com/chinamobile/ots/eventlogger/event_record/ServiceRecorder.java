/*
 * Aggregates service events per tag. Start, pause, resume and end events track a running session:
 * its active time and this app's upload and download traffic are summed between checkpoints. An
 * end event or a one-shot event is then folded into per-tag totals. handlerInfo is the entry
 * point; it checks the log type, the tag and the context before it dispatches, so init must be
 * called first. Running sessions live in runningRecords and finished aggregates in record, and
 * every number in these maps is stored as a string. Start, end and one-shot events are also passed
 * to EventlogReportManager.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.eventlogger.utils.MathUtils;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceRecorder extends Recorder {

	/**
	 * These key names are shared by the aggregate maps and the event maps; START_TIME is also a
	 * key in each running record.
	 */
	public static final String EVENT_TOTAL_COUNTS = "EVENT_TOTAL_COUNTS";
	public static final String EVENT_UPLOAD_SPEED = "EVENT_UPLOAD_SPEED";
	public static final String EVENT_DOWNLOAD_SPEED = "EVENT_DOWNLOAD_SPEED";
	public static final String START_TIME = "START_TIME";
	/**
	 * release() clears this, so the next getInstance builds a fresh recorder with empty lists and
	 * no context, which then needs init again.
	 */
	private static ServiceRecorder instance;
	/**
	 * Holds one aggregate map per tag, filled by aggregateEvent and returned as is by getRecord.
	 */
	private List record;
	/**
	 * Holds sessions that have started but not yet ended, one map per tag; a new start for the
	 * same tag replaces the old one.
	 */
	private List runningRecords;
	/**
	 * Set by startRecord, and by endRecord only when it finds the session, so handlerInfo notifies
	 * the report manager only after a successful step; handlerInfo clears it after each event.
	 */
	private boolean needReport = false;
	private Context ctx;
	/**
	 * Maps each tag to its last start time; the entry stays after the session ends, is overwritten
	 * by the next start and is handed to the report manager on start.
	 */
	private HashMap startTimes = new HashMap();
	private String appKey;

	private ServiceRecorder() {
		// runningRecords is always null on a new instance, so both lists are created here.
		if (runningRecords == null) {
			runningRecords = new ArrayList();
			record = new ArrayList();
		}
	}

	public static ServiceRecorder getInstance() {
		if (instance == null) {
			synchronized (ServiceRecorder.class) {
				if (instance == null) {
					instance = new ServiceRecorder();
				}
			}
		}
		return instance;
	}

	/**
	 * @param info
	 *            处理某一条服务事件，并返回处理后的结果
	 */
	@Override
	public Map handlerInfo(Map info, long time) {
		// Callers must supply EVENT_LOG_TYPE and EVENT_TYPE, since both are dereferenced without
		// null checks and a missing value throws NullPointerException.
		String log_type = (String) info.get("EVENT_LOG_TYPE");
		String event_type = (String) info.get("EVENT_TYPE");
		String event_tag = (String) info.get("EVENT_TAG");
		if (!log_type.equals("TYPE_SERVICE")) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "error type for ServiceRecorder:" + log_type);
		} else if (TextUtils.isEmpty(event_tag)) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "error:tag is empty or null");
		} else if (ctx == null) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "context is empty,please call init first");
		} else {
			if (event_type.equals("APP_SERVICE_START")) {
				startRecord(info, time);

				// needReport is always true here because startRecord sets it; the EVENT_REPORT
				// flag counts as true only for the string "1".
				if (needReport) {
					boolean info_report = info.get("EVENT_REPORT") == null ? false
							: ((String) info.get("EVENT_REPORT")).equals("1");
					EventlogReportManager.getInstance().setServiceEventListener(event_tag, info_report, ctx, appKey,
							(Long) startTimes.get(event_tag));
				}

			} else if (event_type.equals("APP_SERVICE_PAUSE")) {
				pauseRecord(info, time);
			} else if (event_type.equals("APP_SERVICE_RESUME")) {
				resumeRecord(info, time);
			} else if (event_type.equals("APP_SERVICE_END")) {
				endRecord(info, time);

				// Only an end that found its running record sets needReport, so an unmatched end
				// is not reported.
				if (needReport) {
					EventlogReportManager.getInstance().setServiceEventEnd(event_tag, info);
				}

			} else if (event_type.equals("APP_SERVICE_EVENT")) {
				// One-shot events skip the session tracking and are always passed on to the report
				// manager, whatever needReport holds.
				completeEvent(info, time);
				boolean info_report = info.get("EVENT_REPORT") == null ? false
						: ((String) info.get("EVENT_REPORT")).equals("1");
				EventlogReportManager.getInstance().hanleDisposableEvent(event_tag, info_report, ctx, info, appKey, time);
			} else {
				OTSLog.e(ServiceRecorder.class.getSimpleName(), "error-->handlerInfo-->undefined tag:" + event_type);
			}
			// Cleared after each dispatched event so that a flag raised by one event never carries
			// over to the next.
			needReport = false;
		}
		// The same map comes back, possibly with fields added, such as isvalidcommand "1" for an
		// out-of-order pause, resume or end.
		return info;
	}

	/**
	 * 返回当前所有被聚合的结果
	 */
	@Override
	public List getRecord() {
		return record;
	}

	/**
	 * 资源回收
	 */
	@Override
	public void release() {
		// After this, handlerInfo on this object only logs the missing-context error.
		ctx = null;
		instance = null;
		runningRecords = null;
		record = null;
	}

	public void init(Context ctx, String appKey) {
		// The first context is kept; later calls only replace appKey.
		if (this.ctx == null) {
			this.ctx = ctx;
		}
		this.appKey = appKey;
	}

	private void startRecord(Map info, long time) {
		String eventType = (String) info.get("EVENT_TAG");
		// Any running record that holds the tag among its values is dropped, so restarting a tag
		// discards its unfinished session.
		Iterator iterator = runningRecords.iterator();
		while (iterator.hasNext()) {
			Map map = (Map) iterator.next();
			if (map.containsValue(eventType)) {
				iterator.remove();
			}
		}
		HashMap serviceRecord = new HashMap();
		serviceRecord.put("EVENT_TAG", (String) info.get("EVENT_TAG"));
		// LAST_TIME and the LAST_*_FLUX values are the baselines that accumulateFlux subtracts at
		// the next pause or end.
		serviceRecord.put(START_TIME, time + "");
		serviceRecord.put("LAST_TIME", time + "");
		serviceRecord.put("SUM_TIME", 0 + "");
		// Traffic counters are read for this app's own uid, found through its package name.
		serviceRecord.put("LAST_UPLOAD_FLUX", TrafficStatsUtil.getUpFluxByUid(
				ComponentUtil.getUidByPackageName(ctx, ctx.getPackageName())) + "");
		serviceRecord.put("SUM_UPLOAD_FLUX", 0 + "");
		serviceRecord.put("LAST_DOWNLOAD_FLUX", TrafficStatsUtil.getDownlFluxByUid(
				ComponentUtil.getUidByPackageName(ctx, ctx.getPackageName())) + "");
		serviceRecord.put("SUM_DOWNLOAD_FLUX", 0 + "");
		serviceRecord.put("LAST_EVENT_TYPE", "APP_SERVICE_START");
		runningRecords.add(serviceRecord);
		needReport = true;
		startTimes.put(eventType, time);
	}

	private void pauseRecord(Map info, long time) {
		String eventType = (String) info.get("EVENT_TAG");
		HashMap serviceRecord = findRunningRecord(eventType);
		if (serviceRecord == null) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "could not find record by tag:" + eventType);
			info.put("isvalidcommand", "1");
		} else {
			// A pause is valid only after a start or a resume; a second pause is rejected and
			// marked with isvalidcommand.
			if (!serviceRecord.get("LAST_EVENT_TYPE").equals("APP_SERVICE_START")
					&& !serviceRecord.get("LAST_EVENT_TYPE").equals("APP_SERVICE_RESUME")) {
				OTSLog.e(ServiceRecorder.class.getSimpleName(), "error event_log_type:" + info.get("EVENT_TYPE"));
				info.put("isvalidcommand", "1");
			} else {
				// The interval since the last baseline is added now, and the baselines are renewed
				// only on resume, so time and traffic while paused are not counted.
				serviceRecord.put("LAST_EVENT_TYPE", "APP_SERVICE_PAUSE");
				accumulateFlux(serviceRecord, time);
			}
		}
	}

	private void resumeRecord(Map info, long time) {
		String eventType = (String) info.get("EVENT_TAG");
		HashMap serviceRecord = findRunningRecord(eventType);
		if (serviceRecord == null) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "could not find record by tag:" + eventType);
			info.put("isvalidcommand", "1");
		} else {
			// Only a paused session can resume.
			if (!serviceRecord.get("LAST_EVENT_TYPE").equals("APP_SERVICE_PAUSE")) {
				OTSLog.e(ServiceRecorder.class.getSimpleName(), "error event_log_type:" + info.get("EVENT_TYPE"));
				info.put("isvalidcommand", "1");
			} else {
				// Fresh baselines mark the start of a new counted interval.
				serviceRecord.put("LAST_TIME", time + "");
				serviceRecord.put("LAST_UPLOAD_FLUX", TrafficStatsUtil.getUpFluxByUid(
						ComponentUtil.getUidByPackageName(ctx, ctx.getPackageName())) + "");
				serviceRecord.put("LAST_DOWNLOAD_FLUX", TrafficStatsUtil.getDownlFluxByUid(
						ComponentUtil.getUidByPackageName(ctx, ctx.getPackageName())) + "");
				serviceRecord.put("LAST_EVENT_TYPE", "APP_SERVICE_RESUME");
			}
		}
	}

	private void endRecord(Map info, long time) {
		String eventType = (String) info.get("EVENT_TAG");
		HashMap tempMap = findRunningRecord(eventType);
		if (tempMap == null) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "could not find record by tag:" + eventType);
			info.put("isvalidcommand", "1");
		} else {
			// A paused session had its last interval added at the pause, so only a session that is
			// still running adds the time up to the end.
			if (tempMap.get("LAST_EVENT_TYPE").equals("APP_SERVICE_START")
					|| tempMap.get("LAST_EVENT_TYPE").equals("APP_SERVICE_RESUME")) {
				accumulateFlux(tempMap, time);
			}
			tempMap.put("LAST_EVENT_TYPE", "APP_SERVICE_END");
			// fillEventFields must run before aggregateEvent, which reads the delay, duration and
			// speeds that it writes into info.
			fillEventFields(info, tempMap, time);
			aggregateEvent(info);
			// Once the record is removed, a second end for the tag finds nothing and is marked
			// invalid.
			runningRecords.remove(tempMap);
			needReport = true;
		}
	}

	private void completeEvent(Map info, long time) {
		// Missing or empty numbers default to "0" and the status to "1" (success), so the parsing
		// below and in aggregateEvent has values to work with.
		if (TextUtils.isEmpty((String) info.get("EVENT_DELAY"))) {
			info.put("EVENT_DELAY", "0");
		}
		if (TextUtils.isEmpty((String) info.get("EVENT_DURATION"))) {
			info.put("EVENT_DURATION", "0");
		}
		if (TextUtils.isEmpty((String) info.get("EVENT_UPLOAD_SIZE"))) {
			info.put("EVENT_UPLOAD_SIZE", "0");
		}
		if (TextUtils.isEmpty((String) info.get("EVENT_DOWNLOAD_SIZE"))) {
			info.put("EVENT_DOWNLOAD_SIZE", "0");
		}
		if (TextUtils.isEmpty((String) info.get("EVENT_STATIC_STATUS"))) {
			info.put("EVENT_STATIC_STATUS", "1");
		}
		// Both speeds are derived from the reported size and EVENT_DELAY through
		// MathUtils.getMbps.
		double uploadSpeed = MathUtils.getMbps(Double.parseDouble((String) info.get("EVENT_UPLOAD_SIZE")),
				Long.parseLong((String) info.get("EVENT_DELAY")));
		double downloadSpeed = MathUtils.getMbps(Double.parseDouble((String) info.get("EVENT_DOWNLOAD_SIZE")),
				Long.parseLong((String) info.get("EVENT_DELAY")));
		// 转换成Mbps
		info.put(EVENT_UPLOAD_SPEED, FormatUtils.formatDouble2String(uploadSpeed));
		info.put(EVENT_DOWNLOAD_SPEED, FormatUtils.formatDouble2String(downloadSpeed));
		// The formatted event time replaces any START_TIME the caller put in info.
		info.put(START_TIME, JsonUtils.convertMi2String(time));
		aggregateEvent(info);
	}

	/**
	 * 累加流量信息
	 * 
	 * @param tempMap
	 * @param time
	 */
	private void accumulateFlux(Map tempMap, long time) {
		// 累加时长
		tempMap.put("SUM_TIME", Long.parseLong((String) tempMap.get("SUM_TIME"))
				+ (time - Long.parseLong((String) tempMap.get("LAST_TIME"))) + "");
		// 计算上传流量
		long uploadSizeNow = TrafficStatsUtil.getUpFluxByUid(ComponentUtil.getUidByPackageName(ctx, ctx.getPackageName()));
		// SUM_TIME above grew by time − LAST_TIME. If the stored traffic baseline does not parse,
		// it stays 0 and the whole current counter is added.
		long uploadSizeLast = 0L;
		try {
			uploadSizeLast = Long.parseLong((String) tempMap.get("LAST_UPLOAD_FLUX"));
		} catch (Exception e) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "" + "获取上一次上传流量信息失败,格式转换错误:" + (String) tempMap.get("LAST_UPLOAD_FLUX"),
					e);
		}
		// The new sum is the current counter minus the baseline plus the old sum; for example, a
		// baseline of 1000, a counter of 1500 now and an old sum of 200 give 700.
		tempMap.put("SUM_UPLOAD_FLUX", (uploadSizeNow
				+ (Long.parseLong((String) tempMap.get("SUM_UPLOAD_FLUX")) - uploadSizeLast) + ""));
		// 计算下载流量
		long downloadSizeNow = TrafficStatsUtil
				.getDownlFluxByUid(ComponentUtil.getUidByPackageName(ctx, ctx.getPackageName()));
		// 获取服务开启后的最后一次流量统计的极值
		long downloadSizeLast = 0L;
		// Download traffic follows the same delta scheme as upload.
		try {
			downloadSizeLast = Long.parseLong((String) tempMap.get("LAST_DOWNLOAD_FLUX"));
		} catch (Exception e) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "" + "获取上一次下载流量信息失败,格式转换错误:" + (String) tempMap.get("LAST_UPLOAD_FLUX"),
					e);
		}
		// 累计流量(ps:kb)
		tempMap.put("SUM_DOWNLOAD_FLUX", (downloadSizeNow
				+ (Long.parseLong((String) tempMap.get("SUM_DOWNLOAD_FLUX")) - downloadSizeLast) + ""));
	}

	/**
	 * Returns the first running record that holds the tag among any of its values, or null.
	 */
	private HashMap findRunningRecord(String eventType) {
		for (Object obj : runningRecords) {
			Map map = (Map) obj;
			if (map.containsValue(eventType)) {
				return (HashMap) obj;
			}
		}
		return null;
	}

	private void fillEventFields(Map info, Map tempMap, long time) {

		// Status and sizes supplied by the caller take precedence; only missing keys are filled
		// from the session.
		if (!info.containsKey("EVENT_STATIC_STATUS")) {
			info.put("EVENT_STATIC_STATUS", "1");
		}

		// uploadsize
		if (!info.containsKey("EVENT_UPLOAD_SIZE")) {
			try {
				// kb
				long uploadSize = Long.parseLong((String) tempMap.get("SUM_UPLOAD_FLUX"));
				// The summed traffic is converted with FormatUtils.formatKBToMB; a sum that does
				// not parse gives "0".
				info.put("EVENT_UPLOAD_SIZE", "" + FormatUtils.formatKBToMB(uploadSize));
			} catch (Exception e) {
				OTSLog.e(ServiceRecorder.class.getSimpleName(),
						"" + "获取上传流量失败:" + (String) tempMap.get("SUM_UPLOAD_FLUX"), e);
				info.put("EVENT_UPLOAD_SIZE", "0");
			}
		}
		// download size
		if (!info.containsKey("EVENT_DOWNLOAD_SIZE")) {
			try {
				long downloadSize = Long.parseLong((String) tempMap.get("SUM_DOWNLOAD_FLUX"));
				info.put("EVENT_DOWNLOAD_SIZE", "" + FormatUtils.formatKBToMB(downloadSize));
			} catch (Exception e) {
				OTSLog.e(ServiceRecorder.class.getSimpleName(),
						"" + "获取下载流量失败:" + (String) tempMap.get("SUM_DOWNLOAD_FLUX"), e);
				info.put("EVENT_DOWNLOAD_SIZE", "0");
			}
		}
		// EVENT_DELAY is the active time, while EVENT_DURATION below is the wall time since start;
		// start at 0, pause at 4000, resume at 6000 and end at 9000 give a delay of 7000 and a
		// duration of 9000.
		info.put("EVENT_DELAY", (String) tempMap.get("SUM_TIME"));
		// duration
		try {
			info.put("EVENT_DURATION", (time - Long.parseLong((String) tempMap.get(START_TIME))) + "");
		} catch (Exception e) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(),
					"tempMap.get(START_TIME) :" + (String) tempMap.get(START_TIME) + "is not invalid", e);
			info.put("EVENT_DURATION", "0");
		}
		// upload size
		double uploadSize = 0;
		try {
			uploadSize = Double.parseDouble((String) info.get("EVENT_UPLOAD_SIZE"));
			// Negative sizes are clamped to 0 only for the speed calculation; the
			// EVENT_UPLOAD_SIZE string in info keeps its value.
			if (uploadSize < 0) {
				OTSLog.w(ServiceRecorder.class.getSimpleName(), "uploadsize is not invalid: " + 0.0);
				uploadSize = 0;
			}
		} catch (Exception e) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "uploadsize is not invalid: " + (String) info.get("EVENT_UPLOAD_SIZE"),
					e);
		}

		double downloadSize = 0;
		try {
			downloadSize = Double.parseDouble((String) info.get("EVENT_DOWNLOAD_SIZE"));
			if (downloadSize < 0) {
				OTSLog.w(ServiceRecorder.class.getSimpleName(), "uploadsize is not invalid: " + 0.0);
				downloadSize = 0;
			}
		} catch (Exception e) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(), "downloadSize is not invalid: " + (String) info.get("EVENT_DOWNLOAD_SIZE"),
					e);
		}
		// upload speed
		info.put(EVENT_UPLOAD_SPEED,
				FormatUtils.formatDouble2String(MathUtils.getMbps(uploadSize, Long.parseLong((String) info.get("EVENT_DELAY")))));
		// download speed
		info.put(EVENT_DOWNLOAD_SPEED,
				FormatUtils.formatDouble2String(MathUtils.getMbps(downloadSize, Long.parseLong((String) info.get("EVENT_DELAY")))));
		// start time
		try {
			// On a parse failure, info keeps whatever START_TIME it already had.
			info.put(START_TIME, JsonUtils.convertMi2String(Long.parseLong((String) tempMap.get(START_TIME))));
		} catch (Exception e) {
			OTSLog.e(ServiceRecorder.class.getSimpleName(),
					"FORMAT error,start time is " + (String) tempMap.get(START_TIME), e);
		}
	}

	private void aggregateEvent(Map info) {
		String info_tag = (String) info.get("EVENT_TAG");
		String info_static_status = (String) info.get("EVENT_STATIC_STATUS");
		HashMap temp = null;
		int totalCount = 0;
		int succCount = 0;
		double old1 = 0;
		double old2 = 0;
		double old3 = 0;
		double old4 = 0;
		// The last aggregate that holds the tag among its values wins; if none is found, this is
		// the tag's first event.
		for (Object obj : record) {
			HashMap tempMap = (HashMap) obj;
			if (tempMap.containsValue(info_tag)) {
				temp = tempMap;
			}
		}
		// A new aggregate starts from zero counts and zero averages.
		if (temp == null) {
			temp = new HashMap();
			temp.put("EVENT_TAG", info_tag);
			temp.put("EVENT_LOG_TYPE", (String) info.get("EVENT_LOG_TYPE"));
			temp.put("EVENT_NAME", (String) info.get("EVENT_NAME"));
			record.add(temp);
		} else {
			// If a stored field fails to parse, the fields read before it keep their values and
			// the rest stay 0.
			try {
				old1 = Double.parseDouble((String) temp.get("EVENT_AVG_DELAY"));
				old2 = Double.parseDouble((String) temp.get("EVENT_AVG_DURATION"));
				old3 = Double.parseDouble((String) temp.get("EVENT_AVG_UPLOADSPEED"));
				old4 = Double.parseDouble((String) temp.get("EVENT_AVG_DOWNLOADSPEED"));
				succCount = Integer.parseInt((String) temp.get("EVENT_SUCC_COUNTS"));
				totalCount = Integer.parseInt((String) temp.get(EVENT_TOTAL_COUNTS));
			} catch (Exception e) {
				OTSLog.e(ServiceRecorder.class.getSimpleName(), "format failed", e);
			}
		}
		int currentTotalCount = totalCount + 1;
		int currentSuccCount = 0;
		// A status other than "1" keeps the success count and all averages, while the total
		// keeps growing. Three successes and then a failure give a total of 4, 3 successes and a
		// rate of 75.0.
		if (info_static_status.equals("1")) {
			currentSuccCount = succCount + 1;
			// Averages are updated step by step over successful events only, with currentSuccCount
			// as the new count passed to MathUtils.getAvg.
			old1 = MathUtils.getAvg(old1, currentSuccCount, Double.parseDouble((String) info.get("EVENT_DELAY")));
			old2 = MathUtils.getAvg(old2, currentSuccCount, Double.parseDouble((String) info.get("EVENT_DURATION")));
			old3 = MathUtils.getAvg(old3, currentSuccCount, Double.parseDouble((String) info.get(EVENT_UPLOAD_SPEED)));
			old4 = MathUtils.getAvg(old4, currentSuccCount, Double.parseDouble((String) info.get(EVENT_DOWNLOAD_SPEED)));
		} else {
			currentSuccCount = succCount;
		}
		// The rate is a percentage; for example, 2 successes out of 3 events give 66.66… before
		// formatDouble2Double.
		double succRate = FormatUtils.formatDouble2Double(currentSuccCount * 100.0 / currentTotalCount);
		temp.put(EVENT_TOTAL_COUNTS, currentTotalCount + "");
		temp.put("EVENT_SUCC_COUNTS", currentSuccCount + "");
		// The delay and duration averages are stored unformatted, while the speed averages go
		// through formatDouble2String.
		temp.put("EVENT_AVG_DELAY", old1 + "");
		temp.put("EVENT_AVG_DURATION", old2 + "");
		temp.put("EVENT_AVG_UPLOADSPEED", FormatUtils.formatDouble2String(old3));
		temp.put("EVENT_AVG_DOWNLOADSPEED", FormatUtils.formatDouble2String(old4));
		temp.put("EVENT_SUCC_RATE", succRate + "");

	}
}
