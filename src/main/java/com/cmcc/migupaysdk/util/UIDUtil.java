/*
 * Builds random strings from 62 letters and digits using one shared SecureRandom.
 */
package com.cmcc.migupaysdk.util;

import java.security.SecureRandom;

/**
 * 随机串（交易流水号、nonce）
 */
public class UIDUtil {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateString(int length) {
        StringBuilder sb = new StringBuilder(length);
        // A length of 0 returns an empty string; a negative length makes the StringBuilder
        // constructor throw.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
