/*
 * Joins the dictated words of one result into plain text.
 */
package com.elmerex.video.ifly;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result: {"sn":1,"ws":[{"cw":[{"w":"..."}]},...]}, the words
 * in order, the first candidate of each.
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
