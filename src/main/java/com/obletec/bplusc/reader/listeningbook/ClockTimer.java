/*
 * Main-thread countdown that reposts itself as a Runnable against a fixed end time, so each tick
 * measures the real time left rather than adding up delays.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The sleep clock: setTime starts a countdown of the given ms (0 or less stops it), ticking its
 * listener once a second and calling onFinish at the end.
 */
public class ClockTimer implements Runnable {

	private static final long TICK = 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ClockListener listener;

	private long endTime;

	public void setClockListener(ClockListener listener) {
		this.listener = listener;
	}

	public void setTime(long time) {
		// Drops any running countdown first, so a new time replaces the old one.
		handler.removeCallbacks(this);
		if (time <= 0) {
			endTime = 0;
			return;
		}
		endTime = SystemClock.uptimeMillis() + time;
		// A time under a second waits only that long. For example, 2500 ms ticks with 1500 and
		// then 500 left, and finishes after the last 500.
		handler.postDelayed(this, Math.min(TICK, time));
	}

	@Override
	public void run() {
		long remaining = endTime - SystemClock.uptimeMillis();
		if (remaining <= 0) {
			endTime = 0;
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}
		if (listener != null) {
			listener.onTick(remaining);
		}
		handler.postDelayed(this, Math.min(TICK, remaining));
	}
}
