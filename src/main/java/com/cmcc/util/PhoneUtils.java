/*
 * String checks for sign-in forms. It matches phone and email patterns after trimming, detects
 * blank input, applies a visible-ASCII password rule and gives a three-level strength score.
 */
package com.cmcc.util;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱与密码校验
 */
public class PhoneUtils {
    /**
     * Same patterns as EncUtil, but input is trimmed first, so " 13912345678 " passes here.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Any character other than visible ASCII (digits, letters and symbols). */
    public static boolean hasInvalidChars(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // 0x21 to 0x7E is printable ASCII without space, so spaces, tabs and Chinese
            // characters all count as invalid.
            if (c < 0x21 || c > 0x7E) {
                return true;
            }
        }
        return false;
    }

    /** 6 to 16 visible ASCII characters. */
    public static boolean isValidPassword(String s) {
        // Length is counted in chars before the character check; "abc12" fails for being five
        // long.
        return s != null && s.length() >= 6 && s.length() <= 16 && !hasInvalidChars(s);
    }

    /** 0 weak (one kind of character), 1 medium (two kinds), 2 strong (digits, letters and symbols). */
    public static int getPasswordStrength(String s) {
        // Requires non-null input. Character.isDigit also accepts digits outside ASCII, and
        // anything not a digit or ASCII letter counts as other.
        boolean digit = false, letter = false, other = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        // None or one kind gives 0, two kinds give 1, three give 2: "abc123" scores 1, "abc12#"
        // scores 2, and an empty string scores 0.
        return kinds <= 1 ? 0 : kinds - 1;
    }
}
