/*
 * Symmetric AES with PKCS5 padding, where the cipher key is the MD5 of the given key string and
 * the cipher text travels as Base64 without line breaks. encrypt and decrypt share secret(), so
 * both sides must use the same key string.
 */
package com.cmcc.migupaysdk.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * passid 的加解密：AES（密钥为约定字符串的MD5），结果Base64
 */
public class AESUtil {

    public static String encrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret(key));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret(key));
        // Expects the NO_WRAP Base64 that encrypt produces and decodes the plain bytes as UTF-8.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    /**
     * MD5 always gives 16 bytes, so the cipher key is 128-bit AES whatever the length of the key
     * string.
     */
    private static SecretKeySpec secret(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }
}
