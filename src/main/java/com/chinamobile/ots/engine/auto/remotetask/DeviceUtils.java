/*
 * Builds the JSON text that reports one device's static description together with one status
 * snapshot. convertDeviceBeanToJson copies DeviceInfo getters into a string map and
 * DeviceStatusLog getters into a second map. It adds an app id taken from the OTS package name and
 * a fixed type, nests both maps under deviceinfo and devicelog, and serialises the result with
 * Gson. convertDateToString is the shared formatter for both timestamps.
 */
package com.chinamobile.ots.engine.auto.remotetask;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.MD5Builder;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Both methods are static and create their own maps and formatter on each call, so nothing is
 * shared between calls.
 */
public class DeviceUtils {
	/**
	 * 
	 * @Description:将DeviceBean和DeviceStatus转换成Json格式
	 * 
	 * @result String
	 */
	public static String convertDeviceBeanToJson(DeviceInfo deviceInfo, DeviceStatusLog deviceStatusLog) {

		// Returns null, not an empty JSON object, when either argument is null, so callers see
		// null rather than "{}".
		String result = null;
		if (deviceInfo == null || deviceStatusLog == null) {
			return result;
		}

		Map<String, String> deviceInfoMap = new HashMap<String, String>();
		// Object-typed so each status value is stored as its getter returns it, and Gson then
		// serialises it by its runtime type; the deviceinfo map holds only strings.
		Map<String, Object> deviceStatusLogMap = new HashMap<String, Object>();

		deviceInfoMap.put("authkey", deviceInfo.getAuthKey());
		deviceInfoMap.put("device_model", deviceInfo.getModel());
		deviceInfoMap.put("device_info", deviceInfo.getInfo());
		deviceInfoMap.put("device_type", deviceInfo.getType());
		deviceInfoMap.put("device_firm", deviceInfo.getMfr());
		deviceInfoMap.put("device_belong", deviceInfo.getBelong());
		deviceInfoMap.put("device_os", deviceInfo.getOs());
		deviceInfoMap.put("device_os_ver", deviceInfo.getOsVer());
		deviceInfoMap.put("device_imei", deviceInfo.getImei());

		// appid comes from the EnvironmentInfo singleton rather than from deviceInfo, so it does
		// not vary with the device passed in.
		String packageName = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
		try {
			// If getMD5 throws NoSuchAlgorithmException the exception is swallowed, and
			// packageName keeps its unhashed value, so appid then carries the plain package name.
			packageName = MD5Builder.getMD5(packageName);
		} catch (NoSuchAlgorithmException e) {
		}
		deviceInfoMap.put("appid", packageName);

		deviceInfoMap.put("device_mac", deviceInfo.getMac());
		deviceInfoMap.put("device_hw_ver", deviceInfo.getHwVer());
		deviceInfoMap.put("device_fw_ver", deviceInfo.getFwVer());
		deviceInfoMap.put("device_bb_ver", deviceInfo.getBbVer());
		deviceInfoMap.put("device_resolution", deviceInfo.getDistinguish());
		deviceInfoMap.put("device_cpu", deviceInfo.getCpu());
		deviceInfoMap.put("device_memory", deviceInfo.getMemory());
		deviceInfoMap.put("device_img", deviceInfo.getImg());
		deviceInfoMap.put("more_info", deviceInfo.getMoreinfo());
		deviceInfoMap.put("last_update_time", convertDateToString(deviceInfo.getLastUpdateTime()));
		// The type key is fixed to MOBILE_ANDROID whatever deviceInfo.getType() holds; that value
		// goes out separately as device_type.
		deviceInfoMap.put("type", "MOBILE_ANDROID");

		deviceStatusLogMap.put("device_status", deviceStatusLog.getDeviceState());
		deviceStatusLogMap.put("network_operation", deviceStatusLog.getOperator());
		deviceStatusLogMap.put("test_status", deviceStatusLog.getTestState());
		deviceStatusLogMap.put("test_info", deviceStatusLog.getTestInfo());
		deviceStatusLogMap.put("test_type", deviceStatusLog.getTestType());
		deviceStatusLogMap.put("task_id", deviceStatusLog.getTaskID());
		deviceStatusLogMap.put("test_case_id", deviceStatusLog.getCaseID());
		deviceStatusLogMap.put("network_apn", deviceStatusLog.getApn());
		deviceStatusLogMap.put("network_ipv4", deviceStatusLog.getIpv4());
		deviceStatusLogMap.put("network_ipv6", deviceStatusLog.getIpv6());
		deviceStatusLogMap.put("device_imsi", deviceStatusLog.getImsi());
		deviceStatusLogMap.put("device_tmis", deviceStatusLog.getMtmsi());
		deviceStatusLogMap.put("network_current_port", deviceStatusLog.getCurrentPort());
		deviceStatusLogMap.put("wireless_pci", deviceStatusLog.getPci());
		deviceStatusLogMap.put("wireless_tm", deviceStatusLog.getTm());
		deviceStatusLogMap.put("wireless_tac", deviceStatusLog.getTac());
		deviceStatusLogMap.put("wireless_sinr", deviceStatusLog.getSinr());
		deviceStatusLogMap.put("wireless_rsrp", deviceStatusLog.getRsrp());
		deviceStatusLogMap.put("wireless_cell_id", deviceStatusLog.getCellId());
		deviceStatusLogMap.put("wireless_n_cell_id", deviceStatusLog.getnCellId());
		// device_cpu and device_memory also appear in the deviceinfo map, filled there from
		// DeviceInfo and here from the status log; they end up in separate JSON objects, so
		// neither overwrites the other.
		deviceStatusLogMap.put("device_cpu", deviceStatusLog.getCpu());
		deviceStatusLogMap.put("device_memory", deviceStatusLog.getMemory());
		deviceStatusLogMap.put("device_io", deviceStatusLog.getIo());
		deviceStatusLogMap.put("device_battery", deviceStatusLog.getBattery());
		// These six values are converted with toString(), and null becomes an empty string, so
		// they go out as JSON strings, unlike the status values above, which are stored as
		// returned.
		deviceStatusLogMap.put("device_ischarging", deviceStatusLog.getIsCharging() == null ? "" : deviceStatusLog.getIsCharging().toString());
		deviceStatusLogMap.put("device_run_apps", deviceStatusLog.getRunApps() == null ? "" : deviceStatusLog.getRunApps().toString());
		deviceStatusLogMap.put("device_longitude", deviceStatusLog.getLongitude() == null ? "" : deviceStatusLog.getLongitude().toString());
		deviceStatusLogMap.put("device_latitude", deviceStatusLog.getLatitude() == null ? "" : deviceStatusLog.getLatitude().toString());
		deviceStatusLogMap.put("device_height", deviceStatusLog.getHeight() == null ? "" : deviceStatusLog.getHeight().toString());
		deviceStatusLogMap.put("device_velocity", deviceStatusLog.getVelocity() == null ? "" : deviceStatusLog.getVelocity().toString());
		deviceStatusLogMap.put("update_time", convertDateToString(deviceStatusLog.getUpdateTime()));

		// Resulting shape is
		// {"deviceinfo":{"authkey":...,...},"devicelog":{"device_status":...,...}}; HashMap gives
		// no guaranteed key order in either level.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceinfo", deviceInfoMap);
		map.put("devicelog", deviceStatusLogMap);

		Gson gson = new Gson();
		result = gson.toJson(map).toString();
		return result;
	}

	/**
	 * Formats with pattern yyyy-MM-dd HH:mm:ss, with zero-padded fields and a 24-hour clock, so
	 * two in the afternoon prints as 14; a null date gives an empty string rather than null.
	 */
	public static String convertDateToString(Date date) {
		String dateString = null;
		SimpleDateFormat sdf;
		try {
			if (null == date) {
				dateString = "";
			} else {
				// A new formatter per call keeps concurrent callers from sharing a
				// SimpleDateFormat, which is not thread-safe. Locale.UK fixes the locale, and
				// since no time zone is set the JVM default zone applies.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
				dateString = sdf.format(date);
			}
		} catch (Exception e) {
			// Any formatting failure is rethrown unchecked, so it propagates out of
			// convertDeviceBeanToJson to that method's caller.
			throw new RuntimeException(e);
		}

		return dateString;
	}

}
