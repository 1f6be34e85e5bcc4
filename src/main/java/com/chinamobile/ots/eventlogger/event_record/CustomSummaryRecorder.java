/*
 * Counts how often each custom event tag arrives, keeping one map per tag in a static list that
 * getRecord hands out as is and AppSummaryRecorder sums.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 用于记录自定义事件中的关键信息 单独一个自定义事件中只有 EVENT_TAG 与 PAGE_COUNTS 两个属性
 */
public class CustomSummaryRecorder extends Recorder {

	private static List record;
	private static CustomSummaryRecorder instance;

	public static synchronized CustomSummaryRecorder getInstance() {
		if (instance == null)
			instance = new CustomSummaryRecorder();
		return instance;
	}

	private CustomSummaryRecorder() {
		super();
		if (record == null)
			record = new ArrayList();
	}

	@Override
	public Map handlerInfo(Map map, long timeStamp) {
		// A null or missing tag is still counted, as an entry whose EVENT_TAG is null.
		String key = (String) map.get("EVENT_TAG");
		recordCustomEvent(key);
		return map;
	}

	@Override
	public List getRecord() {
		return record != null && record.size() > 0 ? record : null;
	}

	@Override
	public void release() {
		record = null;
		instance = null;
	}

	private void recordCustomEvent(String key) {
		HashMap map = null;
		if (record != null && record.size() > 0) {
			for (int i = 0; i < record.size(); i++) {
				// Matches when any value in the map equals the tag, not only EVENT_TAG.
				if (((HashMap) record.get(i)).containsValue(key)) {
					map = (HashMap) record.get(i);
					break;
				}
			}
		}
		if (map == null) {
			map = new HashMap();
			map.put("EVENT_TAG", key);
			record.add(map);
		}

		String temp = (String) map.get("PAGE_COUNTS");
		// Counts are kept as strings: the first time a tag is seen gives "1", the next "2".
		int count = TextUtils.isEmpty(temp) ? 1 : Integer.parseInt(temp) + 1;
		map.put("PAGE_COUNTS", new StringBuilder(String
				.valueOf(count)).toString());

	}

}
