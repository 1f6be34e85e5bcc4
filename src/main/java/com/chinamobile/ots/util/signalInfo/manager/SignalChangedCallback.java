/*
 * Single callback through which a changed set of signal readings is handed to a listener.
 */
package com.chinamobile.ots.util.signalInfo.manager;

/**
 * 信号变化回调
 */
public interface SignalChangedCallback {

	void onSignalChanged(SignalTotal signalTotal);
}
