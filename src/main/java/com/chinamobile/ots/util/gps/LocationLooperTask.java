/*
 * Gives AndroidLocationUtil's listener a Looper on a separate thread: it prepares one, asks the
 * chosen provider for updates every 5000 ms or 10 m, then blocks in Looper.loop, which delivers
 * the callbacks on this thread.
 */
package com.chinamobile.ots.util.gps;

import android.os.Looper;

/**
 * GPS定位线程
 * 
 */
class LocationLooperTask implements Runnable {

	final AndroidLocationUtil locationUtil;

	LocationLooperTask(AndroidLocationUtil locationUtil) {
		this.locationUtil = locationUtil;
	}

	@Override
	public void run() {
		Looper.prepare();
		if (locationUtil.provider != null) {
			locationUtil.locationManager.requestLocationUpdates(
					locationUtil.provider, 5000, 10, locationUtil.locationListener);
		}
		Looper.loop();
	}
}
