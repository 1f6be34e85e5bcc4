/*
 * Normalises raw values for reports: na_Unknown2Line turns missing or placeholder values into
 * "--", and addQuotes wraps a value as a quoted field with any inner double quotes doubled.
 */
package com.chinamobile.ots.engine.report.model;

import android.text.TextUtils;

public class EnginReportStringUtil {
    public static String na_Unknown2Line(String source) {
        if (source == null) {
            return "--";
        } else if (TextUtils.isEmpty(source)) {
            return "--";
        } else {
            if (source.equalsIgnoreCase("null")) {
                source = "--";
            }
            // Replacement is case-sensitive and works on substrings, so "N/A/12" becomes "--/12"
            // and "UNKNOWN" becomes "--".
            return source.replace("N/A", "--").replace("UNKNOWN", "--");
        }
    }

    /**
     * 处理一个字段：加上双引号，字段内的双引号转义为两个双引号
     */
    public static String addQuotes(String tmpString) {

        if (tmpString.contains("\"")) {
            tmpString = tmpString.replaceAll("\"", "\"\"");

        }
        StringBuilder result = new StringBuilder();
        result.append("\"");
        result.append(tmpString);
        result.append("\"");
        return result.toString();
    }
}
