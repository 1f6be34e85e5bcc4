/*
 * Small platform helpers: the SDK level, debug logging under one fixed tag, packing two values
 * into an int and a device string.
 */
package com.elmerex.video;

import android.os.Build;
import android.util.Log;

public class Util {

	/** PHONE_PLATFORM of an ordinary handset, which needs no connection routing. */
	public static final int PHONE_PLATFORM_GENERAL = 0;

	public static int GetSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static void Trace(String msg) {
		Log.d("abc", msg);
	}

	/** The request code in the high byte and the flag in the low byte, e.g. code 6 flag 1 gives 0x601. */
	public static int buildInt8(short code, short flag) {
		// Only the low 8 bits of each value are kept, so code 0x106 packs the same as code 6.
		return ((code & 0xff) << 8) | (flag & 0xff);
	}

	/** "maker_model_android<release>" in lower case, spaces as "_", e.g. "htc_chacha_a810e_android2.3". */
	public static String getUserAgent() {
		return (Build.MANUFACTURER + "_" + Build.MODEL + "_android" + Build.VERSION.RELEASE).toLowerCase().replace(' ', '_');
	}
}
