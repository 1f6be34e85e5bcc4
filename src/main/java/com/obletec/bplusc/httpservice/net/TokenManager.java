/*
 * A singleton that supplies the pieces of a purchase signature. A persistent counter grows by one
 * on every getCounter call, the SIM's IMSI is sent as Base64, and buildToken makes a hex MD5 of
 * the IMSI and a counter value. getInstance stores the context that all the static methods depend
 * on; until it has been called with a context, they return 0 or null.
 */
package com.obletec.bplusc.httpservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Signs purchase requests with the SIM: a counter that grows with every signature, the SIM's IMSI
 * (sent encoded as "simsi") and a token made from the IMSI and the counter.
 */
public final class TokenManager {

    private static TokenManager instance;

    private static Context context;

    private TokenManager() {
    }

    public static synchronized TokenManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TokenManager();
        }
        if (ctx != null) {
            // The latest non-null context replaces the stored one on every call.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        return instance;
    }

    /** The next signature counter; it is kept across runs. */
    public static synchronized int getCounter() {
        if (context == null) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences("token_counter", Context.MODE_PRIVATE);
        // The stored value is increased and saved before it is returned, so the first call gives 1
        // and no value repeats; synchronized keeps two threads from getting the same number.
        int counter = prefs.getInt("counter", 0) + 1;
        prefs.edit().putInt("counter", counter).commit();
        return counter;
    }

    /** The SIM's IMSI; null without a SIM or without the permission to read it. */
    public static String getImsi() {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The IMSI as sent in requests (Base64); null when there is none. */
    public String getSimsi() {
        String imsi = getImsi();
        // NO_WRAP keeps the encoded text on one line, which a request parameter needs.
        return imsi == null ? null : Base64.encodeToString(imsi.getBytes(), Base64.NO_WRAP);
    }

    /** The signature of an IMSI and a counter: hex MD5 of "imsi:counter"; null without an IMSI. */
    public static String buildToken(String imsi, int counter) {
        if (imsi == null) {
            return null;
        }
        try {
            // The counter is taken as given, not read from getCounter, so the caller decides which
            // value is signed.
            byte[] digest = MessageDigest.getInstance("MD5").digest((imsi + ":" + counter).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each of the 16
                // digest bytes becomes two lowercase hex digits, 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
