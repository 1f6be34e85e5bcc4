/*
 * Reports byte counts from the platform TrafficStats counters, which total traffic since device
 * boot, either as raw longs or as formatted sizes. Wi-Fi figures are derived as total minus
 * mobile, so they include every non-mobile interface. Per-UID counts fall back to reading
 * /proc/uid_stat files when TrafficStats gives zero or less.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 
 * 总流量统计
 * 
 */
public class TrafficStatsUtil {

	/**
	 * 获取移动网络下消耗的流量
	 * 
	 * @param context
	 */
	public static String getMobileTotalFlux(Context context) {
		String formatFileSize = "";
		// A null context returns "" instead of a formatted size.
		if (context != null) {
			long mobileRxBytes = TrafficStats.getMobileRxBytes();// 获取移动网络下载流量
			long mobileTxBytes = TrafficStats.getMobileTxBytes();// 获取移动网络上传流量
			long mobileTraffic = mobileRxBytes + mobileTxBytes;
			// A sum of zero or less, such as when the counters report unsupported as -1, is shown
			// as a formatted zero.
			if (mobileTraffic > 0) {
				formatFileSize = Formatter.formatFileSize(context, mobileTraffic);
			} else {
				formatFileSize = Formatter.formatFileSize(context, 0);
			}
	}
		return formatFileSize;
	}

	public static long getMobileFlux (){
		long mobileRxBytes = TrafficStats.getMobileRxBytes();// 获取移动网络下载流量
		long mobileTxBytes = TrafficStats.getMobileTxBytes();// 获取移动网络上传流量
		return mobileRxBytes + mobileTxBytes;
	}

	/**
	 * 获取wifi网络下消耗的流量
	 * 
	 * @param context
	 */
	public static String getWifiTotalFlux(Context context) {
		String formatFileSize = "";
		if (context != null) {
			long totalRxBytes = TrafficStats.getTotalRxBytes();
			long totalTxBytes = TrafficStats.getTotalTxBytes();
			long totalTraffic = totalRxBytes + totalTxBytes;
			long mobileRxBytes = TrafficStats.getMobileRxBytes();// 获取移动网络下载流量
			long mobileTxBytes = TrafficStats.getMobileTxBytes();// 获取移动网络上传流量
			long mobileTraffic = mobileRxBytes + mobileTxBytes;
			// For example, a total of 5000 and mobile 1200 bytes give 3800 bytes. When mobile is
			// not below total, the result is a formatted zero.
			long wifiTraffic = totalTraffic - mobileTraffic;
			if (totalTraffic > mobileTraffic) {
				formatFileSize = Formatter.formatFileSize(context, wifiTraffic);
			} else {
				formatFileSize = Formatter.formatFileSize(context, 0);
			}
		}
		return formatFileSize;
	}

	/**
	 * Returns the raw difference in bytes, with no lower bound applied.
	 */
	public static long getWifiFlux() {
		return getTotleFlux() - getMobileFlux();
	}

	public static long getTotleFlux (){
		return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
	}
	
	public static long getMobileDownFlux() {
		return TrafficStats.getMobileRxBytes();
	}

	public static long getMobileUpFlux() {
		return TrafficStats.getMobileTxBytes();
	}
	public static long getWifiDownFlux() {
		return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
	}

	public static long getWifiUpFlux() {
		return TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
	}
	public static long getTotalDownFlux() {
		return TrafficStats.getTotalRxBytes();
	}

	public static long getTotalUpFlux() {
		return TrafficStats.getTotalTxBytes();
	} 

	/**
	 * Any non-positive TrafficStats result triggers the /proc read, which itself returns 0 when
	 * the data is missing or unreadable.
	 */
	public static long getDownlFluxByUid(int uid) {
			long rxBytes = TrafficStats.getUidRxBytes(uid);
			if(rxBytes <= 0) {
				rxBytes = getRxBytesFromFile(uid);
			}
			return rxBytes;
	}
	
	public static long getUpFluxByUid(int uid) {
			long txBytes = TrafficStats.getUidTxBytes(uid);
			if (txBytes <= 0) {
				txBytes = (long) getTxBytesFromFile(uid);
			}
			return txBytes;
	}
	
	/**
	 * 通过/proc/uid_stat节点读取指定uid发送和接收的数据量：
	 * 
	 * /proc/uid_stat/&lt;uid&gt;/tcp_rcv 下载的流量 /proc/uid_stat/&lt;uid&gt;/tcp_snd 上传的流量
	 */
	public static long getTxBytesFromFile(final int uid) {

		// Stays 0 when the UID directory is missing, the file cannot be read, or its text is not a
		// number.
		long tcp_snd = 0;

		File uidfile = new File("/proc/uid_stat/" + uid);
		if (uidfile.isDirectory()) {
			BufferedReader reader = null;
			
			try {
				File file = new File(uidfile, "tcp_snd");
				reader = new BufferedReader(new FileReader(file));
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				// Lines are joined without separators before parsing, so only a file holding a
				// single number parses.
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				try {
					tcp_snd = Long.parseLong(stringBuilder.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(reader != null) {
					try {
						reader.close();	
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}

		}
		// A negative parsed value is reported as 0.
		return tcp_snd >= 0 ? tcp_snd : 0;
	}

	public static long getRxBytesFromFile(final int uid) {

		// Follows the same steps as getTxBytesFromFile, but reads tcp_rcv instead of tcp_snd.
		long tcp_rcv = 0;

		File uidfile = new File("/proc/uid_stat/" + uid);
		if (uidfile.isDirectory()) {
			BufferedReader reader = null;
			
			try {
				File file = new File(uidfile, "tcp_rcv");
				reader = new BufferedReader(new FileReader(file));
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				try {
					tcp_rcv = Long.parseLong(stringBuilder.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(reader != null) {
					try {
						reader.close();	
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}

		}
		return tcp_rcv >= 0 ? tcp_rcv : 0;
	}

}
