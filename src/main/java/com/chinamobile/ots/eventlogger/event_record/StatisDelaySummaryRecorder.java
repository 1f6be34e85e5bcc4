/*
 * Turns paired start and end events of type STATIS_DELAY into delay statistics for each tag.
 * handlerInfo checks the type. A start flag then stores the timestamp as text in tempTimeRecords.
 * An end flag looks that entry up, takes the absolute time difference, writes it into the caller's
 * map as OPER_STATIC_DELAY and passes it to updateSummary, which keeps one row per EVENT_TAG in
 * records. A start must come before its end, and an end with no stored start is logged and
 * dropped. The start entry stays after an end, so a later end without a new start measures from
 * the same start time.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.MathUtils;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisDelaySummaryRecorder extends Recorder {
	/**
	 * Shared instance, built on first use; release sets it back to null so the next getInstance
	 * starts with empty lists.
	 */
	private static StatisDelaySummaryRecorder delaySummaryInstance;
	/*
	 * records的数据结构: 每个 EVENT_TAG 一项，包括次数、成功次数、成功率、
	 * 'OPER_STATIS_AVG_KPI_DELAY' 等属性
	 */
	private ArrayList records;

	/**
	 * Pending starts: one HashMap per tag holding EVENT_TAG, START_TIME as decimal text and
	 * OPER_STATIS_TYPE.
	 */
	private ArrayList tempTimeRecords;

	public static synchronized StatisDelaySummaryRecorder getInstance() {
		if (delaySummaryInstance == null)
			delaySummaryInstance = new StatisDelaySummaryRecorder();
		return delaySummaryInstance;
	}

	@Override
	public Map handlerInfo(Map infoMap, long timeStamp) {
		String statisType = (String) infoMap.get("OPER_STATIS_TYPE");// 测试类型
		if (TextUtils.isEmpty(statisType)) {
			OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(), "miss statis_type,could not record");
			return infoMap;
		}
		if (!statisType.equals("STATIS_DELAY")) {
			OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(), "error statis_type on record");
			return infoMap;
		}
		String eventTag = (String) infoMap.get("EVENT_TAG");
		// containsValue looks at every value, not one key, so the flag may sit under any key;
		// start is tested first, so a map holding both flags is treated as a start.
		if (infoMap.containsValue("OPER_STATIC_START")) {// 开始，记录开始时间
			recordStart(eventTag, statisType, timeStamp);
		} else if (infoMap.containsValue("OPER_STATIC_END")) {// 结束，计算时延并更新汇总
			recordEnd(infoMap, eventTag, statisType, timeStamp);
		} else {
			OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(), "miss start or end flag,could not record");
		}
		return infoMap;
	}

	@Override
	public ArrayList getRecord() {
		// Returns null, not an empty list, when nothing has been summed, so callers must check for
		// null.
		if (records != null && records.size() > 0)
			return records;
		else
			return null;
	}

	@Override
	public void release() {
		records = null;
		tempTimeRecords = null;
		delaySummaryInstance = null;
	}

	private StatisDelaySummaryRecorder() {
		if (tempTimeRecords == null){
			tempTimeRecords = new ArrayList();
		}
		if (records == null)
			records = new ArrayList();
	}

	private void recordStart(String eventTagValue, String statisType, long timeStamp) {
		if (tempTimeRecords == null) {
			tempTimeRecords = new ArrayList();
		}
		if (tempTimeRecords.size() > 0) {
			HashMap item = null;
			for (Iterator iterator = tempTimeRecords.iterator(); iterator.hasNext();) {
				HashMap itemHashMap = (HashMap) iterator.next();
				// An entry matches when any of its values equals the tag, not only its EVENT_TAG
				// value.
				if (itemHashMap.containsValue(eventTagValue)) {
					item = itemHashMap;
					break;
				}
			}
			// 没有此项，创建新项
			if (item == null) {
				item = new HashMap();
				item.put("EVENT_TAG", eventTagValue);
				item.put("START_TIME", timeStamp + "");
				item.put("OPER_STATIS_TYPE", statisType);
				tempTimeRecords.add(item);
				return;
			}
			// 有此项，更新时间
			else {
				// 同样的EVENT_TAG,现存的记录类型与此相同，直接更新开始时间
				if (statisType.equals(item.get("OPER_STATIS_TYPE"))) {
					// Repeated starts overwrite the time, so the latest one wins: starts at 1000
					// and 1500 followed by an end at 2000 give a delay of 500.
					item.put("START_TIME", timeStamp + "");
					return;
				}
				// 同样的EVENT_TAG,但是现存的记录类型与此不同，拒绝记录
				else {
					OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(),
							"record start time failed;because of different statis_type has the same event_tag");
					return;
				}
			}
		} else {
			HashMap newStart = new HashMap();
			newStart.put("EVENT_TAG", eventTagValue);
			newStart.put("START_TIME", timeStamp + "");
			newStart.put("OPER_STATIS_TYPE", statisType);
			tempTimeRecords.add(newStart);
		}
	}

	private void recordEnd(Map infoMap, String eventTag, String statisType, long timeStamp) {
		if (infoMap.containsKey("OPER_STATIC_RESULT")) {
			HashMap item = null;
			for (Iterator iterator = tempTimeRecords.iterator(); iterator.hasNext();) {
				HashMap itemHashMap = (HashMap) iterator.next();
				// The entry must hold both the tag and this type among its values.
				if (itemHashMap.containsValue(eventTag) && itemHashMap.containsValue(statisType)) {
					item = itemHashMap;
					break;
				}
			}
			if (item == null) {
				OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(), "error:could not find item which event_tag is "
						+ eventTag + " and statis_type is" + statisType + "on tempTimeRecorder");
				return;
			} else {
				// 计算时延
				long startTime = 0;
				long endTime = timeStamp;
				long chaLong;
				try {
					// START_TIME is stored as text by recordStart; if it does not parse, the end
					// is logged and nothing is recorded.
					startTime = Long.parseLong((String) item.get("START_TIME"));
				} catch (Exception e) {
					OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(),
							"could not parse" + (String) item.get("START_TIME") + "to long,record failed", e);
					return;
				}
				// Math.abs keeps the delay positive if timestamps arrive out of order: start 5000
				// and end 4200 give 800.
				chaLong = Math.abs(endTime - startTime);
				String result = (String) infoMap.get("OPER_STATIC_RESULT");
				// The delay goes into the caller's map before the result is checked, so it is
				// returned even when updateSummary rejects the result.
				infoMap.put("OPER_STATIC_DELAY", "" + chaLong);
				/*
				 * 计算总的统计结果：次数，成功次数，成功率（百分数），平均时延
				 */
				updateSummary(infoMap, statisType, eventTag, records, result, chaLong + "");
			}
		} else {
			OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(), "miss result flag ,could not record");
			return;
		}
	}

	/*
	 * 主要更新属性:总计次数，成功次数，成功率，平均时延
	 */
	private synchronized void updateSummary(Map infoMap, String statisType, String eventTag, ArrayList containner,
			String flag, String delay) {
		// Only "1" (success) and "0" (failure) are summed; any other result leaves records
		// unchanged.
		if (!flag.equals("1") && !flag.equals("0")) {
			OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(), "error info for the 'key':OPER_STATIC_RESULT");
			return;
		}
		HashMap item = null;
		for (Iterator iterator = containner.iterator(); iterator.hasNext();) {
			HashMap map = (HashMap) iterator.next();
			// Summary rows are keyed by EVENT_TAG alone, unlike pending starts, which are also
			// matched on type.
			if (map.get("EVENT_TAG").equals(eventTag)) {
				item = map;
				break;
			}
		}
		int lastCounts;
		int lastSuccCounts;
		double lastAvgDelay;
		if (item == null) {
			item = new HashMap();
			containner.add(item);
			lastAvgDelay = 0;
			lastCounts = 0;
			lastSuccCounts = 0;
		} else {
			lastAvgDelay = 0;
			lastCounts = getIntValue(item, "OPER_STATIS_COUNTS");
			lastSuccCounts = getIntValue(item, "OPER_STATIS_SUCC_COUNTS");
			try {
				// If the stored average does not parse, it stays 0 and the update goes on.
				lastAvgDelay = Double.parseDouble((String) item.get("OPER_STATIS_AVG_KPI_DELAY"));
			} catch (Exception e) {
				OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(),
						"get last_avg_delay failed,format error: " + (String) item.get("OPER_STATIC_DELAY"));
			}
		}
		int totalCounts = lastCounts + 1;// 次数增加一次
		int totalSuccCounts = lastSuccCounts;
		double avgKPI;
		double succRate;
		// 成功时成功次数加一，并更新平均时延
		if (flag.equals("1")) {
			totalSuccCounts++;
			// Only successful runs feed the average delay, with the new success count passed as
			// the count; a failure keeps the old average.
			avgKPI = MathUtils.getAvg(lastAvgDelay, totalSuccCounts, Double.parseDouble(delay));
		} else
			avgKPI = lastAvgDelay;
		// totalCounts is at least 1 here; for example, 3 successes in 4 runs give 75 before
		// formatting.
		if (totalCounts != 0)
			succRate = FormatUtils.formatDouble2Double((double) totalSuccCounts / totalCounts * 100);
		else
			succRate = 0;
		// 更新
		item.put("OPER_STATIS_AVG_KPI_DELAY", avgKPI + "");
		item.put("OPER_STATIS_SUCC_COUNTS", totalSuccCounts + "");
		item.put("OPER_STATIS_SUCC_RATE", succRate + "");
		item.put("OPER_STATIS_COUNTS", totalCounts + "");
		item.put("OPER_STATIS_TYPE", statisType);
		// Name and log type are taken from the latest event and replace earlier values in the row.
		item.put("EVENT_LOG_TYPE", (String) infoMap.get("EVENT_LOG_TYPE"));
		item.put("EVENT_NAME", (String) infoMap.get("EVENT_NAME"));
		item.put("EVENT_TAG", eventTag);
	}

	private int getIntValue(Map infoMap, String key) {
		String string = (String) infoMap.get(key);
		if (TextUtils.isEmpty(string))
			return 0;
		else {
			int result = 0;
			try {
				result = Integer.parseInt(string);
			} catch (Exception e) {
				OTSLog.e(StatisDelaySummaryRecorder.class.getSimpleName(),
						"could not parse" + string + "to int;return 0");
				return 0;
			}
			return result;
		}
	}
}
