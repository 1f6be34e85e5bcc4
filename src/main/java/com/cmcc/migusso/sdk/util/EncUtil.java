/*
 * Whole-string account format checks. A null input never matches, and the input is not trimmed.
 */
package com.cmcc.migusso.sdk.util;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class EncUtil {
    /**
     * Digit 1, then 3 to 9, then nine more digits: 13912345678 matches, 12912345678 does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isRightPhoneNum(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isRightEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
