package com.zendarel.uem.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the UEM analytics SDK's screen watcher (the SDK is not in the tree): a session
 * runs while the screen is on.
 */
public class UemScreenMonitor {
	private static UemScreenMonitor instance = null;
	private BroadcastReceiver receiver = null;

	public static synchronized UemScreenMonitor getInstance() {
		if (instance == null) {
			instance = new UemScreenMonitor();
		}
		return instance;
	}

	public static void startListening(Context context) {
		final UemScreenMonitor monitor = getInstance();
		synchronized (monitor) {
			if (monitor.receiver != null) {
				return;
			}
			monitor.receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
						monitor.onScreenOn(c);
					} else {
						UemSessionManager.stop();
					}
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.getApplicationContext().registerReceiver(monitor.receiver, filter);
		}
	}

	public void onScreenOn(Context context) {
		UemSessionManager.setContext(context);
		UemSessionManager.start();
	}

	public synchronized void stop(Context context) {
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
