/*
 * Builds the JSON request body for a MOS score query from an IMEI, a key and a list of tags.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * MOS分数查询请求的JSON报文
 */
public class UpdateApplyReqJSONWav {

	/**
	 * @param imei 设备IMEI
	 * @param key 会话标识
	 * @param tags 要查询的录音标签
	 * @return 例如{"imei":"...","key":"...","tags":["..."]}
	 */
	public static String BuildJSON(String imei, String key, List tags) {
		JSONObject json = new JSONObject();
		try {
			json.put("imei", imei);
			json.put("key", key);
			JSONArray array = new JSONArray();
			// A null list yields an empty tags array. Each element is written through
			// String.valueOf, so a null element becomes the text null.
			if (tags != null) {
				for (Object tag : tags) {
					array.put(String.valueOf(tag));
				}
			}
			json.put("tags", array);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
