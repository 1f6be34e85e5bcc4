/*
 * Formats numbers for display with thousands grouping, using the default locale's separators.
 */
package com.cmcc.migupaysdk.util;

import java.text.DecimalFormat;

/**
 * 金额、咪咕币数的显示格式（千分位）
 */
public class FormatValueStringUtil {

    public static String fomatLongString(Long value) {
        // A null value shows as 0; 1234567 becomes 1,234,567.
        return new DecimalFormat("#,##0").format(value == null ? 0 : value);
    }

    public static String fomatIntString(int value) {
        return new DecimalFormat("#,##0").format(value);
    }

    public static String fomatDoubleString(double value) {
        // Always two decimals, so 1234.5 becomes 1,234.50.
        return new DecimalFormat("#,##0.00").format(value);
    }
}
