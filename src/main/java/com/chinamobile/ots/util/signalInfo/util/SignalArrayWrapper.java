/*
 * Splits a text on whitespace, keeps only the integer tokens in order, and after each parse hands
 * itself to the UpdateSignal callback when one was given.
 */
package com.chinamobile.ots.util.signalInfo.util;

import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 把SignalStrength.toString()的文本拆成信号值数组（按Signal的value顺序），每次更新后通知UpdateSignal
 */
public class SignalArrayWrapper {

	private final SignalListener.UpdateSignal updateSignal;
	private String[] filteredArray = new String[0];

	public SignalArrayWrapper(String raw, SignalListener.UpdateSignal updateSignal) {
		this.updateSignal = updateSignal;
		filterSignals(raw);
	}

	/**
	 * 只保留文本中的整数项
	 */
	public void filterSignals(String raw) {
		List<String> values = new ArrayList<String>();
		if (raw != null) {
			// Example: "x: 99 -85 +5 gsm|lte 3.0" keeps 99 and -85; a leading plus, letters and
			// decimals are dropped.
			for (String token : raw.trim().split("\\s+")) {
				if (token.matches("-?\\d+")) {
					values.add(token);
				}
			}
		}
		// The array is replaced on each call, and null input leaves it empty.
		filteredArray = values.toArray(new String[values.size()]);
		if (updateSignal != null) {
			// Also runs from the constructor, so the callback can receive the object before
			// construction returns.
			updateSignal.setData(this);
		}
	}

	public String[] getFilteredArray() {
		return filteredArray;
	}
}
