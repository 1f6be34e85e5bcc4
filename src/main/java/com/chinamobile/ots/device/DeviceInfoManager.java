/*
 * Collects device details into a DeviceBean and caches it in the "deviceInfo" preferences through
 * a singleton. init binds a context, held weakly, and a preferences helper. initDeviceBean calls
 * init itself, reads values from DeviceInfoUtil, and stores the bean. getDeviceBean returns the
 * cached bean, but collects again when preferences are unset or the stored IMEI is empty.
 */
package com.chinamobile.ots.device;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileSizeFormatter;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

public class DeviceInfoManager {

	/**
	 * A weak reference, so getContext returns null once the bound context has been
	 * garbage-collected.
	 */
	private WeakReference contextRef;

	private OTSSharedPreferencesUtil preferences;

	private DeviceInfoManager() {

	}

	/**
	 * The JVM creates the instance when this holder class is first loaded, which happens inside
	 * the first getInstance call, and class initialisation runs only once.
	 */
	private static class InstanceHolder {
		private static DeviceInfoManager instance = new DeviceInfoManager();
	}

	public static DeviceInfoManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Always returns the one singleton and replaces its context and preferences helper on every
	 * call.
	 */
	public DeviceInfoManager init(Context context) {
		DeviceInfoManager result = getInstance();
		result.setContext(context);
		result.setPreferences(new OTSSharedPreferencesUtil(context, "deviceInfo"));
		return result;
	}

	private void setContext(Context context) {
		contextRef = new WeakReference(context);
	}

	private void setPreferences(OTSSharedPreferencesUtil preferences) {
		this.preferences = preferences;
	}

	public Context getContext() {
		return (Context) contextRef.get();
	}

	private OTSSharedPreferencesUtil getPreferences() {
		return this.preferences;
	}

	/**
	 * Collects the device information, stores it in the preferences and returns it.
	 */
	public DeviceBean initDeviceBean(Context context) {
		// Must run first so the preferences helper exists when the bean is stored at the end.
		init(context);
		DeviceBean gbean = new DeviceBean();
		String authKey = "";
		try {
			// The key is the MD5 of the model string with the IMEI appended; if MD5 is
			// unavailable, the key stays "".
			authKey = MD5Builder.getMD5(Build.MODEL + DeviceInfoUtil.getIMEI(context));
		} catch (NoSuchAlgorithmException e) {

		}
		gbean.setAuthKey(authKey);
		gbean.setModel(DeviceInfoUtil.getDeviceModel());
		gbean.setInfo("");
		gbean.setType("");
		gbean.setMfr(DeviceInfoUtil.getManufacturer());
		gbean.setBelong("");
		gbean.setOs("android");
		gbean.setOsVer(DeviceInfoUtil.getOSVersionName());
		gbean.setOsVerCode(DeviceInfoUtil.getSDKVersionNumber() + "");
		gbean.setImei(DeviceInfoUtil.getIMEI(context));
		gbean.setMac(DeviceInfoUtil.getMacAddress(context));
		gbean.setHwVer("");
		gbean.setFwVer(DeviceInfoUtil.getOSSystemVersion());
		gbean.setKernelVer(DeviceInfoUtil.getKernelVersion());
		gbean.setInternalVer(DeviceInfoUtil.getInternalVersion());
		gbean.setBbVer(DeviceInfoUtil.getBaseVersion());
		gbean.setDistinguish(DeviceInfoUtil.getResolution(context));
		// Stored as the CPU name and the current frequency joined by a comma.
		gbean.setCpu(DeviceInfoUtil.getCpuName() + "," + DeviceInfoUtil.getCurCpuFreq());
		gbean.setMemory(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil
				.getTotalRAMMemory()));
		gbean.setImg("");
		gbean.setMoreinfo("");
		gbean.setLastUpdateTime(null);

		getInstance().getPreferences().setPreferencesObject(gbean);
		return gbean;
	}

	/**
	 * Returns the stored device information, collecting it anew when no IMEI is stored.
	 */
	public DeviceBean getDeviceBean(Context context) {
		DeviceBean deviceBean = new DeviceBean();

		// Preferences are null until init has run; the bean then stays empty and its null IMEI
		// triggers collection below.
		if (getInstance().getPreferences() != null) {
			deviceBean = (DeviceBean) getInstance().getPreferences()
					.getPreferencesObject(DeviceBean.class);
		}
		// Whenever the stored IMEI is empty, the device is queried again and the store rewritten,
		// on this call and each later one.
		if (deviceBean.getImei() == null || deviceBean.getImei().equals("")) {
			deviceBean = initDeviceBean(context);
		}

		return deviceBean;
	}

}
