/*
 * Formats epoch milliseconds with fixed patterns in the device's default time zone.
 */
package com.chinamobile.ots.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class DateFormater {

	/**
	 * 紧凑时间戳，用于文件名，例如20150818153012
	 */
	public static String format4(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	/**
	 * 日期，例如20150818
	 */
	public static String format5(long time) {
		return format("yyyyMMdd", time);
	}

	/**
	 * 带毫秒的紧凑时间戳，例如20150818153012345
	 */
	public static String format6(long time) {
		return format("yyyyMMddHHmmssSSS", time);
	}

	/**
	 * 报告头时间，例如2015-08-18 15:30:12
	 */
	public static String format7(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * 带毫秒的时间，例如2015-08-18 15:30:12.345
	 */
	public static String format11(long time) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", time);
	}

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat per call means calls from different threads share no formatter
		// state. Locale.US keeps the digits ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}
}
