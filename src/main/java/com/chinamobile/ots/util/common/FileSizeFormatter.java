/*
 * Turns a byte count into a decimal string with a unit suffix, dividing by 1, 1024 or 1024*1024
 * for B, KB or MB and formatting with a DecimalFormat pattern. getKBSize and getMBSize fix two
 * decimals; the two Formatter wrappers let Android pick the unit.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

/**
 * 这个类提供可便捷转换文件大小为自定义格式的方法<br></br>
 * 如果单位名相同，Formatter的formatFileSize方法比较实用。<br></br>
 * 功能点：<br></br>
 * 格式化文件大小<br></br>
 * 
 */
public class FileSizeFormatter {

	private static String formatSize(long size, Unit unit, String format) {
		int unitFactor = 0;
		switch (unit) {
		case B_UNIT:
			unitFactor = 1;
			break;
		case KB_UNIT:
			unitFactor = 1024;
			break;
		case MB_UNIT:
			unitFactor = 1024 * 1024;
			break;
		default:
			break;
		}

		// Adding 0.0 forces floating division, e.g. 1572864 bytes in MB is 1.5, formatted with
		// "0.00" as "1.50MB".
		double unitSize = (size + 0.0) / unitFactor;
		DecimalFormat df = new DecimalFormat(format);
		String unitSuffix = unit.value;
		return new StringBuilder(df.format(unitSize)).append(unitSuffix)
				.toString();
	}

	/**
	 * 
	 * @param size
	 * @return Format: 0.00MB，例如：101.11MB
	 */
	public static String getMBSize(long size) {
		return formatSize(size, Unit.MB_UNIT, "0.00");
	}

	/**
	 * Formatter类的formatFileSize方法
	 */
	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * Formatter类的formatShortFileSize方法
	 */
	public static String formatShortFileSize(Context context, long size) {
		return Formatter.formatShortFileSize(context, size);
	}

	/**
	 * 
	 * @param size
	 * @return Format: 0.00KB，例如：110.55KB
	 */
	public static String getKBSize(long size) {
		return formatSize(size, Unit.KB_UNIT, "0.00");
	}

	/**
	 * Each constant carries the suffix appended after the number.
	 */
	private enum Unit {
		B_UNIT("B"), KB_UNIT("KB"), MB_UNIT("MB");

		private Unit(String value) {
			this.value = value;
		}

		private String value;
	}

}
