/*
 * Collects a snapshot of device, network, SIM and location state into the header object mheader,
 * for subclasses that produce detail reports and implement flush and reset. fillHeader reads
 * current values from utility classes and the EnvironmentInfo singleton on every call and stamps
 * the given time. It chooses the cell fields by dual-standby state and the network type in use,
 * and writes "N/A" for anything it cannot fill. gb2312Write lets subclasses write text as GB2312
 * bytes. clear drops the context and header, so every fillHeader call must come before it.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CSVFormatUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.gps.LocationData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public abstract class DeviceDetailReport {

	public static final String tag = "DeviceDetailReport";
	private WeakReference contextRef;
	/**
	 * Read from the weak reference once in the constructor, and used by every call; it keeps the
	 * Context reachable until clear nulls it.
	 */
	public Context contextWR;
	public MonitorInfo mheader;

	public abstract void flush();

	public abstract void reset();

	public DeviceDetailReport(Context context) {
		super();
		contextRef = new WeakReference(context);
		contextWR = (Context) contextRef.get();
		mheader = new MonitorInfo();
	}

	public class resultFileSuffix {

	}

	public void fillHeader(long timestamp) {
		// A null location makes both gps and streetInfo "N/A".
		LocationData lData = EnvironmentInfo.getInstance().getLocationData();
		mheader.model = Build.MODEL;
		mheader.macAddr = DeviceInfoUtil.getMacAddress(contextWR);
		mheader.network_name = NetworkUtil.getWifiSSID(contextWR);
		mheader.systemtype = "Android";
		mheader.mobileVersion = DeviceInfoUtil.getOSVersionName();
		mheader.currentVersion = ComponentUtil.getAPPVersionName(contextWR,
				contextWR.getPackageName());
		mheader.time = DateFormater.format7(timestamp);
		mheader.network = NetworkUtil.getCurrentConnectedNetworkType(contextWR);
		mheader.localIp = NetworkUtil.getLocalIP();
		// The same SagaUrl.IP is used to query the external IP and is recorded as server.
		mheader.publicIp = NetworkUtil.getExternalIP(SagaUrl.IP);
		mheader.firmware = DeviceInfoUtil.getOSVersionName();
		mheader.server = SagaUrl.IP;
		mheader.operation = SIMUtil.getOperatorInfo(contextWR);
		mheader.imei = DeviceInfoUtil.getIMEI(contextWR);
		// The CPU name and frequency are joined with a comma, so the value goes through
		// formatCommaAndQuoToken, as gps does below.
		mheader.cpu = CSVFormatUtil.formatCommaAndQuoToken(DeviceInfoUtil
				.getCpuName() + "," + DeviceInfoUtil.getCurCpuFreq());
		mheader.resolution = DeviceInfoUtil.getResolution(contextWR);
		mheader.storage = CSVFormatUtil
				.formatCommaAndQuoToken("总内存: "
						+ Formatter.formatFileSize(contextWR,
								DeviceInfoUtil.getTotalRAMMemory()) + ", 可用: "
						+ Formatter.formatFileSize(contextWR,
								DeviceInfoUtil.getAvailRAMMemory(contextWR)));

		mheader.baseVersion = DeviceInfoUtil.getBaseVersion();
		mheader.coreVersion = DeviceInfoUtil.getKernelVersion();
		mheader.insideVersion = DeviceInfoUtil.getInternalVersion();
		mheader.manufacturer = DeviceInfoUtil.getManufacturer();
		mheader.simSerialnum = SIMUtil.getSimSerialNumber(contextWR);
		mheader.simStatus = SIMUtil.getSIMStatus(contextWR);
		// 获取网络信息
		NetworkStandbyUtil.NetworkInfo networkInfo = EnvironmentInfo.getInstance()
				.getNetworkInfo();
		// These defaults stay when networkInfo is null, or when the in-use type contains none of
		// "LTE", "3G" or "2G".
		String cell1_data = "N/A";
		String cell2_data = "N/A";
		String netstandard1 = "N/A";
		String netstandard2 = "N/A";
		String rssi1 = "N/A";
		String rssi2 = "N/A";
		String interference1 = "N/A";
		String wifi_rssi_data = "N/A";
		if (networkInfo != null) {
			boolean simDual = networkInfo.isDualStandby();
			String currentNetwork = NetworkUtil
					.getCurrentInUseNetworkType(contextWR);
			// Dual standby fills both slots. On LTE, with tac 1234 and pci 56, cell1 is "1234/56",
			// and cell2 is lac/cid from the GSM info. Single standby fills only slot 1. SINR is
			// set only on LTE.
			if (simDual) {
				// The checks run in the order LTE, 3G, 2G, and the first substring match wins. On
				// 2G with dual standby, only slot 1 is filled.
				if (currentNetwork.contains("LTE")) {
					cell1_data = networkInfo.letNetworkInfo.tac + "/"
							+ networkInfo.letNetworkInfo.pci;
					cell2_data = networkInfo.gsmNetworkInfo.lac + "/"
							+ networkInfo.gsmNetworkInfo.cid;
					netstandard1 = networkInfo.letNetworkInfo.networkType;
					netstandard2 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.letNetworkInfo.signal;
					rssi2 = networkInfo.gsmNetworkInfo.signal;
					interference1 = networkInfo.letNetworkInfo.sinr;
				} else if (currentNetwork.contains("3G")) {
					cell1_data = networkInfo.g3NetworkInfo.lac + "/"
							+ networkInfo.g3NetworkInfo.cid;
					cell2_data = networkInfo.gsmNetworkInfo.lac + "/"
							+ networkInfo.gsmNetworkInfo.cid;
					netstandard1 = networkInfo.g3NetworkInfo.networkType;
					netstandard2 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.g3NetworkInfo.signal;
					rssi2 = networkInfo.gsmNetworkInfo.signal;
				} else if (currentNetwork.contains("2G")) {
					cell1_data = networkInfo.gsmNetworkInfo.lac + "/"
							+ networkInfo.gsmNetworkInfo.cid;
					netstandard1 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.gsmNetworkInfo.signal;
				}
			} else {
				if (currentNetwork.contains("LTE")) {
					cell1_data = networkInfo.letNetworkInfo.tac + "/"
							+ networkInfo.letNetworkInfo.pci;
					netstandard1 = networkInfo.letNetworkInfo.networkType;
					rssi1 = networkInfo.letNetworkInfo.signal;
					interference1 = networkInfo.letNetworkInfo.sinr;
				} else if (currentNetwork.contains("3G")) {
					cell1_data = networkInfo.g3NetworkInfo.lac + "/"
							+ networkInfo.g3NetworkInfo.cid;
					netstandard1 = networkInfo.g3NetworkInfo.networkType;
					rssi1 = networkInfo.g3NetworkInfo.signal;
				} else if (currentNetwork.contains("2G")) {
					cell1_data = networkInfo.gsmNetworkInfo.lac + "/"
							+ networkInfo.gsmNetworkInfo.cid;
					netstandard1 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.gsmNetworkInfo.signal;
				}
			}
			// Wi-Fi RSSI is reported only while Wi-Fi is connected; otherwise it stays "N/A".
			if (NetworkUtil.isWifiConnected(contextWR)) {
				wifi_rssi_data = networkInfo.wifiNetworkInfo.signal;
			} else {
				wifi_rssi_data = "N/A";
			}
		}
		mheader.cell1 = cell1_data;
		mheader.cell2 = cell2_data;
		mheader.net1standard = netstandard1;
		mheader.net2standard = netstandard2;
		mheader.rssi1 = rssi1;
		mheader.rssi2 = rssi2;
		mheader.net1sinr = interference1;
		// net2sinr 这里一直为N/A
		mheader.net2sinr = "N/A";
		mheader.wifiRssi = wifi_rssi_data;

		mheader.netWorkType = NetworkUtil.getNetWorkTypes(contextWR);
		// Both nwStatus and dateStatus below take the same getDataState value.
		mheader.nwStatus = NetworkUtil.getDataState(contextWR);
		String roamingInfo = SIMUtil.getNetworkRoamingInfo(contextWR);
		// Only the exact "no_roaming" value maps to the no-roaming label; any other value,
		// including null, is reported as roaming.
		if ("no_roaming".equals(roamingInfo)) {
			mheader.romingStatus = "无漫游";
		} else {
			mheader.romingStatus = "正在漫游";
		}
		mheader.imsi = SIMUtil.getIMSI(contextWR);
		String serviceState = NetworkUtil.getNetworkServiceState(contextWR);
		// Any state other than the no-service text, including null, is reported as in service.
		if ("无服务".equals(serviceState)) {
			mheader.serviceStatus = "无服务";
		} else {
			mheader.serviceStatus = "服务中";
		}
		mheader.dateStatus = NetworkUtil.getDataState(contextWR);
		mheader.callStatus = NetworkUtil.getCallState(contextWR);
		// Latitude and longitude are joined with a comma and passed through
		// formatCommaAndQuoToken. streetInfo falls back to "N/A" when there is no location or the
		// address is empty.
		mheader.gps = (lData == null) ? "N/A"
				: CSVFormatUtil.formatCommaAndQuoToken(lData.latitude + ","
						+ lData.longitude);
		mheader.streetInfo = (lData == null) ? "N/A"
				: TextUtils.isEmpty(lData.addrStr) ? "N/A" : lData.addrStr;
		mheader.apnt = NetworkUtil.getAPNType(contextWR) + "";
		// The IMSI is fetched again here, and "--" is passed to getMNCByIMSI as its second
		// argument.
		mheader.mnc = SIMUtil.getMNCByIMSI(SIMUtil.getIMSI(contextWR), "--");

		EnvironmentInfo.SIMInfo simInfo = EnvironmentInfo.getInstance().getSimInfo();

		// The phone number and area code each fall back to "N/A" when simInfo is null or the value
		// is empty.
		if (simInfo != null) {
			mheader.phoneNum = TextUtils.isEmpty(simInfo.getPhoneNum()) ? "N/A"
					: simInfo.getPhoneNum();
			mheader.provinceCode = TextUtils.isEmpty(simInfo.getAreaCode()) ? "N/A"
					: simInfo.getAreaCode();
		} else {
			mheader.phoneNum = "N/A";
			mheader.provinceCode = "N/A";
		}
	}

	protected void gb2312Write(String str, FileOutputStream fos) {
		try {
			// The whole GB2312 byte array is written. Encoding and I/O errors are swallowed, so a
			// failed write is invisible to the caller.
			fos.write(str.toString().getBytes("GB2312"), 0, str.toString()
					.getBytes("GB2312").length);
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
	}

	public void clear() {
		// After this, fillHeader no longer has a context or header to work with, so it must not be
		// called again.
		contextWR = null;
		contextRef = null;
		mheader = null;
	}

}
