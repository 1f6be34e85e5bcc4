/*
 * Reports the device's connectivity and radio state as display strings, and gives "N/A" instead of
 * throwing whenever a value cannot be read. Most queries start from getActiveNetworkInfo or
 * getWifiInfo, which swallow errors and return null, so each public method needs only a null
 * check. The Wi-Fi getters also require isWifiConnected, so they report nothing while mobile data
 * is the active link. Radio type codes go through classifyNetworkType for generation labels, or
 * through getNetWorkTypes for technology names. The probes isCouldConnectToServer,
 * checkCTPConnectivity and the synchronous getExternalIP block the caller for seconds, while the
 * listener form of getExternalIP starts ExternalIpFetcher and returns at once.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 网络状态工具类。取不到的值返回"N/A"
 */
public class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	/**
	 * Sentinel returned whenever a value cannot be read.
	 */
	private static final String NA = "N/A";

	/**
	 * 外网IP获取结果回调，失败时返回"--"
	 */
	public interface ExternalIpListener {
		void onExternalIpObtain(String externalIP);
	}

	/**
	 * A null context or any failure getting the service yields null, so callers treat those cases
	 * exactly like having no active network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This dereferences the context directly, so the public callers check for a null context
	 * before reaching it.
	 */
	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Only the connected state counts; a network that is still connecting or is suspended gives
	 * false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 手机网络类型归类
	 * @return "2G"、"3G"、"LTE"，未知时"N/A"
	 */
	private static String classifyNetworkType(int type) {
		// IWLAN is counted with LTE. NETWORK_TYPE_UNKNOWN and any code not listed fall to default
		// and yield "N/A".
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "LTE";
		default:
			return NA;
		}
	}

	/**
	 * Any failure becomes NETWORK_TYPE_UNKNOWN, which both classifyNetworkType and getNetWorkTypes
	 * map to "N/A".
	 */
	private static int getMobileNetworkType(Context context) {
		try {
			return getTelephonyManager(context).getNetworkType();
		} catch (Exception e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	/**
	 * 手机网络当前使用的制式（Wi-Fi连接时也返回手机网络）
	 * @return "2G"、"3G"、"LTE"或"N/A"
	 */
	public static String getCurrentInUseNetworkType(Context context) {
		if (context == null) {
			return NA;
		}
		// Reads the telephony network type directly rather than the active connection, so it still
		// gives a cellular generation while Wi-Fi carries the data.
		return classifyNetworkType(getMobileNetworkType(context));
	}

	/**
	 * 当前用于数据连接的网络
	 * @return "WIFI"、"2G"、"3G"、"LTE"或"N/A"
	 */
	public static String getCurrentConnectedNetworkType(Context context) {
		// Uses the subtype of the active connection, so a mobile generation is reported only when
		// mobile is the connected active network; any other connection type gives "N/A".
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NA;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return classifyNetworkType(info.getSubtype());
		}
		return NA;
	}

	/**
	 * 当前网络
	 * @return "WIFI"、"2G"、"3G"、"LTE"或"N/A"
	 */
	public static String getCurrentNetwork(Context context) {
		return getCurrentConnectedNetworkType(context);
	}

	/**
	 * 网络制式名称，例如"TD-LTE"、"GSM"、"TD-SCDMA"
	 */
	public static String getNetWorkTypes(Context context) {
		return getNetWorkTypes(context, SIMUtil.getOperatorInfo(context));
	}

	/**
	 * 网络制式名称，按运营商区分同类制式
	 * @param operator 运营商名称
	 */
	public static String getNetWorkTypes(Context context, String operator) {
		if (context == null) {
			return NA;
		}
		// Operators are matched by substring, in either the Chinese or the Latin form. A null
		// operator leaves both flags false, so HSPA-family and LTE codes keep their generic names.
		// For example, "CMCC" with HSDPA gives "TD-SCDMA", and "CTCC" with LTE gives "TD-LTE".
		// ctcc does not change the HSPA cases.
		boolean cmcc = operator != null && (operator.contains("中国移动") || operator.contains("CMCC"));
		boolean ctcc = operator != null && (operator.contains("中国电信") || operator.contains("CTCC"));
		switch (getMobileNetworkType(context)) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "GSM";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "iDEN";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "eHRPD";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return cmcc ? "TD-SCDMA" : "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return cmcc ? "TD-SCDMA" : "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return cmcc ? "TD-SCDMA" : "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "TD-SCDMA";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return (cmcc || ctcc) ? "TD-LTE" : "LTE";
		default:
			return NA;
		}
	}

	/**
	 * 接入点类型："WIFI"，手机网络时为APN名称（如"cmnet"），无网络时"N/A"
	 */
	public static String getAPNType(Context context) {
		// Unlike the checks above, this does not require isConnected, so an active network that is
		// not connected still reports "WIFI" or its APN.
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return NA;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String extra = info.getExtraInfo();
		// The APN is lowercased, so "CMNET" becomes "cmnet"; a null or empty extra gives "N/A".
		return (extra == null || extra.length() == 0) ? NA : extra.toLowerCase();
	}

	/**
	 * 数据连接状态
	 */
	public static String getDataState(Context context) {
		if (context == null) {
			return NA;
		}
		switch (getTelephonyManager(context).getDataState()) {
		case TelephonyManager.DATA_CONNECTED:
			return "已连接";
		case TelephonyManager.DATA_CONNECTING:
			return "正在连接";
		case TelephonyManager.DATA_SUSPENDED:
			return "已暂停";
		case TelephonyManager.DATA_DISCONNECTED:
			return "已断开";
		default:
			return NA;
		}
	}

	/**
	 * 通话状态
	 */
	public static String getCallState(Context context) {
		if (context == null) {
			return NA;
		}
		try {
			switch (getTelephonyManager(context).getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				return "空闲";
			case TelephonyManager.CALL_STATE_RINGING:
				return "响铃";
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return "通话中";
			default:
				return NA;
			}
		} catch (Exception e) {
			return NA;
		}
	}

	/**
	 * 网络服务状态："服务中"或"无服务"
	 */
	public static String getNetworkServiceState(Context context) {
		if (context == null) {
			return NA;
		}
		try {
			ServiceState state = getTelephonyManager(context).getServiceState();
			if (state != null && state.getState() == ServiceState.STATE_IN_SERVICE) {
				return "服务中";
			}
		} catch (Exception e) {
			// 无权限时按无服务处理
		}
		return "无服务";
	}

	/**
	 * 是否中国电信网络（MCC+MNC为46003、46005或46011）
	 */
	public static boolean isCTRS(Context context) {
		if (context == null) {
			return false;
		}
		// The comparison is exact, so a null or empty operator string returns false.
		String operator = getTelephonyManager(context).getNetworkOperator();
		return "46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator);
	}

	private static WifiInfo getWifiInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			// Any failure, including a missing service, returns null, and the Wi-Fi getters then
			// report "N/A".
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Wi-Fi连接状态，例如"CONNECTED"、"DISCONNECTED"
	 */
	public static String getWifiState(Context context) {
		if (context == null) {
			return NA;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This asks for the Wi-Fi network whether or not it is active, and returns its state enum
		// name. A null result is reported as "DISCONNECTED", not "N/A".
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info == null ? "DISCONNECTED" : info.getState().name();
	}

	public static String getWifiSSID(Context context) {
		WifiInfo info = getWifiInfo(context);
		// Both a WifiInfo and Wi-Fi being the connected active network are required; otherwise a
		// stale association would be reported.
		if (info == null || !isWifiConnected(context)) {
			return NA;
		}
		String ssid = info.getSSID();
		if (ssid == null) {
			return NA;
		}
		// The SSID comes wrapped in double quotes, which are stripped, so "\"office\"" becomes
		// office.
		return ssid.replace("\"", "");
	}

	/**
	 * Wi-Fi信号强度(dBm)
	 */
	public static String getWifiSingal(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null || !isWifiConnected(context)) {
			return NA;
		}
		return String.valueOf(info.getRssi());
	}

	/**
	 * Wi-Fi频率(MHz)
	 */
	public static String getWifiFrequency(Context context) {
		WifiInfo info = getWifiInfo(context);
		// A frequency of zero or below is treated as unknown.
		if (info == null || !isWifiConnected(context) || info.getFrequency() <= 0) {
			return NA;
		}
		return String.valueOf(info.getFrequency());
	}

	/**
	 * Wi-Fi信道，由频率换算
	 */
	public static String getWifiChannel(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null || !isWifiConnected(context)) {
			return NA;
		}
		// In 2.4 GHz, channels 1 to 13 lie 5 MHz apart starting from 2407, so 2437 gives
		// (2437-2407)/5 = 6. 2484 is off that grid and is checked first as channel 14. In 5 GHz
		// the channel is (f-5000)/5, so 5180 gives 36. Any other frequency, including 0, gives
		// "N/A".
		int frequency = info.getFrequency();
		if (frequency == 2484) {
			return "14";
		} else if (frequency >= 2412 && frequency < 2484) {
			return String.valueOf((frequency - 2407) / 5);
		} else if (frequency >= 5000 && frequency <= 5900) {
			return String.valueOf((frequency - 5000) / 5);
		}
		return NA;
	}

	/**
	 * 本机IPv4地址
	 */
	public static String getLocalIP() {
		try {
			// Returns the first non-loopback address whose raw form is 4 bytes (IPv4), in
			// enumeration order, so interface order decides the winner on a multi-homed device.
			// Any exception is logged and gives "N/A".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			OTSLog.e(TAG, "getLocalIP error: " + e.getMessage());
		}
		return NA;
	}

	/**
	 * 异步获取外网IP
	 */
	public static void getExternalIP(String host, ExternalIpListener listener) {
		// Returns at once; the result arrives only through the listener.
		new ExternalIpFetcher(host, listener).start();
	}

	/**
	 * 同步获取外网IP，最多等待6秒
	 * @return 外网IP，失败时"--"
	 */
	public static String getExternalIP(String host) {
		// The one-element array lets the anonymous listener store a value that this method reads.
		// It starts as "--", so a timeout returns the failure value.
		final String[] result = new String[] { "--" };
		final CountDownLatch latch = new CountDownLatch(1);
		getExternalIP(host, new ExternalIpListener() {
			@Override
			public void onExternalIpObtain(String externalIP) {
				result[0] = externalIP;
				latch.countDown();
			}
		});
		try {
			// Waits at most 6 s. On timeout or interrupt it returns whatever result holds, and a
			// later callback writes into an array nobody reads.
			latch.await(6, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		return result[0];
	}

	/**
	 * 向服务器发送一次请求，返回200即为可连接
	 * @param url 服务器地址
	 * @param body POST内容
	 */
	public static boolean isCouldConnectToServer(String url, String body) {
		HttpURLConnection connection = null;
		try {
			// The body is sent as UTF-8, and a null body throws inside the try, giving false. Only
			// status 200 counts, so other 2xx codes also give false. The connection is always
			// disconnected in finally.
			connection = (HttpURLConnection) new URL(SagaUrl.toServer(url)).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			OTSLog.e(TAG, "isCouldConnectToServer error: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 测试能否建立到CTP服务器的TCP连接
	 * @param port 端口，可带路径，例如"80/v2"
	 */
	public static boolean checkCTPConnectivity(String ip, String port) {
		String address = SagaUrl.toServer("http://" + ip + ":" + port).substring("http://".length());
		int slash = address.indexOf('/');
		if (slash >= 0) {
			address = address.substring(0, slash);
		}
		String host = address;
		int portNum = 80;
		int colon = address.lastIndexOf(':');
		if (colon >= 0) {
			host = address.substring(0, colon);
			try {
				portNum = Integer.parseInt(address.substring(colon + 1));
			} catch (NumberFormatException e) {
				return false;
			}
		}
		Socket socket = new Socket();
		try {
			// Only the TCP handshake is tested, with a 5 s limit. The socket is closed in finally
			// on both success and failure.
			socket.connect(new InetSocketAddress(host, portNum), 5000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
