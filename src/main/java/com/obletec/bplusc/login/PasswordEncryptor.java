/*
 * Turns a password into Base64 text of its AES cipher bytes under a fixed built-in key, through
 * one lazily created instance.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a password for the content server (register, modifyPassword): AES with the key the
 * client shares with the server, sent as Base64. The server decrypts it and keeps the password.
 */
public class PasswordEncryptor
{
    private static final byte[] KEY = "obletec-reader-1".getBytes();

    private static PasswordEncryptor instance;

    private PasswordEncryptor()
    {
    }

    public static synchronized PasswordEncryptor getInstance(Context context)
    {
        // The context is not used; any value, null included, returns the same instance.
        if (instance == null)
        {
            instance = new PasswordEncryptor();
        }
        return instance;
    }

    /** The encrypted form of a password; null for null. */
    public String encrypt(String password)
    {
        if (password == null)
        {
            return null;
        }
        try
        {
            // PKCS5 padding rounds up to 16-byte blocks. An 8-byte password gives 16 cipher bytes
            // and 24 Base64 characters; a 16-byte one gives 32 bytes and 44 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            // Any cipher or encoding failure surfaces as an unchecked IllegalStateException and
            // never as null.
            throw new IllegalStateException("password not encrypted", e);
        }
    }
}
