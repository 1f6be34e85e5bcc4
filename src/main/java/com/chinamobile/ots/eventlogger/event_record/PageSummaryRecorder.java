/*
 * Tracks time spent on each page tag by pairing resume and pause events. A resume stores its
 * timestamp in tempTimeRecord, and a pause subtracts that time and adds the result to the page's
 * entry in record. Each pause also writes PAGE_DURATION into the event map it received, so the
 * caller sees the length of that visit. The lists are instance fields reached through a static
 * singleton; release drops both, and getInstance then builds empty ones.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录activity或fragment页面交互的事件 tag 完成解析后对退出事件进行记录
 * 安全处理若在退出后进行二次记录，则不会产生新的叠加，仅仅更新数值。若只有退出，则不正确的数据无法影响其他数据
 * 
 */
public class PageSummaryRecorder extends Recorder {
	private static PageSummaryRecorder instance;
	
	/**
	 * One map per page tag with PAGE_TAG, LAST_DURATION, TOTAL_DURATION and PAGE_COUNTS, all as
	 * strings.
	 */
	public List record;
	
	/**
	 * One map per page tag with PAGE_TAG and the latest RESUME_TIME; entries are never removed, so
	 * a later pause without a new resume reuses the old time.
	 */
	public List tempTimeRecord;
	/**
	 * 要考虑到退出交互之后数据的处理，相对于活动中数据交互只需要记录加载、退出
	 * 
	 */
	private PageSummaryRecorder() {
		super();
		if (tempTimeRecord == null)
			tempTimeRecord = new ArrayList();
		if (record == null)
			record = new ArrayList();
	}

	public synchronized static PageSummaryRecorder getInstance() {
		if (instance == null)
			instance = new PageSummaryRecorder();
		return instance;
	}

	@Override
	public Map handlerInfo(Map map, long timeStamp) {
		String eventType = (String) map.get("PAGE_EVENT_TYPE");
		String pageTag = (String) map.get("EVENT_TAG");
		if (TextUtils.isEmpty(eventType)) {
			OTSLog.e("PageSummaryRecorder",
					"PAGE_EVENT_TYPE is empty ; please make sure the date complete");
		} else if (eventType.equals(PageEvent.Values.VALUE_PAGE_PAUSE)) {
			recordPagePause(pageTag, timeStamp);
			// Read after recordPagePause so it returns the duration just written, or 0 if no
			// record exists for the tag.
			long lastDuration = getLastDuration(pageTag);
			map.put("PAGE_DURATION", new StringBuilder(String
					.valueOf(lastDuration)).toString());
		} else if (eventType.equals(PageEvent.Values.VALUE_PAGE_RESUME)) {
			recordPageResume(pageTag, timeStamp);
		}
		return map;
	}

	@Override
	public List getRecord() {
		return record != null && record.size() > 0 ? record : null;
	}

	@Override
	public void release() {
		record = null;
		tempTimeRecord = null;
		instance = null;
	}

	private void recordPageResume(String pageTag, long resumeTime) {
		HashMap map = null;
		if (tempTimeRecord != null && tempTimeRecord.size() > 0) {
			for (int i = 0; i < tempTimeRecord.size(); i++) {
				if (((HashMap) tempTimeRecord.get(i)).containsValue(pageTag)) {
					map = ((HashMap) tempTimeRecord.get(i));
					break;
				}
			}
		}
		// 若发生多次退出加载，则不会影响
		if (map == null) {
			map = new HashMap();
			map.put("PAGE_TAG", pageTag);
			tempTimeRecord.add(map);
		}

		String temp = new StringBuilder(String.valueOf(resumeTime)).toString();
		resumeTime = TextUtils.isEmpty(temp) ? 0 : resumeTime;
		map.put("RESUME_TIME", new StringBuilder(String
				.valueOf(resumeTime)).toString());
	}

	private void recordPagePause(String pageTag, long pauseTime) {
		// pause事件触发时，自然会有一条resume事件尚未被储存
		HashMap map = new HashMap();
		if (tempTimeRecord != null && tempTimeRecord.size() > 0) {
			for (int i = 0; i < tempTimeRecord.size(); i++) {
				if (((HashMap) tempTimeRecord.get(i)).containsValue(pageTag)) {
					map = ((HashMap) tempTimeRecord.get(i));
					break;
				}
			}
		}

		// When no resume entry was found, map is still the empty map created above, so this logs
		// and records nothing.
		if (!map.containsValue(pageTag)
				&& !map.containsValue("RESUME_TIME")) {
			OTSLog.e("PageSummaryRecorder", "illegal record state in activity/fragment:" + pageTag
					+ ". \n you may not complete record 'PAGE_EVENT_TYPE'");
		} else {

			HashMap pageRecord = new HashMap();
			if (record != null && record.size() > 0) {
				for (int i = 0; i < record.size(); i++) {
					if (((HashMap) record.get(i)).containsValue(pageTag)) {
						// The entry is removed and re-added after the update, so the most recently
						// paused page ends up last in the list.
						pageRecord = (HashMap) record.get(i);
						record.remove(i);
						break;
					}
				}
			}
			if (!pageRecord.containsValue(pageTag)) {
				pageRecord.put("PAGE_TAG", pageTag);
			}
			// map内保存有上次的记录信息
			long resumeTime = Long.parseLong((String) map
					.get("RESUME_TIME"));
			// Units follow the timestamps passed in: resume 10000 and pause 13000 give 3000; with
			// TOTAL_DURATION "5000" and PAGE_COUNTS "2" the entry becomes 8000 and 3.
			long lastDuration = (pauseTime - resumeTime);
			long totalDuration = TextUtils.isEmpty((String) pageRecord
					.get("TOTAL_DURATION")) ? lastDuration
					: Long.parseLong((String) pageRecord
							.get("TOTAL_DURATION"))
							+ lastDuration;
			int temp = TextUtils.isEmpty((String) pageRecord
					.get("PAGE_COUNTS")) ? 1 : Integer
					.parseInt((String) pageRecord
							.get("PAGE_COUNTS")) + 1;
			pageRecord.put("LAST_DURATION",
					new StringBuilder(String.valueOf(lastDuration)).toString());
			pageRecord.put("TOTAL_DURATION",
					new StringBuilder(String.valueOf(totalDuration)).toString());
			pageRecord.put("PAGE_COUNTS", new StringBuilder(
					String.valueOf(temp)).toString());

			record.add(pageRecord);

		}
	}

	private HashMap findPageRecord(String pageTag) {
		HashMap map = null;
		if (record != null) {
			for (int i = 0; i < record.size(); i++) {
				if (((HashMap) record.get(i)).containsValue(pageTag)) {
					map = ((HashMap) record.get(i));
					break;
				}
			}
		}
		if (map == null)
			OTSLog.e("PageSummaryRecorder",
					"could not find target view record info");
		// Returns null when record is null or holds no map with the tag as a value.
		return map;
	}

	private long getLastDuration(String pageTag) {
		HashMap map = findPageRecord(pageTag);
		return map != null ? Long.parseLong(map
				.get("LAST_DURATION") == null ? "0" : (String) map
				.get("LAST_DURATION")) : 0L;
	}
}
