/*
 * Sends each level to Android logcat by mapping it to the matching Log priority and printing
 * through one shared method. It holds no resources, so setup and teardown do nothing.
 */
package com.chinamobile.ots.util.log;

import android.util.Log;

/**
 * 
 * 类名: OTSLogcatLogger <br>
 * 功能: 输出到logcat的默认Logger<br>
 */
public class OTSLogcatLogger implements IOTSLogger {

	@Override
	public void d(String TAG, String msg) {
		logPringln(Log.DEBUG, TAG, msg);
	}

	@Override
	public void e(String TAG, String msg) {
		logPringln(Log.ERROR, TAG, msg);
	}

	@Override
	public void i(String TAG, String msg) {
		logPringln(Log.INFO, TAG, msg);
	}

	@Override
	public void v(String TAG, String msg) {
		logPringln(Log.VERBOSE, TAG, msg);
	}

	@Override
	public void w(String TAG, String msg) {
		logPringln(Log.WARN, TAG, msg);
	}

	@Override
	public void a(String TAG, String msg) {
		logPringln(Log.ASSERT, TAG, msg);
	}

	@Override
	public void logPringln(int priority, String tag, String msg) {
		Log.println(priority, tag, msg == null ? "null" : msg);
	}

	@Override
	public void setup() {
	}

	@Override
	public void teardown() {
	}
}
