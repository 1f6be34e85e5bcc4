/*
 * Works out whether the phone is dual standby and collects a snapshot of its LTE, 3G, 2G and WiFi
 * state. The singleton needs init(context) first, which stores the context and the fallback model
 * list. getNetworkInfo and isDualStandby then decide dual standby from the device list string
 * supplied by ResourceUpdateManager, or from the model list when that string is empty or can't be
 * parsed. buildNetworkInfo combines that answer with the network type NetworkUtil reports as in
 * use, sets the standby flags and fills the per-radio info objects from EnvironmentInfo. Every
 * call overwrites the shared deviceListJsonStr field.
 */
package com.chinamobile.ots.saga.util;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStandbyUtil {
	private Context context;
	private String deviceListJsonStr;
	private List dualStandbyModels;
	private static NetworkStandbyUtil instance = null;

	/**
	 * Checks twice, the second time under the class lock, so that only one instance is ever
	 * created.
	 */
	public static NetworkStandbyUtil getInstance() {
		if (instance == null) {
			synchronized (NetworkStandbyUtil.class) {
				if (instance == null) {
					instance = new NetworkStandbyUtil();
				}
			}
		}
		return instance;
	}

	private NetworkStandbyUtil() {

	}

	//双待机设备
	public NetworkStandbyUtil init(Context context) {
		// Each call replaces the context and rebuilds the model list from scratch, so repeated
		// calls leave the same list. It returns the singleton, which allows chains such as
		// getInstance().init(ctx).getNetworkInfo().
		this.context = context;
		// Entries are compared with Build.MODEL through List.contains, so they must match exactly,
		// including case and spaces.
		dualStandbyModels = new ArrayList<String>();
		dualStandbyModels.add("GT-N7108D");
		dualStandbyModels.add("Coolpad 8736");
		dualStandbyModels.add("L39t");
		dualStandbyModels.add("M35t");
		dualStandbyModels.add("Coolpad 8720L");
		dualStandbyModels.add("GT-I9508C");
		dualStandbyModels.add("SM-N9008V");
		dualStandbyModels.add("XM50t");
		dualStandbyModels.add("HTC 8088");
		dualStandbyModels.add("K-Touch Tou ch 1");
		dualStandbyModels.add("ZTE U9815");
		dualStandbyModels.add("HUAWEI G716-L070");
		dualStandbyModels.add("LG-E985T");
		dualStandbyModels.add("HUAWEI C199");
		dualStandbyModels.add("vivo X710L");
		dualStandbyModels.add("vivo Xplay3S");
		dualStandbyModels.add("H60-L01");
		dualStandbyModels.add("ZTE Grand S II LTE");
		dualStandbyModels.add("MI 4C"); // 小米4C
		dualStandbyModels.add("HTC M8t");
		// This is the same object as this, because the private constructor allows no other
		// instance to call init on.
		return getInstance();
	}

	public NetworkInfo getNetworkInfo() {
		// This path calls init on ResourceUpdateManager with the stored context and passes true;
		// isDualStandby skips that init and passes false. Both treat a null or empty string as
		// having no list.
		deviceListJsonStr = ResourceUpdateManager.getInstance().init(context)
				.getDeviceListJsonStr(true);
		if (deviceListJsonStr != null && !deviceListJsonStr.equals("")) {
			return buildNetworkInfo(isDualStandbyJson(deviceListJsonStr));
		}
		// With no usable list, the model list alone decides.
		return buildNetworkInfo(isDualStandbyModel());
	}

	/*
	 * GSM信号或LTE信号，取值为N/A表示信号不可用， 其他情况表示信号可用
	 */
	public boolean checkSignalValid(String signal) {
		// Returns false for null, for empty, or for any value containing N/A, such as N/A dBm;
		// anything else, such as -95, gives true.
		if (signal == null || signal.contains("N/A") || signal.equals("")) {
			return false;
		}
		return true;
	}

	// 网络
	public boolean checkNetworkValid(String networkInfo) {
		// Applies the same rule as checkSignalValid to a network type: LTE gives true, while N/A,
		// empty or null give false.
		if (networkInfo != null && !networkInfo.contains("N/A")
				&& !networkInfo.equals("")) {
			return true;
		}

		return false;
	}

	public boolean isDualStandby() {
		// Uses the same rules as getNetworkInfo, but doesn't call init on ResourceUpdateManager
		// and passes false.
		deviceListJsonStr = ResourceUpdateManager.getInstance()
				.getDeviceListJsonStr(false);
		if (deviceListJsonStr != null && !deviceListJsonStr.equals("")) {
			return isDualStandbyJson(deviceListJsonStr);
		} else {
			return isDualStandbyModel();
		}
	}

	/**
	 * Sets the standby flags from the type in use (LTE, 3G, 2G or none) and from whether the phone
	 * is dual standby, then fills only the matching info objects; the others stay as new objects
	 * with null fields. For a dual-standby phone on LTE, standByLTE and standBy2G are true, the
	 * LTE info takes its type from getNetWorkTypes, and the GSM info is labelled GSM. For a
	 * single-standby phone on 3G, only standBy3G is set and only g3NetworkInfo is filled.
	 */
	private NetworkInfo buildNetworkInfo(boolean dualStandby) {
		// The operator found here is passed to NetworkUtil.getNetWorkTypes in each branch below.
		String simCardType = SIMUtil.getOperatorInfo(context);
		NetworkInfo networkInfo = new NetworkInfo();
		networkInfo.setDualStandby(dualStandby);

		String currentInUseNetWorkState = NetworkUtil
				.getCurrentInUseNetworkType(context); // "LTE","2G","3G"
		// Created up front so that none of the three info fields in the result is ever null, even
		// when a branch fills nothing.
		LTENetworkInfo lteNetworkInfo = new LTENetworkInfo();
		GSMNetworkInfo g3NetworkInfo = new GSMNetworkInfo();
		GSMNetworkInfo gsmNetworkInfo = new GSMNetworkInfo();
		// An empty state sends control to the branch keyed on the in-use type. A non-empty state
		// such as LTE,3G is handled in the else branch further down.
		String currentNetworkState = this.getCurrentNetworkState();
		if (currentNetworkState.equals("")) {
			if (dualStandby) {
				if (currentInUseNetWorkState.equals("LTE")) {
					networkInfo.setStandByLTE(true);
					networkInfo.setStandBy3G(false);
					networkInfo.setStandBy2G(true);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));

					lteNetworkInfo = getLteNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));
					gsmNetworkInfo = getGsmNetworkInfo("GSM");
				} else if (currentInUseNetWorkState.equals("3G")) {
					networkInfo.setStandByLTE(false);
					networkInfo.setStandBy3G(true);
					networkInfo.setStandBy2G(false);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					g3NetworkInfo = getGsmNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));

				} else if (currentInUseNetWorkState.equals("2G")) {
					networkInfo.setStandByLTE(false);
					networkInfo.setStandBy3G(false);
					networkInfo.setStandBy2G(true);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					gsmNetworkInfo = getGsmNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));
				} else {
					// No cellular type is in use but WiFi is connected: all three radio info
					// objects get the same type from getNetWorkTypes, while every cellular flag
					// stays false.
					if (NetworkUtil.isWifiConnected(context)) {
						networkInfo.setStandByLTE(false);
						networkInfo.setStandBy3G(false);
						networkInfo.setStandBy2G(false);
						networkInfo.setStandbyWIFI(true);
						lteNetworkInfo = getLteNetworkInfo(NetworkUtil
								.getNetWorkTypes(context, simCardType));
						g3NetworkInfo = getGsmNetworkInfo(NetworkUtil
								.getNetWorkTypes(context, simCardType));
						gsmNetworkInfo = getGsmNetworkInfo(NetworkUtil
								.getNetWorkTypes(context, simCardType));
					} else {
						// Nothing is connected: the LTE and GSM info are labelled N/A, so
						// checkNetworkValid on their types returns false, and the 3G info keeps a
						// null type.
						networkInfo.setStandByLTE(false);
						networkInfo.setStandBy3G(false);
						networkInfo.setStandBy2G(false);
						networkInfo.setStandbyWIFI(false);
						lteNetworkInfo = getLteNetworkInfo("N/A");
						gsmNetworkInfo = getGsmNetworkInfo("N/A");
					}
				}
			} else {
				if (currentInUseNetWorkState.equals("LTE")) {
					networkInfo.setStandByLTE(true);
					networkInfo.setStandBy3G(false);
					networkInfo.setStandBy2G(false);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));

					lteNetworkInfo = getLteNetworkInfo(NetworkUtil.getNetWorkTypes(context, simCardType));
				} else if (currentInUseNetWorkState.equals("3G")) {
					networkInfo.setStandByLTE(false);
					networkInfo.setStandBy3G(true);
					networkInfo.setStandBy2G(false);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					g3NetworkInfo = getGsmNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));

				} else if (currentInUseNetWorkState.equals("2G")) {
					networkInfo.setStandByLTE(false);
					networkInfo.setStandBy3G(false);
					networkInfo.setStandBy2G(true);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					gsmNetworkInfo = getGsmNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));
				} else {
					if (NetworkUtil.isWifiConnected(context)) {
						networkInfo.setStandByLTE(false);
						networkInfo.setStandBy3G(false);
						networkInfo.setStandBy2G(false);
						networkInfo.setStandbyWIFI(true);
						lteNetworkInfo = getLteNetworkInfo(NetworkUtil
								.getNetWorkTypes(context, simCardType));
						g3NetworkInfo = getGsmNetworkInfo(NetworkUtil
								.getNetWorkTypes(context, simCardType));
						gsmNetworkInfo = getGsmNetworkInfo(NetworkUtil
								.getNetWorkTypes(context, simCardType));
					} else {
						networkInfo.setStandByLTE(false);
						networkInfo.setStandBy3G(false);
						networkInfo.setStandBy2G(false);
						networkInfo.setStandbyWIFI(false);
						// Unlike the dual-standby case, only the LTE info is labelled N/A here.
						lteNetworkInfo = getLteNetworkInfo("N/A");
					}
				}
			}
		} else {
			// A state such as LTE,2G names LTE plus a second type, and split takes the part after
			// the comma. LTE,2G therefore sets standByLTE and standBy2G and labels the infos LTE
			// and 2G. A second type other than 3G or 2G leaves every flag false.
			if (currentNetworkState.contains("LTE,")) {
				String currentInUseSingleNetworkType = currentNetworkState
						.split(",")[1];
				if (currentInUseSingleNetworkType.equals("3G")) {
					networkInfo.setStandByLTE(true);
					networkInfo.setStandBy3G(true);
					networkInfo.setStandBy2G(false);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					lteNetworkInfo = getLteNetworkInfo("LTE");
					g3NetworkInfo = getGsmNetworkInfo("3G");
				} else if (currentInUseSingleNetworkType.equals("2G")) {
					networkInfo.setStandByLTE(true);
					networkInfo.setStandBy3G(false);
					networkInfo.setStandBy2G(true);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					lteNetworkInfo = getLteNetworkInfo("LTE");
					gsmNetworkInfo = getGsmNetworkInfo("2G");
				}
			} else if (currentNetworkState.equals("LTE")) {
				networkInfo.setStandByLTE(true);
				networkInfo.setStandBy3G(false);
				networkInfo.setStandBy2G(false);
				networkInfo.setStandbyWIFI(NetworkUtil
						.isWifiConnected(context));
				lteNetworkInfo = getLteNetworkInfo("LTE");
			} else {
				// Without LTE in the state, the in-use type decides, as in the single-standby
				// branch, except that WiFi alone fills no info objects.
				if (currentInUseNetWorkState.equals("3G")) {
					networkInfo.setStandByLTE(false);
					networkInfo.setStandBy3G(true);
					networkInfo.setStandBy2G(false);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					g3NetworkInfo = getGsmNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));
				} else if (currentInUseNetWorkState.equals("2G")) {
					networkInfo.setStandByLTE(false);
					networkInfo.setStandBy3G(false);
					networkInfo.setStandBy2G(true);
					networkInfo.setStandbyWIFI(NetworkUtil
							.isWifiConnected(context));
					gsmNetworkInfo = getGsmNetworkInfo(NetworkUtil
							.getNetWorkTypes(context, simCardType));
				} else {
					if (NetworkUtil.isWifiConnected(context)) {
						networkInfo.setStandByLTE(false);
						networkInfo.setStandBy3G(false);
						networkInfo.setStandBy2G(false);
						networkInfo.setStandbyWIFI(true);
					} else {
						networkInfo.setStandByLTE(false);
						networkInfo.setStandBy3G(false);
						networkInfo.setStandBy2G(false);
						networkInfo.setStandbyWIFI(false);
						lteNetworkInfo = getLteNetworkInfo("N/A");
					}
				}
			}
		}

		// The field named letNetworkInfo holds the LTE info.
		networkInfo.letNetworkInfo = lteNetworkInfo;
		networkInfo.g3NetworkInfo = g3NetworkInfo;
		networkInfo.gsmNetworkInfo = gsmNetworkInfo;
		// WiFi info is filled on every path, whatever the standby flags say.
		networkInfo.wifiNetworkInfo = getWifiNetworkInfo();
		return networkInfo;
	}

	/**
	 * The signal here is the LTE RSRP, together with the SINR and the ci, pci and tac cell values.
	 * If EnvironmentInfo has no instance, every field, including networkType, stays null.
	 */
	private LTENetworkInfo getLteNetworkInfo(String networkType) {
		SIMUtil.getOperatorInfo(context);
		LTENetworkInfo info = new LTENetworkInfo();

		EnvironmentInfo instance = EnvironmentInfo.getInstance();
		if (instance != null) {
			info.networkType = networkType; // LTE,2G,3G or N/A
			info.signal = instance.getSignalInfo().getLteRSRP();
			info.sinr = instance.getSignalInfo().getLteSINR();
			info.ci = instance.getCellInfo().getCi();
			info.pci = instance.getCellInfo().getPci();
			info.tac = instance.getCellInfo().getTac();
		}

		return info;
	}

	/**
	 * The signal here is the GSM RSSI, with the cid and lac cell values. The 3G info and the 2G
	 * info are both built here from the same readings, so only networkType tells them apart; when
	 * EnvironmentInfo has no instance, every field stays null.
	 */
	private GSMNetworkInfo getGsmNetworkInfo(String networkType) {
		SIMUtil.getOperatorInfo(context);
		GSMNetworkInfo info = new GSMNetworkInfo();
		EnvironmentInfo instance = EnvironmentInfo.getInstance();
		if (instance != null) {
			info.networkType = networkType;
			info.signal = instance.getSignalInfo().getGsmRSSI();
			info.cid = instance.getCellInfo().getCid();
			info.lac = instance.getCellInfo().getLac();
			if (checkNetworkValid(info.networkType)) {
				checkSignalValid(info.signal);
			}
		}
		return info;
	}

	private WIFINetworkInfo getWifiNetworkInfo() {
		WIFINetworkInfo info = new WIFINetworkInfo();
		String wifiState = NetworkUtil.getWifiState(context);
		// networkType is WIFI only when the state string is exactly CONNECTED; any other state
		// gives N/A, while the signal, SSID, channel and frequency are still read.
		info.networkType = wifiState.equals("CONNECTED") ? "WIFI" : "N/A";
		info.signal = NetworkUtil.getWifiSingal(context);
		info.ssid = NetworkUtil.getWifiSSID(context);
		info.channel = NetworkUtil.getWifiChannel(context);
		info.frequency = NetworkUtil.getWifiFrequency(context);
		return info;
	}

	/**
	 * Each array entry overwrites the result, so the last entry decides: for
	 * [{"voicemode":"DSB"},{"voicemode":"X"}] the answer is false. An empty array gives false. An
	 * empty voicemode, a null entry, a missing voicemode key (getString throws) or unparsable JSON
	 * falls back to the model list.
	 */
	private boolean isDualStandbyJson(String deviceListJsonStr) {
		boolean isDualStandby;
		if (deviceListJsonStr == null || "".equals(deviceListJsonStr)) {
			isDualStandby = isDualStandbyModel();
		} else {
			try {
				JSONArray modelsJsonArray = new JSONArray(deviceListJsonStr);
				isDualStandby = false;
				for (int i = 0; i < modelsJsonArray.length(); i++) {
					JSONObject modelJsonObj = modelsJsonArray.getJSONObject(i);
					if (modelJsonObj != null) {
						String voicemode = modelJsonObj.getString("voicemode");
						if (voicemode != null && !"".equals(voicemode)) {
							// A voicemode that is exactly DSB, or that contains 双待, counts as dual
							// standby.
							if ("DSB".equals(voicemode)
									|| voicemode.contains("双待"))
								isDualStandby = true;
							else
								isDualStandby = false;
						} else
							isDualStandby = isDualStandbyModel();
					} else {
						// 防止JSON串异常
						isDualStandby = isDualStandbyModel();
					}
				}
			} catch (JSONException e) {
				isDualStandby = isDualStandbyModel();
			}
		}
		return isDualStandby;
	}

	private boolean isDualStandbyModel() {
		// Gives false until init has built the list.
		if (dualStandbyModels == null || dualStandbyModels.isEmpty()) {
			return false;
		} else {
			return dualStandbyModels.contains(android.os.Build.MODEL);
		}
	}

	private String getCurrentNetworkState() {
		return "";
	}

	/**
	 * These are non-static inner classes, so instances can only be created through a
	 * NetworkStandbyUtil object; the standby flags are private with accessors, while the info
	 * objects are public fields.
	 */
	public class NetworkInfo {
		private boolean standByLTE;
		private boolean standBy3G;
		private boolean standBy2G;

		private boolean standbyWIFI;
		private boolean dualStandby;

		public LTENetworkInfo letNetworkInfo;
		public GSMNetworkInfo g3NetworkInfo;
		public GSMNetworkInfo gsmNetworkInfo;

		public WIFINetworkInfo wifiNetworkInfo;

		public boolean isDualStandby() {
			return dualStandby;
		}

		public void setDualStandby(boolean dualStandby) {
			this.dualStandby = dualStandby;
		}

		public boolean isStandByLTE() {
			return standByLTE;
		}

		public void setStandByLTE(boolean standByLTE) {
			this.standByLTE = standByLTE;
		}

		public boolean isStandBy3G() {
			return standBy3G;
		}

		public void setStandBy3G(boolean standBy3G) {
			this.standBy3G = standBy3G;
		}

		public boolean isStandBy2G() {
			return standBy2G;
		}

		public void setStandBy2G(boolean standBy2G) {
			this.standBy2G = standBy2G;
		}

		public boolean isStandbyWIFI() {
			return standbyWIFI;
		}

		public void setStandbyWIFI(boolean standbyWIFI) {
			this.standbyWIFI = standbyWIFI;
		}

	}

	public class LTENetworkInfo {
		public String networkType;
		public String signal;
		public String sinr;
		public String pci;
		public String tac;
		public String ci;

		@Override
		public String toString() {
			// Prints every field; fields that were never filled show as null, as happens when
			// EnvironmentInfo has no instance.
			return "networkType:" + networkType + ", signal:" + signal
					+ ", sinr:" + sinr + ", pci:" + pci + ", tac:" + tac
					+ ", ci:" + ci;
		}
	}

	public class GSMNetworkInfo {
		public String networkType;
		public String signal;
		public String cid;
		public String lac;

		@Override
		public String toString() {
			return "networkType:" + networkType + ", signal:" + signal
					+ ", cid:" + cid + ", lac:" + lac;
		}
	}

	public class WIFINetworkInfo {
		public String networkType;
		public String signal;
		public String ssid;
		public String channel;
		public String frequency;

		@Override
		public String toString() {
			return "networkType:" + networkType + ", signal:" + signal
					+ ", ssid:" + ssid + ", channel:" + channel
					+ ", frequency:" + frequency;
		}

	}

}
