/*
 * Turns paired start and end events of type STATIS_UPLOAD or STATIS_DOWNLOAD into delay and speed
 * statistics for each tag. A start stores its timestamp in tempTimeRecords. An end that carries
 * both OPER_STATIC_RESULT and OPER_STATIC_KPI finds that start and takes the absolute time
 * difference. It derives a speed from the KPI value and that difference through MathUtils.getMbps,
 * writes OPER_STATIC_DELAY and OPER_STATIC_SPEED into the caller's map, and folds both into one
 * summary row per EVENT_TAG in records. Upload and download share tempTimeRecords, so one tag
 * cannot hold pending starts of both types.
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

/**
 * 记录上下行速率及时延
 * 
 */
public class StatisIOSummaryRecorder extends Recorder {
	/**
	 * Pending starts: one HashMap per tag with EVENT_TAG, START_TIME as decimal text and
	 * OPER_STATIS_TYPE; entries stay after their end is handled.
	 */
	private ArrayList tempTimeRecords;
	/*
	 * records的数据结构: <EventTag: xm,statis_type,counts,avgdelay,avgspeed...>
	 */
	private ArrayList records;

	/**
	 * Shared instance, built on first use and cleared by release, so the next getInstance starts
	 * with empty lists.
	 */
	private static StatisIOSummaryRecorder ioSummaryInstance;

	public static synchronized StatisIOSummaryRecorder getInstance() {
		if (ioSummaryInstance == null) {
			ioSummaryInstance = new StatisIOSummaryRecorder();
		}
		return ioSummaryInstance;
	}

