/*
 * Keeps one shared app-level summary. App start and end events from handlerInfo give a session
 * length in seconds, and getRecord adds page, custom-event and service-usage totals read from the
 * other recorders' singletons. The maps are static, so release clears them and the next
 * getInstance builds fresh ones. getRecord returns null until an end event has followed a recorded
 * start, since only that path writes to summary.
 */
package com.chinamobile.ots.eventlogger.event_record;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.eventlogger.ifunction.Recorder;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * application生命周期记录仪
 * 
 * 
 */
public class AppSummaryRecorder extends Recorder {

	/**
	 * Holds string values for the summary keys, written only by recordAppEnd and getRecord.
	 */
	private static HashMap summary;
	/**
	 * Keeps the latest app start time under APP_START; a second start overwrites the first.
	 */
	private static HashMap startTimes;
	private static AppSummaryRecorder instance;

	public static synchronized AppSummaryRecorder getInstance() {
		if (instance == null)
			instance = new AppSummaryRecorder();
		return instance;
	}

	private AppSummaryRecorder() {
		super();
		if (summary == null)
			summary = new HashMap<>();
		if (startTimes == null)
			startTimes = new HashMap<>();
		AppSummaryRecorder.instance = this;
	}

	@Override
	public Map handlerInfo(Map map, long timeStamp) {
		String value = (String) map.get("PAGE_EVENT_TYPE");
		if (value.equals(PageEvent.Values.VALUE_APP_START))
			recordAppStart(timeStamp);
		else if (value.equals(PageEvent.Values.VALUE_APP_END))
			recordAppEnd(timeStamp);
		return map;
	}

	@Override
	public HashMap getRecord() {
		if (summary != null && summary.size() > 0) {
			// 从记录中抽取page,custom,serviceusage的总和
			List pageRecord = PageSummaryRecorder.getInstance().getRecord();
			// Sum of every page's PAGE_COUNTS, i.e. total page visits; APP_PAGE_TOTAL below is the
			// number of distinct page entries, 0 when the page list is null.
			summary.put("APP_PAGE_COUNT",
					"" + sumCounts(pageRecord, "PAGE_COUNTS"));

			summary.put(
					"APP_PAGE_TOTAL",
					""
							+ (pageRecord != null && pageRecord.size() > 0 ? pageRecord
									.size() : 0));

			List customRecord = CustomSummaryRecorder.getInstance().getRecord();
			summary.put("APP_CUSTOM_COUNT",
					"" + sumCounts(customRecord, "PAGE_COUNTS"));

			summary.put(
					"APP_CUSTOM_TOTAL",
					""
							+ (customRecord != null && customRecord.size() > 0 ? customRecord
									.size() : 0));
			List serviceRecord = ServiceRecorder.getInstance().getRecord();
			// Service records are summed on EVENT_TOTAL_COUNTS rather than PAGE_COUNTS.
			summary.put("APP_SERVICEUSAGE_COUNT", ""
					+ sumCounts(serviceRecord,
							"EVENT_TOTAL_COUNTS"));

			summary.put(
					"APP_SERVICEUSAGE_TOTAL",
					""
							+ (serviceRecord != null && serviceRecord.size() > 0 ? serviceRecord
									.size() : 0));
			return summary;
		} else
			return null;
	}

	@Override
	public void release() {
		summary = null;
		startTimes = null;
		instance = null;
	}

	/**
	 * 记录app启动信息
	 * 
	 * @param startTime
	 */
	private void recordAppStart(long startTime) {
		startTimes.put("APP_START", startTime);
	}

	/**
	 * 记录app结束信息
	 * 
	 * @param endTime
	 */
	private void recordAppEnd(long endTime) {
		Long startTime = (Long) startTimes.get("APP_START");
		if (startTime == null || startTime == 0)
			OTSLog.e("AppSummaryRecorder", "no startTime recorded");
		else {
			// 时长以秒为单位，四舍五入
			long duration = Math.round((endTime - startTime) / 1000.0);
			summary.put("APP_DURATION", duration + "");
			summary.put("APP_INTERVAL", OTSEngine.APP_INTERVAL);
		}
	}

	private int sumCounts(List pageRecord, String key) {
		int value = 0;
		if (pageRecord != null && pageRecord.size() != 0) {
			// Records without the key are skipped, and a value that fails to parse is logged and
			// counts as 0; a null or empty list sums to 0.
			for (HashMap record : (List<HashMap>) pageRecord) {
				if (record.containsKey(key)) {
					{
						int v = 0;
						try {
							v = Integer.parseInt((String) record.get(key));
						} catch (Exception e) {
							OTSLog.e("AppSummaryRecorder",
									"format failed,could not parse this value to int",
									e);
						}
						value += v;
					}
				}
			}
		}
		return value;
	}

}
