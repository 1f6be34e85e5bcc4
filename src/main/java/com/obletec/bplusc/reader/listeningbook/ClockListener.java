/*
 * Pair of callbacks that ClockTimer drives from its main-thread handler.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Sleep clock callbacks: the time left in ms while it runs, then its end.
 */
public interface ClockListener {

	void onTick(long remaining);

	void onFinish();
}
