/*
 * Reads, for each Signal, the array slot its value() names and stores the checked text, or "N/A",
 * in values. It then builds one ISignal per NetworkType that exposes only that type's entries.
 * getPercentSignalMap rescales every stored value onto 0 to 100 between the signal's worst and
 * best bounds, either dropping or clamping results outside that range.
 */
package com.chinamobile.ots.util.signalInfo.util;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 把信号值数组按网络类型分组，并换算成百分比
 */
public class SignalMapWrapper {

	private final Map<NetworkType, ISignal> networkMap = new EnumMap<NetworkType, ISignal>(NetworkType.class);
	private final Map<Signal, String> values = new EnumMap<Signal, String>(Signal.class);

	public SignalMapWrapper(String[] array, TelephonyManager tm) {
		for (Signal signal : Signal.values()) {
			String value = "N/A";
			// A null array or an index past its end leaves the signal at "N/A" instead of
			// throwing.
			if (array != null && signal.value() < array.length) {
				value = validValue(array[signal.value()]);
			}
			values.put(signal, value);
		}
		for (final NetworkType type : NetworkType.values()) {
			final Map<Signal, String> signals = new EnumMap<Signal, String>(Signal.class);
			for (Signal signal : Signal.values()) {
				if (signal.type() == type) {
					signals.put(signal, values.get(signal));
				}
			}
			// Each ISignal returns the same map built here on every call.
			networkMap.put(type, new ISignal() {
				@Override
				public Map<Signal, String> getSignals() {
					return signals;
				}
			});
		}
	}

	/**
	 * Integer.MAX_VALUE等表示无效的值记为"N/A"
	 */
	private static String validValue(String value) {
		try {
			int i = Integer.parseInt(value);
			// Both integer extremes count as no reading.
			if (i == Integer.MAX_VALUE || i == Integer.MIN_VALUE) {
				return "N/A";
			}
			return value;
		} catch (NumberFormatException e) {
			return "N/A";
		}
	}

	public Map<NetworkType, ISignal> getNetworkMap() {
		return networkMap;
	}

	/**
	 * 信号百分比，键为Signal的name()
	 * @param relative true时超出最好/最坏值范围的按边界计，false时为"N/A"
	 */
	public Map<String, String> getPercentSignalMap(boolean relative) {
		Map<String, String> percents = new HashMap<String, String>();
		for (Signal signal : Signal.values()) {
			percents.put(signal.name(), toPercent(signal, values.get(signal), relative));
		}
		return percents;
	}

	/**
	 * 负值（dBm类）先取绝对值再加上默认值，换到最好值与最坏值之间的刻度上
	 */
	private static String toPercent(Signal signal, String value, boolean relative) {
		if (value == null || "N/A".equals(value)) {
			return "N/A";
		}
		// Cannot throw here, since every stored value other than "N/A" already parsed in
		// validValue.
		int v = Integer.parseInt(value);
		// Example with norm 0: -85 becomes 85; with best 40 and worst 120 the next step gives
		// 100*(85-120)/(40-120) = 43.75, rounded to 44.
		if (v < 0 || signal.fudged() == 1) {
			v = Math.abs(v) + signal.norm();
		}
		// Equal bounds would divide by zero, so such a signal never gets a percent.
		if (signal.best() == signal.worst()) {
			return "N/A";
		}
		double percent = 100.0 * (v - signal.worst()) / (signal.best() - signal.worst());
		// Strict mode returns "N/A"; relative mode clamps, so 130 becomes 100 and -5 becomes 0.
		if (percent < 0 || percent > 100) {
			if (!relative) {
				return "N/A";
			}
			percent = percent < 0 ? 0 : 100;
		}
		return String.valueOf(Math.round(percent));
	}
}
