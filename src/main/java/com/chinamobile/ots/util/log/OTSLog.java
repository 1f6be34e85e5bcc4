/*
 * Sends each log call to the logcat logger and to any extra IOTSLogger registered here, but only
 * while IOTSLoggerConf.DEBUG is true. Extra loggers are kept in a static map keyed by class name,
 * so at most one logger per class is held. Adding a logger runs its setup, and removing it runs
 * its teardown.
 */
package com.chinamobile.ots.util.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**  
 * 类名: OTSLog <br>  
 * 功能: OTS-log日志工具<br>
 */
public class OTSLog {
	
	private static HashMap loggers = new HashMap();
	
	private static IOTSLogger defaultLogger = new OTSLogcatLogger();

	/**
	 * 
	 * 添加日志Logger <br/>
	 *
	 * @param iOTSLogger
	 */
	public static void addOTSLogger(IOTSLogger iOTSLogger) {
		String loggerClassName = iOTSLogger.getClass().getName();
		String defaultLoggerClassName = defaultLogger.getClass().getName();
		
		// A logger class that is already present is not stored again, and its setup is not run a
		// second time.
		if (loggers.containsKey(loggerClassName) || loggers.containsKey(defaultLoggerClassName)) {
			return;
		}
		
		iOTSLogger.setup();
		loggers.put(loggerClassName, iOTSLogger);
	}
	
	public static void removeOTSLogger(IOTSLogger iOTSLogger) {
		String loggerClassName = iOTSLogger.getClass().getName();
		if (loggers.containsKey(loggerClassName)) {
			iOTSLogger.teardown();
			loggers.remove(loggerClassName);
		}
	}
	
	public static void d(String tag, String msg) {
		outputLog(Log.DEBUG, tag, msg);
	}
	
	public static void e(String tag, String msg) {
		outputLog(Log.ERROR, tag, msg);
	}
	
	/**
	 * Goes straight to android Log.e with the throwable, bypassing the DEBUG switch and the
	 * registered loggers, and returns Log.e's result.
	 */
	public static int e(String tag, String msg, Throwable tr) {
		return Log.e(tag, msg, tr);
    }
	
	public static void i(String tag, String msg) {
		outputLog(Log.INFO, tag, msg);
	}
	
	public static void v(String tag, String msg) {
		outputLog(Log.VERBOSE, tag, msg);
	}
	
	public static void w(String tag, String msg) {
		outputLog(Log.WARN, tag, msg);
	}
	
	
	public static void outputLog(int priority, String tag, String msg) {
		if (IOTSLoggerConf.DEBUG) {
			// The default logger always gets the line first; registered loggers follow in HashMap
			// iteration order, which is not fixed.
			dispatchLog(defaultLogger, priority, tag, msg);
			Iterator it = loggers.entrySet().iterator();
			while (it.hasNext()) {
				IOTSLogger item = (IOTSLogger) ((Map.Entry) it.next()).getValue();
				if (item != null) {
					dispatchLog(item, priority, tag, msg);
				}
			}
		}
	}
	
	private static void dispatchLog(IOTSLogger logger, int priority, String tag, String msg) {
		// Priorities other than the six Log levels listed are ignored.
		switch (priority) {
			case Log.INFO:
				logger.i(tag, msg);
				break;
			case Log.VERBOSE:
				logger.v(tag, msg);
				break;
			case Log.WARN:
				logger.w(tag, msg);
				break;
			case Log.ASSERT:
				logger.a(tag, msg);
				break;
			case Log.DEBUG:
				logger.d(tag, msg);
				break;
			case Log.ERROR:
				logger.e(tag, msg);
				break;
		}
	}
}
