package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (not on Maven Central). The device's position is
 * what setDeviceLocation last set (none at first); a request made while started reports it to the
 * registered listeners on the main thread, or null when the position is unknown.
 */
public class LocationClient {
	private static BDLocation deviceLocation = null;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
	}

	/** Where the device is now (the stand-in's position source). */
	public static synchronized void setDeviceLocation(BDLocation location) {
		deviceLocation = location;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void setLocOption(LocationClientOption o) {
		option = o;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Once started this always answers 0 and reports whatever setDeviceLocation last set, never a
	 * GPS or network fix. The Baidu SDK instead answers 2 when no listener is registered and 6
	 * when requests come too close together.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location;
		synchronized (LocationClient.class) {
			location = deviceLocation;
		}
		Log.i("StandIn", "Baidu location request (" + option + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
