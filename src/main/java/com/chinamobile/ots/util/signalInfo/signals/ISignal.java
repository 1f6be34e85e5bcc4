package com.chinamobile.ots.util.signalInfo.signals;

import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.Map;

/**
 * 一种网络类型的各项信号值
 */
public interface ISignal {

	/**
	 * @return 各项信号值，读不到的为"N/A"
	 */
	Map<Signal, String> getSignals();
}
