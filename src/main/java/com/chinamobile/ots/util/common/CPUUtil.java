/*
 * Computes CPU usage from the difference between the current and the previous /proc/stat reading.
 * The previous totals are kept in static fields shared by all callers.
 */
package com.chinamobile.ots.util.common;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU占用率，由/proc/stat两次采样得出
 */
public class CPUUtil {

	private static long lastTotal = -1;
	private static long lastIdle = -1;

	/**
	 * @return 距上次调用以来的CPU占用率，例如"12.5%"；读不到时返回"N/A"
	 */
	public static synchronized String getCPUPercent() {
		long[] sample = readStat();
		if (sample == null) {
			return "N/A";
		}
		long total = sample[0];
		long idle = sample[1];
		String result = "N/A";
		// The first call only stores a baseline and returns "N/A". For example, total 1000 and
		// idle 800 followed by total 1200 and idle 950 gives (200 - 150) / 200 = 25%.
		if (lastTotal >= 0 && total > lastTotal) {
			double usage = 100.0 * ((total - lastTotal) - (idle - lastIdle)) / (total - lastTotal);
			result = DecimalFormatUtil.format1(usage) + "%";
		}
		lastTotal = total;
		lastIdle = idle;
		return result;
	}

	private static long[] readStat() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"));
			String line = reader.readLine();
			if (line == null || !line.startsWith("cpu")) {
				return null;
			}
			String[] items = line.trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < items.length; i++) {
				total += Long.parseLong(items[i]);
			}
			// Index 4 is the idle column, since index 0 is the cpu label followed by user, nice,
			// system and idle.
			long idle = Long.parseLong(items[4]);
			return new long[] { total, idle };
		} catch (Exception e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
