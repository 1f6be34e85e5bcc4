package com.chinamobile.ots.util.common;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalFormatUtil {

	/**
	 * 保留两位小数点的浮点数
	 * 
	 * @param value
	 * @return
	 */
	public static String format1(double value) {
		// "#.##" drops trailing zeros, so 3.10 gives "3.1" and 2.0 gives "2". DecimalFormat rounds
		// half-even and uses the default locale's separator.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		return decimalFormat.format(value);

	}

	/**
	 * 保留一位小数点的浮点数
	 * 
	 * @param value
	 * @return
	 */
	// 0.0
	public static  String format2(double value) {
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		return decimalFormat.format(value);
	}

	/**
	 * 保留两位小数点的浮点数
	 * 
	 * @param value
	 * @return
	 */
	// 0.00
	public static String format3(double value) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(value);
	}

	/**
	 * 保留三位小数点的浮点数
	 * 
	 * @param value
	 * @return
	 */
	// 0.000
	public static String format4(double value) {
		DecimalFormat decimalFormat = new DecimalFormat("0.000");
		return decimalFormat.format(value);
	}

	/**
	 * 将获取的纬度信息转换为'度''分''秒'的样式
	 * 
	 * @param latitude
	 * @return
	 */
	public static String convertLatitudeToSexagesimal(double latitude) {

		// 度
		int degree = (int) Math.floor(Math.abs(latitude));
		// 分
		double minuteValue = fractionalPart(Math.abs(latitude)) * 60;
		// Example: 39.9075 gives 39°, then 0.9075*60=54.45 gives 54′, then 0.45*60 gives about
		// 27.0″.
		int minute = (int) Math.floor(minuteValue);

		// 秒
		double second = fractionalPart(minuteValue) * 60;
		DecimalFormat df = new DecimalFormat("##0.0");

		if (latitude < 0) {
			// A southern latitude carries both the "-" sign and the S letter.
			return "-" + degree + "°" + minute + "′" + df.format(second) + "″S";
		} else {
			return degree + "°" + minute + "′" + df.format(second) + "″N";
		}

	}

	/**
	 * 将获取的经度信息转换为'度'，'分'，'秒'样式
	 * 
	 * @param longitude
	 * @return
	 */
	public static String convertLongitudeToSexagesimal(double longitude) {

		// 度
		int degree = (int) Math.floor(Math.abs(longitude));
		// 分
		double minuteValue = fractionalPart(Math.abs(longitude)) * 60;
		int minute = (int) Math.floor(minuteValue);

		// 秒
		double second = fractionalPart(minuteValue) * 60;
		DecimalFormat df = new DecimalFormat("##0.0");

		if (longitude < 0) {
			// A western longitude carries both the "-" sign and the W letter.
			return "-" + degree + "°" + minute + "′" + df.format(second) + "″W";
		} else {
			return degree + "°" + minute + "′" + df.format(second) + "″E";
		}
	}

	// 取小数部分（以double精度返回）
	private static double fractionalPart(double value) {
		String strValue = Double.toString(value);
		BigDecimal b1 = new BigDecimal(strValue);
		BigDecimal b2 = new BigDecimal(Integer.toString((int) value));
		// The result is returned as a double. The int
		// cast truncates toward zero, and the callers pass non-negative values.
		return b1.subtract(b2).doubleValue();
	}
}
