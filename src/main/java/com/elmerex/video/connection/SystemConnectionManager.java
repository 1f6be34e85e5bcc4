/*
 * A lazily created singleton that receives connection events; only EVENT_ROUTE is handled and
 * every other event is ignored.
 */
package com.elmerex.video.connection;

import android.os.Bundle;

/**
 * Connection events of phone platforms that route media through their own network connection.
 * Event 0 carries the URL the player is about to open, under "route".
 */
public class SystemConnectionManager {
	public static final int EVENT_ROUTE = 0;

	private static SystemConnectionManager instance = null;
	private String mRoute = null;

	public static SystemConnectionManager getInstance() {
		if (instance == null) {
			instance = new SystemConnectionManager();
		}
		return instance;
	}

	public void PostEvent(int event, Bundle data) {
		if (event == EVENT_ROUTE) {
			// A later event replaces the stored route; a null data bundle throws here.
			mRoute = data.getString("route");
		}
	}
}
