/*
 * Escapes a single CSV field; null becomes an empty field.
 */
package com.chinamobile.ots.util.common;

/**
 * CSV字段格式化
 */
public class CSVFormatUtil {

	/**
	 * 含逗号、引号或换行的字段用双引号包起来，字段中的引号写成两个
	 */
	public static String formatCommaAndQuoToken(String token) {
		if (token == null) {
			return "";
		}
		if (token.contains(",") || token.contains("\"") || token.contains("\n") || token.contains("\r")) {
			// For example, a"b,c becomes "a""b,c" wrapped in outer quotes.
			return "\"" + token.replace("\"", "\"\"") + "\"";
		}
		return token;
	}
}
