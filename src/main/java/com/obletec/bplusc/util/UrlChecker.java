/*
 * Static string helpers with no shared state; each parser returns a default instead of throwing on
 * empty or malformed input.
 */
package com.obletec.bplusc.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

/**
 * Small text helpers: empty checks, number parsing with defaults, prices, sizes, input filtering,
 * URL encoding, and telling a page URL from the resources a page loads.
 */
public final class UrlChecker {

    private UrlChecker() {
    }

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String s) {
        // trim removes every character up to a space, so "  \t" counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /** The integer in s, or def when s is empty or not a number. */
    public static int parseInt(String s, int def) {
        if (isEmpty(s)) {
            return def;
        }
        try {
            // Surrounding blanks are trimmed, so " 42 " gives 42; "4.2" or a number that overflows
            // int gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The number in s, or 0 when s is empty or not a number. */
    public static double toDouble(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Bytes in a size text such as "6.69M", "512K", "1G" or "2048"; 0 when it cannot be read.
     */
    public static long parseSize(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        // Upper-casing accepts "512kb" as well, and a trailing B is dropped first, so "512KB"
        // reads like "512K".
        String t = s.trim().toUpperCase();
        if (t.endsWith("B")) {
            t = t.substring(0, t.length() - 1);
        }
        long unit = 1;
        // An empty remainder, e.g. from "B" alone, falls back to a blank, so no unit applies and
        // the result is 0.
        char last = t.length() > 0 ? t.charAt(t.length() - 1) : ' ';
        if (last == 'K') {
            unit = 1024L;
        } else if (last == 'M') {
            unit = 1024L * 1024;
        } else if (last == 'G') {
            unit = 1024L * 1024 * 1024;
        }
        if (unit != 1) {
            t = t.substring(0, t.length() - 1);
        }
        // Units are powers of 1024: "6.69M" is 6.69 × 1048576 = 7014973.44, truncated to 7014973,
        // while "2048" stays 2048.
        return (long) (toDouble(t) * unit);
    }

    /** A price in fen (1/100 yuan) as yuan with two decimals: "1250" gives "12.50". */
    public static String formatPrice(String fen) {
        if (isEmpty(fen)) {
            return "0.00";
        }
        try {
            // movePointLeft(2) turns fen into yuan, and setScale(2) pads to two decimals or rounds
            // half up: "5" gives "0.05" and "1250" gives "12.50"; text that is not a number is
            // returned unchanged.
            return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString();
        } catch (NumberFormatException e) {
            return fen;
        }
    }

    /** Keeps only letters and digits of typed input ("138 0013-8000" gives "13800138000"). */
    public static String filter(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // isLetterOrDigit follows Unicode, so non-Latin letters and digits are kept as well.
            if (Character.isLetterOrDigit(c)) {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** URL-encodes s as UTF-8; null stays null. */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Form encoding turns a space into "+" and percent-encodes non-ASCII text as its UTF-8
            // bytes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch returns the input as it is
            // only as a formality.
            return s;
        }
    }

    /**
     * True when a URL a web view loads is a page (http or https, not a script, style sheet, image or
     * icon), which tells the screens that the page itself has arrived.
     */
    public static boolean isLoadFinishedUrl(String url) {
        // Only http and https count as pages; other schemes such as file: or data: return false.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.toLowerCase();
        String[] resources = {".js", ".css", ".png", ".jpg", ".jpeg", ".gif", ".ico", ".bmp", ".webp"};
        for (int i = 0; i < resources.length; i++) {
            if (path.endsWith(resources[i])) {
                return false;
            }
        }
        return true;
    }
}