	@Override
	public Map handlerInfo(Map infoMap, long timeStamp) {
		String statisType = (String) infoMap.get("OPER_STATIS_TYPE");
		if (TextUtils.isEmpty(statisType)) {
			OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(), "miss statis_type,could not record");
			return infoMap;
		}
		// Any other type, including STATIS_DELAY, is logged and the map is returned unchanged.
		if (!statisType.equals("STATIS_UPLOAD") && !statisType.equals("STATIS_DOWNLOAD")) {
			OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(), "error statis_type on record");
			return infoMap;
		}
		String eventTag = (String) infoMap.get("EVENT_TAG");
		// The flag is found by value under any key; a start flag wins over an end flag if both are
		// present.
		if (infoMap.containsValue("OPER_STATIC_START")) {// 如果是开始标志，记录开始时间

			recordStart(eventTag, statisType, timeStamp);
		} else if (infoMap.containsValue("OPER_STATIC_END")) {// 如果是结束标志
			recordEnd(infoMap, eventTag, statisType, timeStamp);
		} else {
			OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(), "miss start or end flag,could not record");
		}
		return infoMap;

	}

	@Override
	public ArrayList getRecord() {
		// Returns null instead of an empty list when no row exists.
		if (records != null && records.size() > 0)
			return records;
		else
			return null;
	}

	@Override
	public void release() {
		records = null;
		tempTimeRecords = null;
		ioSummaryInstance = null;
	}

	private StatisIOSummaryRecorder() {
		if (tempTimeRecords == null)
			tempTimeRecords = new ArrayList();
		if (records == null)
			records = new ArrayList();
	}

	private void recordStart(String eventTagValue, String statisType, long timeStamp) {
		if (tempTimeRecords == null)
			tempTimeRecords = new ArrayList();
		if (tempTimeRecords.size() > 0) {
			HashMap item = null;
			for (Iterator iterator = tempTimeRecords.iterator(); iterator.hasNext();) {
				HashMap itemHashMap = (HashMap) iterator.next();
				// Matching is on any value of the entry equal to the tag, so a tag started as
				// upload blocks a download start with the same tag.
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
					// Same type: the new start time replaces the old one, so the delay is measured
					// only from the latest start.
					item.put("START_TIME", timeStamp + "");
					return;
				}
				// 同样的EVENT_TAG,但是现存的记录类型与此不同，拒绝记录
				else {
					OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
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
		// Both keys must be present; their values are not checked here.
		if (infoMap.containsKey("OPER_STATIC_RESULT") && infoMap.containsKey("OPER_STATIC_KPI")) {
			HashMap item = null;
			for (Iterator iterator = tempTimeRecords.iterator(); iterator.hasNext();) {
				HashMap itemHashMap = (HashMap) iterator.next();
				// The entry must contain both the tag and this type among its values, so an upload
				// start cannot be closed by a download end.
				if (itemHashMap.containsValue(eventTag) && itemHashMap.containsValue(statisType)) {
					item = itemHashMap;
					break;
				}
			}
			if (item == null) {
				OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
						"error:could not find item which event_tag is " + eventTag + " and statis_type is " + statisType
								+ " on tempTimeRecorder ");
				return;
			} else {
				// 计算时延
				long startTime = 0;
				long endTime = timeStamp;
				long chaLong;
				try {
					startTime = Long.parseLong((String) item.get("START_TIME"));
				} catch (Exception e) {
					OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
							"could not parse" + (String) item.get("START_TIME") + "to long,record failed", e);
					return;
				}
				// Absolute difference, so out-of-order times still give a positive delay: start
				// 3000 and end 2500 give 500.
				chaLong = Math.abs(endTime - startTime);
				String result = (String) infoMap.get("OPER_STATIC_RESULT");
				// 计算速率
				double value = 0;
				// If the KPI cannot be read, value stays 0 and the end is still recorded, with a
				// speed computed from 0.
				try {
					value = FormatUtils.getKPI((String) infoMap.get("OPER_STATIC_KPI"));
				} catch (Exception e) {
					OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
							"parse KPI:" + (String) infoMap.get("OPER_STATIC_KPI") + " to double failed", e);
				}
				// The speed is kept as formatted text and later parsed back with
				// Double.parseDouble, so the output of formatDouble2String must stay parseable.
				String speed = FormatUtils.formatDouble2String(MathUtils.getMbps(value, chaLong));
				// Both values go into the caller's map before the result is validated, so the
				// caller receives them even if no summary is updated.
				infoMap.put("OPER_STATIC_DELAY", chaLong + "");
				infoMap.put("OPER_STATIC_SPEED", speed);
				/*
				 * 计算总的统计结果：次数，成功次数，成功率（百分数），平均时延，平均速度
				 */
				updateSummary(infoMap, statisType, eventTag, records, result, chaLong + "", speed);
			}
		} else {
			OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
					"miss result flag or kpi flag,could not record");
			return;
		}
	}

	private synchronized void updateSummary(Map infoMap, String statisType, String eventTag, ArrayList containner,
			String result, String delay, String speed) {
		// Only "1" or "0" is summed; anything else leaves records as they were.
		if (!result.equals("1") && !result.equals("0")) {
			OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
					"error info for the 'key':OPER_STATIC_RESULT");
			return;
		}
		HashMap item = null;
		for (Iterator iterator = containner.iterator(); iterator.hasNext();) {
			HashMap map = (HashMap) iterator.next();
			// Rows are found by EVENT_TAG alone, and the type stored in the row is overwritten
			// with the latest one.
			if (map.get("EVENT_TAG").equals(eventTag)) {
				item = map;
				break;
			}
		}
		int lastCounts;
		int lastSuccCounts;
		double lastAvgDelay;
		double lastAvgSpeed;
		if (item == null) { // 此eventtag从未检测过
			item = new HashMap();
			containner.add(item);
			lastAvgDelay = 0;
			lastAvgSpeed = 0;
			lastCounts = 0;
			lastSuccCounts = 0;
		} else {
			lastAvgDelay = 0;
			lastAvgSpeed = 0;
			lastCounts = getIntValue(item, "OPER_STATIS_COUNTS");
			lastSuccCounts = getIntValue(item, "OPER_STATIS_SUCC_COUNTS");
			// A missing or unparsable stored average is taken as 0.
			try {
				lastAvgDelay = Double.parseDouble((String) item.get("OPER_STATIS_AVG_KPI_DELAY"));
			} catch (Exception e) {
				OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
						"get last_avg_delay failed,format error: " + (String) item.get("OPER_STATIC_DELAY"));
			}
			try {
				// The speed average lives under OPER_STATIC_AVG_KPI_SPEED, the same key written
				// below; changing one key without the other would restart the average from 0 on
				// every event.
				lastAvgSpeed = Double.parseDouble((String) item.get("OPER_STATIC_AVG_KPI_SPEED"));
			} catch (Exception e) {
				OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
						"get last_avg_speed failed,format error: " + (String) item.get("OPER_STATIC_SPEED"));
			}
		}
		int totalCounts = lastCounts + 1;// 次数增加一次
		int totalSuccCounts = lastSuccCounts;
		double avgKQI_speed;// 最终速度KPI
		double avgKQI_delay;// 最终时延kpi
		double succRate;
		// 成功时成功次数加一，并更新平均时延和平均速度
		if (result.equals("1")) {
			// Failures raise the total count and so lower the rate, but leave both averages
			// unchanged; successes feed each average with the new success count.
			totalSuccCounts++;
			avgKQI_delay = MathUtils.getAvg(lastAvgDelay, totalSuccCounts, Double.parseDouble(delay));
			avgKQI_speed = MathUtils.getAvg(lastAvgSpeed, totalSuccCounts, Double.parseDouble(speed));
		} else {
			avgKQI_delay = lastAvgDelay;
			avgKQI_speed = lastAvgSpeed;
		}
		// totalCounts is at least 1, so the division cannot fail; 1 success in 2 runs gives 50
		// before formatting.
		if (totalCounts != 0)
			succRate = FormatUtils.formatDouble2Double((double) totalSuccCounts / totalCounts * 100);
		else {
			succRate = 0;
		}
		// 更新
		item.put("OPER_STATIC_AVG_KPI_SPEED", avgKQI_speed + "");
		item.put("OPER_STATIS_AVG_KPI_DELAY", avgKQI_delay + "");
		item.put("OPER_STATIS_SUCC_COUNTS", totalSuccCounts + "");
		item.put("OPER_STATIS_SUCC_RATE", succRate + "");
		item.put("OPER_STATIS_COUNTS", totalCounts + "");
		item.put("OPER_STATIS_TYPE", statisType);
		item.put("EVENT_LOG_TYPE", (String) infoMap.get("EVENT_LOG_TYPE"));
		item.put("EVENT_NAME", (String) infoMap.get("EVENT_NAME"));
		item.put("EVENT_TAG", eventTag);
	}

	/**
	 * Missing, empty or unparsable text reads as 0, so a damaged count restarts from zero.
	 */
	private int getIntValue(Map infoMap, String key) {
		String string = (String) infoMap.get(key);
		if (TextUtils.isEmpty(string))
			return 0;
		else {
			int result = 0;
			try {
				result = Integer.parseInt(string);
			} catch (Exception e) {
				OTSLog.e(StatisIOSummaryRecorder.class.getSimpleName(),
						"could not parse" + string + "to int;return 0");
				return 0;
			}
			return result;
		}
	}
}
