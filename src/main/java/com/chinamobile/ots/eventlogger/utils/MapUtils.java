/*
 * Reads a value from a raw Map and parses it as an int or a double, returning 0 when the entry is
 * missing, empty or not a number; parse failures are also logged.
 */
package com.chinamobile.ots.eventlogger.utils;

import android.text.TextUtils;

import com.chinamobile.ots.util.log.OTSLog;

import java.util.Map;

/**
 * Map工具类,用于Map操作
 * 
 * 
 */
public class MapUtils {
	public static int getIntByKey(Map map, String key) {
		final String tag = "MapUtils";
		int num = 0;
		// The value must be a String or absent; this cast sits outside the try, so any other type
		// throws ClassCastException to the caller.
		String value = (String) map.get(key);
		if (TextUtils.isEmpty(value)) {
			num = 0;
		} else {
			try {
				num = Integer.parseInt(value);
			} catch (Exception e) {
				OTSLog.e(tag, "format error: could not parse " + value
						+ " to int");
				num = 0;
			}
		}
		return num;
	}

	public static double getDoubleByKey(Map map, String key) {
		final String tag = "MapUtils";
		double num = 0.0;
		String value = (String) map.get(key);
		if (TextUtils.isEmpty(value)) {
			num = 0.0;
		} else {
			try {
				num = Double.parseDouble(value);
			} catch (Exception e) {
				OTSLog.e(tag, "format error: could not parse " + value
						+ " to double");
				num = 0.0;
			}
		}
		return num;
	}

}
