package com.zendarel.uem.init;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zendarel.uem.device.DeviceInfoCollector;

/**
 * Stand-in for the UEM analytics SDK's first-run setup (the SDK is not in the tree): it reads the
 * device and app facts into DeviceInfoCollector; app key and channel come from the app's
 * meta-data UEM_APPKEY and UEM_CHANNEL.
 */
public class UemInitializer {
	private static final String SDK_VERSION = "1.0-standin";
	private final Context context;

	public UemInitializer(Context context) {
		this.context = context.getApplicationContext();
	}

	public void initialize() {
		DeviceInfoCollector d = DeviceInfoCollector.getInstance();
		d.setSerialNumber(Build.SERIAL);
		d.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mac = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			// no Wi-Fi access: left empty
		}
		d.setMac(mac);
		d.setDeviceBrand(Build.BRAND);
		d.setDeviceModel(Build.MODEL);
		d.setSystemVersion(Build.VERSION.RELEASE);
		d.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));
		d.setSdkVersion(SDK_VERSION);
		d.setAppPackageName(context.getPackageName());
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			d.setAppVersionCode(String.valueOf(pi.versionCode));
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
			d.setAppName(String.valueOf(ai.loadLabel(context.getPackageManager())));
			d.setAppKey(ai.metaData == null ? "" : String.valueOf(ai.metaData.get("UEM_APPKEY")));
			d.setAppChannel(ai.metaData == null ? "" : String.valueOf(ai.metaData.get("UEM_CHANNEL")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		d.setMobileOperator(tm == null ? "" : tm.getNetworkOperatorName());
	}
}
