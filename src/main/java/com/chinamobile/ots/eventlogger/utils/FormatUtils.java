package com.chinamobile.ots.eventlogger.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 字符串、数字格式化类.
 */
public class FormatUtils {
	/**
	 * int型数据保留两位小数, 并且转化为string.
	 * 
	 * @param value
	 *            源数据
	 * @return string字符串
	 */
	public static String formatInt2String(final int value) {
		// Always two decimals. For example, 5 gives "5.00".
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * double型数据保留两位小数, 并且转化为string.
	 * 
	 * @param value
	 *            源数据
	 * @return string字符串
	 */
	public static String formatDouble2String(final double value) {
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(value);
	}

	/**
	 * double型数据保留两位小数, 并且转化为double.
	 * 
	 * @param value
	 *            源数据
	 * @return 保留两位小数的double
	 */
	public static double formatDouble2Double(final double value) {
		// Rounds through formatting. DecimalFormat rounds half-even by default, so 3.14159 gives
		// 3.14.
		return Double.parseDouble(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(value));
	}

	/**
	 * 转化字符串为Double.
	 * 
	 * 
	 * @param kpi
	 *            字符串Kpi
	 * @return Kpi(double格式)
	 * @throws Exception
	 *             数字转化格式错误
	 */
	public static double getKPI(String kpi) throws Exception {
		double dKpi = 0;
		String value = kpi;
		// Only a trailing "MB" is stripped, so "12.5MB" parses as 12.5. Null input throws before
		// the try.
		if (value.endsWith("MB")) {
			value = value.split("MB")[0];
		}
		try {
			dKpi = Double.parseDouble(value);
		} catch (Exception e) {
			throw new Exception("could not parse " + value + " to KPI(double)", e);
		}
		return dKpi;
	}

	/**
	 * 转化流量为MB（原始单位Byte）.
	 * 
	 * @param bytes
	 *            流量
	 * @return MB表示的流量
	 */
	public static double formatByteToMB(final long bytes) {
		// 1048576 bytes gives 1.0.
		return (bytes / 1024.0) / 1024.0;
	}

	/**
	 * 转化流量为MB（原始单位KB）.
	 * 
	 * @param kbytes
	 *            流量
	 * @return MB表示的流量
	 */
	public static double formatKBToMB(final double kbytes) {
		return kbytes / 1024.0;
	}

}
