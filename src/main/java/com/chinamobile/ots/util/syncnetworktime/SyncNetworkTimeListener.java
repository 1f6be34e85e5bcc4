package com.chinamobile.ots.util.syncnetworktime;

/**
 * Both callbacks are invoked on the timer thread that ran the sync.
 */
public interface SyncNetworkTimeListener {

	/**
	 * Send a notification when the NTP is complete, where ntpTime is the time
	 * of the current time acquired after the synchronization is completed.
	 */
	 void success(long ntpTime);

	/**
	 * The NTP failed send a notification.
	 */
	 void fail();
}
