/*
 * Builds the JSON text of an event log with Gson: a header from app and device identifiers, a
 * footer that gathers the current summaries from SummaryRecordControler and UserInfoRecorder, and
 * one record per event that wraps its two maps with a timestamp. Timestamps use the pattern
 * yyyy-MM-dd HH:mm:ss:SSS in the default locale, so a string from getCurrentTime or
 * convertMi2String parses back in convertString2Millisecond. No state is kept between calls; each
 * method creates its own Gson and formatter.
 */
package com.chinamobile.ots.eventlogger.utils;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.data_record.UserInfoRecorder;
import com.chinamobile.ots.eventlogger.domain.EventLoggerFooter;
import com.chinamobile.ots.eventlogger.domain.EventLoggerHeader;
import com.chinamobile.ots.eventlogger.domain.JsonBean;
import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 封装Json数据的util.
 */
public class JsonUtils {

	/**
	 * 获取文件head部分.
	 * 
	 * @param appId
	 * @param channelId
	 * @param imei
	 * @param version
	 * @return json字符串
	 */
	public static String getFileTitle(String appId, String channelId,
			String imei, String version) {
		// The header copies the arguments unchanged; it does not apply the "--" fallback used by
		// getFileEnd.
		com.chinamobile.ots.eventlogger.domain.EventLoggerHeader header = new EventLoggerHeader();
		Map<String, String> appInfo = null;
		appInfo = new HashMap<String, String>();
		appInfo.put("APP_ID", appId);
		appInfo.put("CHANNEL_ID", channelId);
		appInfo.put("APP_VERSION", version);
		header.setAppInfo(appInfo);
		Map<String, String> deviceInfo = null;
		deviceInfo = new HashMap<String, String>();
		deviceInfo.put("IMEI", imei);
		header.setDeviceInfo(deviceInfo);
		// The time is read when this method runs, so it marks when the header string was built.
		header.setTime(getCurrentTime());

		Gson gson = new Gson();
		return gson.toJson(header);
	}

	/**
	 * 获取文件尾部分statis部分. 如果数据为null, 显示为默认值 "--".
	 * 
	 * @param testSummaryRecord
	 *            测试事件SummaryRecord
	 * @param appId
	 * @param channelId
	 * @param imei
	 * @param version
	 * @param screenSize
	 * @return json字符串
	 */
	public static String getFileEnd(Map testSummaryRecord, String appId,
			String channelId, String imei, String version, String screenSize) {

		com.chinamobile.ots.eventlogger.domain.EventLoggerFooter footer = new EventLoggerFooter();
		footer.setTestSummary(testSummaryRecord);
		// Page, custom, service-usage and app summaries are read from static
		// SummaryRecordControler methods at call time, so the footer holds whatever they contain
		// when this runs; only the test summary comes from the caller.
		footer.setPageSummary(SummaryRecordControler.getPageSummaryRecord());
		footer.setCustomSummary(SummaryRecordControler
				.getCustomSummaryRecord());
		footer.setServiceusageSummary(SummaryRecordControler
				.getAppServiceSummary());
		footer.setTime(getCurrentTime());
		footer.setUserInfoSummary(UserInfoRecorder.getInstance().getUserInfoRecord());

		footer.setAppSummary(SummaryRecordControler
				.getAppSummaryRecord());
		Map<String, String> appInfo = null;
		appInfo = new HashMap<String, String>();
		// TextUtils.isEmpty is true for both null and an empty string, so either becomes "--".
		appInfo.put("APP_ID",
				TextUtils.isEmpty(appId) ? "--" : appId);
		appInfo.put("CHANNEL_ID",
				TextUtils.isEmpty(channelId) ? "--" : channelId);
		appInfo.put("APP_VERSION",
				TextUtils.isEmpty(version) ? "--" : version);

		footer.setAppInfo(appInfo);
		Map<String, String> deviceInfo = null;
		deviceInfo = new HashMap<String, String>();
		deviceInfo.put("IMEI",
				TextUtils.isEmpty(imei) ? "--" : imei);
		// Manufacturer and model come from DeviceInfoUtil rather than from arguments; the key
		// names, including "Terminal Mode" with its space, are what readers of the footer must
		// match.
		deviceInfo
				.put("Manufacturer",
						TextUtils.isEmpty(DeviceInfoUtil.getManufacturer()) ? "--"
								: DeviceInfoUtil.getManufacturer());
		deviceInfo
				.put("Terminal Mode",
						TextUtils.isEmpty(DeviceInfoUtil.getDeviceModel()) ? "--"
								: DeviceInfoUtil.getDeviceModel());
		deviceInfo.put("Resolution",
				TextUtils.isEmpty(screenSize) ? "--" : screenSize);

		footer.setDeviceInfo(deviceInfo);

		Gson gson = new Gson();
		return gson.toJson(footer);
	}

	/**
	 * 获取当前时间. 格式为yyyy-MM-dd HH:mm:ss:SSS
	 * 
	 * @return 格式化后的时间戳字符串
	 */
	public static String getCurrentTime() {
		final String timeFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		// A fresh SimpleDateFormat per call avoids sharing one between threads, since that class
		// keeps mutable state while formatting.
		SimpleDateFormat df = new SimpleDateFormat(timeFormat,
				Locale.getDefault());
		Date date = new Date();
		return df.format(date);
	}

	/**
	 * 字符串时间转化为毫秒, 格式为yyyy-MM-dd HH:mm:ss:SSS.
	 * 
	 * @param timeSt
	 *            字符串时间格式
	 * @return 毫秒表示的时间, 解析失败时为0
	 */
	public static long convertString2Millisecond(final String timeSt) {
		final String timeFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sf = new SimpleDateFormat(timeFormat,
				Locale.getDefault());
		try {
			return sf.parse(timeSt).getTime();
		} catch (ParseException e) {
			// ignore
		}
		// A ParseException ends here with 0 instead of an exception.
		return 0;
	}

	/**
	 * 转化毫秒时间为字符串时间, 格式为yyyy-MM-dd HH:mm:ss:SSS.
	 * 
	 * @param timeMi
	 *            毫秒表示的时间
	 * @return 字符串格式化后的时间
	 */
	public static String convertMi2String(final long timeMi) {
		final String timeFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sf = new SimpleDateFormat(timeFormat,
				Locale.getDefault());
		// Formats in the default time zone, so the same millisecond value gives different text on
		// devices set to different zones.
		return sf.format(new Date(timeMi));
	}

	/**
	 * 构造事件记录,appevent字段和一个eventlogger字段.
	 * 
	 * @param appEvent
	 *            appEvent Map
	 * @param eventLogger
	 *            eventLogger Map
	 * @param time
	 *            事件记录时间戳
	 * @return json字符串
	 */
	public static String wrapperInfo(Map appEvent, Map eventLogger, String time) {
		// 如果只是验证命令，不保存原始数据
		if(appEvent.containsKey("isvalidcommand")){
			// Only the presence of the key counts, not its value; the empty string is returned
			// instead of JSON, and appEvent must not be null because containsKey is called on it.
			return "";
		}
		Gson gson = new Gson();
		JsonBean jsonBean = new JsonBean();
		jsonBean.setAppEvent(appEvent);
		jsonBean.setEventLogger(eventLogger);
		jsonBean.setTime(time);
		return gson.toJson(jsonBean);
	}
}
