/*
 * Counts how often each service tag is reported, keeping one map per tag with its name, type and a
 * string count in a static list shared by every instance. The first event for a tag adds a map
 * with count "1", and each later event increments that count.
 */
package com.chinamobile.ots.eventlogger.event_record;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServiceUsageRecorder extends Recorder {

	/**
	 * Because the list is static, release replaces it with an empty one rather than relying on a
	 * new instance.
	 */
	private static ArrayList usageRecords = new ArrayList();
	private static ServiceUsageRecorder instance;

	public static synchronized ServiceUsageRecorder getInstance() {
		if (instance == null) {
			instance = new ServiceUsageRecorder();
		}
		return instance;
	}

	@Override
	public Map handlerInfo(Map info, long time) {
		String tag = (String) info.get("SERVICE_TAG");
		// The empty-list branch and the no-match branch below add the same fresh map.
		if (usageRecords.size() == 0) {
			HashMap map = new HashMap();
			map.put("SERVICE_NAME", (String) info.get("SERVICE_NAME"));
			map.put("SERVICE_TAG", (String) info.get("SERVICE_TAG"));
			map.put("SERVICE_TYPE", (String) info.get("SERVICE_TYPE"));
			map.put("SERVICE_COUNTS", "1");
			usageRecords.add(map);
		} else {
			for (int i = 0; i < usageRecords.size(); i++) {
				// Tags are compared with equals, so a null SERVICE_TAG in info throws here once
				// the list is not empty.
				if (tag.equals(((HashMap) usageRecords.get(i)).get("SERVICE_TAG"))) {
					int cnt = Integer.parseInt((String) (((HashMap) usageRecords.get(i)).get("SERVICE_COUNTS")));
					cnt++;
					((HashMap) usageRecords.get(i)).put("SERVICE_COUNTS", cnt + "");
					return info;
				}
			}
			HashMap map = new HashMap();
			map.put("SERVICE_NAME", (String) info.get("SERVICE_NAME"));
			map.put("SERVICE_TAG", (String) info.get("SERVICE_TAG"));
			map.put("SERVICE_TYPE", (String) info.get("SERVICE_TYPE"));
			map.put("SERVICE_COUNTS", "1");
			usageRecords.add(map);
		}
		return info;
	}

	@Override
	public ArrayList getRecord() {
		// An empty list gives null rather than an empty list.
		if (usageRecords != null && usageRecords.size() > 0) {
			return usageRecords;
		}
		return null;
	}

	@Override
	public void release() {
		usageRecords = new ArrayList();
		instance = null;
	}

}
