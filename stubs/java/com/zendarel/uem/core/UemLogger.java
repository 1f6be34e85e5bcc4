package com.zendarel.uem.core;

import android.util.Log;

/** Stand-in for the UEM analytics SDK's logger (the SDK is not in the tree). */
public class UemLogger {
	public static void debug(String tag, String msg) {
		Log.d("Uem." + tag, msg);
	}
}
