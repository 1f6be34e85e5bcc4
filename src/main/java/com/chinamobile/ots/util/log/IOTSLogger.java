/*
 * Logging backend contract: one method per level taking a tag and message, a print method keyed by
 * priority, and setup and teardown hooks.
 */
package com.chinamobile.ots.util.log;

/**
 * 
 * 类名: IOTSLogger <br>
 * 功能: OTSLog输出日志的Logger<br>
 */
public interface IOTSLogger {

	public void d(String TAG, String msg);

	public void e(String TAG, String msg);

	public void i(String TAG, String msg);

	public void v(String TAG, String msg);

	public void w(String TAG, String msg);

	public void a(String TAG, String msg);

	public void logPringln(int priority, String tag, String msg);

	public void setup();

	public void teardown();
}
