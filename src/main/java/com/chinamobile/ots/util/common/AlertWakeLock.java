/*
 * Keeps one static partial wake lock. acquire creates and takes it once; release frees it and
 * clears the field so a later acquire can start again.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * 测试执行期间保持CPU唤醒
 */
public class AlertWakeLock {

	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquire(Context context) {
		// A second acquire while one is held does nothing, so acquires are not counted and a
		// single release frees the lock.
		if (wakeLock != null || context == null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OTS:AlertWakeLock");
		wakeLock.acquire();
	}

	public static synchronized void release() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}
}
