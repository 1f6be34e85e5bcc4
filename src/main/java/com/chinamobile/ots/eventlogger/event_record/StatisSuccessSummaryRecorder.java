/*
 * Counts results of statistic events per EVENT_TAG, without any timing. handlerInfo needs a
 * non-empty OPER_STATIS_TYPE of any value and an OPER_STATIC_RESULT key. recordSuccess then finds
 * or creates the row in records, and fillSummary copies the event's identity fields and raises the
 * total count, the success count and the success rate.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.MapUtils;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisSuccessSummaryRecorder extends Recorder {
	private ArrayList records;

	/**
	 * Shared instance, built on first use; release clears it along with records.
	 */
	private static StatisSuccessSummaryRecorder successSummaryInstance;

	public static synchronized StatisSuccessSummaryRecorder getInstance() {
		if (successSummaryInstance == null) {
			successSummaryInstance = new StatisSuccessSummaryRecorder();
		}
		return successSummaryInstance;
	}

	@Override
	public Map handlerInfo(Map infoMap, long timeStamp) {
		String statisType = (String) infoMap.get("OPER_STATIS_TYPE");
		if (TextUtils.isEmpty(statisType)) {
			OTSLog.e(StatisSuccessSummaryRecorder.class.getSimpleName(), "miss statis_type,could not record");
			return infoMap;
		}
		if (infoMap.containsKey("OPER_STATIC_RESULT")) {
			recordSuccess(infoMap);
		} else {
			OTSLog.e(StatisSuccessSummaryRecorder.class.getSimpleName(), "miss result flag,could not record");
		}
		return infoMap;
	}

	@Override
	public ArrayList getRecord() {
		if (records != null && records.size() > 0)
			return records;
		else
			return null;
	}

	@Override
	public void release() {
		records = null;
		successSummaryInstance = null;
	}

	private StatisSuccessSummaryRecorder() {
		if (records == null)
			records = new ArrayList();
	}

	private void recordSuccess(Map infoMap) {
		//items的参数包括：次数，成功次数，最终成功率，
		String eventTag = (String) infoMap.get("EVENT_TAG");
		// records is null only on an instance that went through release; a new list is made and
		// recording goes on.
		if (records == null) {
			OTSLog.e(StatisSuccessSummaryRecorder.class.getSimpleName(), "error : successRecorder is empty");
			records = new ArrayList();
		}
		// Both branches end in fillSummary; an empty list just skips the search.
		if (records.size() == 0) {		// 第一次创建
			HashMap item = new HashMap();
			records.add(item);
			fillSummary(infoMap, item);
		} else {
			HashMap item = null;
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				HashMap itemHashMap = (HashMap) iterator.next();
				// A row matches when any of its values equals the tag.
				if (itemHashMap.containsValue(eventTag)) {
					item = itemHashMap;
					break;
				}
			}
			if (item == null) {
				item = new HashMap();
				records.add(item);
			}
			fillSummary(infoMap, item);
		}
	}

	private void fillSummary(Map infoMap, HashMap item) {
		item.put("EVENT_NAME", (String)infoMap.get("EVENT_NAME"));
		item.put("EVENT_TAG", (String)infoMap.get("EVENT_TAG"));
		item.put("EVENT_LOG_TYPE", (String)infoMap.get("EVENT_LOG_TYPE"));
		item.put("OPER_STATIS_TYPE", (String)infoMap.get("OPER_STATIS_TYPE"));

		// Counts are kept as text in the row and read back through MapUtils.getIntByKey before
		// being raised.
		int lastCounts = MapUtils.getIntByKey(item, "OPER_STATIS_COUNTS");
		int lastSuccCounts = MapUtils.getIntByKey(item, "OPER_STATIS_SUCC_COUNTS");
		int finalCounts = lastCounts + 1;
		int finalSuccCounts = lastSuccCounts;
		// Only "1" counts as success; any other result, not just "0", is a failure here.
		if (((String) infoMap.get("OPER_STATIC_RESULT")).equals("1")) {
			finalSuccCounts++;
		}
		String finalSuccRate = "";
		if (finalCounts != 0) {
			// finalCounts is at least 1; 2 successes in 3 runs give 66.66… before
			// formatDouble2String, and the rate is stored as that text.
			double tmp = (double) finalSuccCounts / (double) finalCounts * 100;
			finalSuccRate = FormatUtils.formatDouble2String(tmp);
		}
		item.put("OPER_STATIS_COUNTS", finalCounts+"");
		item.put("OPER_STATIS_SUCC_RATE", finalSuccRate+"");
		item.put("OPER_STATIS_SUCC_COUNTS", finalSuccCounts+"");
	}
}
