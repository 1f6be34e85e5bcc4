/*
 * Holds process-wide settings as static fields: fixed server and report-upload endpoints, the name
 * of the shared-preferences file, mutable runtime flags, and two nested groups of user settings.
 * Each nested group pairs key constants with in-memory fields, and its reset method writes
 * defaults into both. Every field is a plain static that any thread can change; the code shown has
 * no locking. The in-memory fields and the stored preferences only agree after a reset or after
 * some other code copies one into the other.
 */
package com.chinamobile.ots.conf;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * parameters for service 服务相关配置参数
 */
public class GlobalConf {


	/**
	 * Default endpoint; host and port are kept as separate strings.
	 */
	public static final String defaultPort = "80";
	public static final String defaultIP = "203.0.113.179";

	public static final String encryptIP = "203.0.113.178";
	/**
	 * Despite its name, this value holds a path segment after the number, so it cannot be parsed
	 * as an integer port; the encrypted report port below has the same form.
	 */
	public static final String encryptPort = "80/v2";
	public static final String balancingIP = "203.0.113.170";
	public static final String balancingPort = "80";
	public static final String debugIP = "203.0.113.233";
	public static final String debugPort = "80";


	/**
	 * Report uploads use their own port on the same host as the balancing entry above.
	 */
	public static final String balancingReportIP = "203.0.113.170"; //report报告上传
	public static final String balancingReportPort = "9000"; //report报告上传
	public static final String encryptReportIP = "203.0.113.178"; //加密report报告上传
	public static final String encryptReportPort = "9000/v2"; //加密report报告上传

	/**
	 * Name of the SharedPreferences file that both reset methods write into, so keys from the two
	 * nested groups share one namespace.
	 */
	public static final String CONFIGURATION = "configuration";



	// 是否使用手机端内部能力
	public static boolean isUseInnerCapacity = true;

	// 是否使用手机端内部存储资源
	public static boolean isUseInnerStoreRes = true;

	public static boolean isUseDefaultCTPServers = true;// 使用测试内置CTP服务器

	public static boolean isStartDriveTest = false;// 使用开始测试

	public static int DebugCTPType = 0;

	public static boolean isRefershQuickTestListview = true;

	/**
	 * Each key constant below names the preference slot for the field of matching name, and reset
	 * writes each field under its key.
	 */
	public static class BasicConfiguration{

		public static final String isUploadReportAuto_key = "isUploadReportAuto_key";
        public static final String isUploadAnyNetwork_key = "isUploadAnyNetwork_key";
        public static final String isMonitorWhenTesting_key = "isMonitorWhenTesting_key";
        public static final String isCapturePacketWhenTesting_key = "isCapturePacketWhenTesting_key";
		public static final String isDeviceInfoWhenTesting_key = "isDeviceInfoWhenTesting_key";
        public static final String isAutoStartAppWhenBooting_key = "isAutoStartAppWhenBooting_key";
		public static final String isAutoStartTestWhenBooting_key="isAutoStartTestWhenBooting_key";
		public static final String showRateOfProgress_key = "showRateOfProgress";
        public static final String selfphonenumber_key="selfphonenumber_key";
        public static final String targetphonenumber_key="targetphonenumber_key";
		public static final String testDescription_key="testDescription_key";

        public static boolean isUploadReportAuto = true;
        public static boolean isUploadAnyNetwork = true;
        public static boolean isMonitorWhenTesting = false;
        public static boolean isCapturePacketWhenTesting = false;
		public static boolean isDeviceInfoWhenTesting = true;
		public static boolean isAutoStartAppWhenBooting_value = false;
		public static boolean isAutoStartTestWhenBooting_value = true;
		/**
		 * Stored as an int under showRateOfProgress_key, unlike the boolean and string settings
		 * around it.
		 */
		public static int showRateOfProgress = 80;
        public static String selfphonenumber= "";
        public static String targetphonenumber= "";
		public static String testDescription= "";

		/**
		 * The ten assignments at the top restore defaults in memory; the editor then persists
		 * those values. testDescription is written as it stands, because no assignment above
		 * changes it.
		 */
		public static void reset(Context context) {
			isUploadReportAuto = true;
			isUploadAnyNetwork = true;
			isMonitorWhenTesting = false;
			isCapturePacketWhenTesting = false;
			isDeviceInfoWhenTesting = true;
			isAutoStartAppWhenBooting_value = false;
			isAutoStartTestWhenBooting_value = true;
			showRateOfProgress = 80;
			selfphonenumber= "";
			targetphonenumber= "";
			// The application context is used so the preferences are not tied to the lifetime of
			// the calling activity.
			Context mContext = context.getApplicationContext();
			SharedPreferences.Editor editor = mContext.getSharedPreferences(GlobalConf.CONFIGURATION, Context.MODE_PRIVATE).edit();
			editor.putBoolean(BasicConfiguration.isUploadReportAuto_key, isUploadReportAuto);
			editor.putBoolean(BasicConfiguration.isUploadAnyNetwork_key, isUploadAnyNetwork);
			editor.putBoolean(BasicConfiguration.isMonitorWhenTesting_key, isMonitorWhenTesting);
			editor.putBoolean(BasicConfiguration.isCapturePacketWhenTesting_key, isCapturePacketWhenTesting);
			editor.putBoolean(BasicConfiguration.isDeviceInfoWhenTesting_key, isDeviceInfoWhenTesting);
			editor.putBoolean(BasicConfiguration.isAutoStartAppWhenBooting_key, isAutoStartAppWhenBooting_value);
			editor.putBoolean(BasicConfiguration.isAutoStartTestWhenBooting_key, isAutoStartTestWhenBooting_value);
			editor.putInt(BasicConfiguration.showRateOfProgress_key, showRateOfProgress);
			editor.putString(BasicConfiguration.selfphonenumber_key, selfphonenumber);
			editor.putString(BasicConfiguration.targetphonenumber_key, targetphonenumber);
			editor.putString(BasicConfiguration.testDescription_key, testDescription);
			// commit writes synchronously on the calling thread before returning, so a read made
			// right after reset sees the defaults.
			editor.commit();
		}
	}

	/**
	 * Writes into the same preferences file as BasicConfiguration, so its key must not collide
	 * with any key there.
	 */
	public static class PrivateConfiguration{
		public static final String isUseDefaultSpeedtestServers_key="isUseDefaultSpeedtestServers_key";
		public static boolean isUseDefaultSpeedtestServers = true;// 使用测速内置服务器
		public static void reset(Context context) {
			isUseDefaultSpeedtestServers = true;
			Context mContext = context.getApplicationContext();
			SharedPreferences.Editor editor = mContext.getSharedPreferences(GlobalConf.CONFIGURATION, Context.MODE_PRIVATE).edit();
			editor.putBoolean(PrivateConfiguration.isUseDefaultSpeedtestServers_key, isUseDefaultSpeedtestServers);
			editor.commit();
		}
	}
}
