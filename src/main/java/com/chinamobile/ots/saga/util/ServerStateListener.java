/*
 * Polls the check server every 10 seconds on a Timer and broadcasts the result under
 * SERVER_OBSERVER_NAME through OTSObserveDispatcher. A reachable server is reported on every poll,
 * but going offline is reported only after a run of failures, so short drops don't flip listeners.
 * Observers subscribe through the static register methods. Polling runs only between
 * registerServerStateReceiver and unRegisterServerStateReceiver.
 */
package com.chinamobile.ots.saga.util;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.observer.OTSBaseObserver;
import com.chinamobile.ots.util.observer.OTSObserveDispatcher;

import java.util.Timer;
import java.util.TimerTask;

public class ServerStateListener {
	public static final String TAG = ServerStateListener.class.getSimpleName();
	public static final String SERVER_OBSERVER_NAME = "serverstateobserver";
	/**
	 * Static, so the last result is shared and is the value sent with every notification.
	 */
	private static Boolean serverOnline =false;
	private PollTask pollTask = null;
	private Timer checkTimer = null;
	private int failureCount = 0;
	private ServerStateListener() {
		failureCount = 0;
		checkTimer = new Timer();
	}

	public static ServerStateListener getInstance() {
		return InstanceHolder.instance;
	}

	public void clear() {
		InstanceHolder.instance = null;
	}

	/**
	 * The first poll comes after 10 s and then every 10 s. A new Timer is made on each call
	 * because a cancelled Timer cannot schedule again.
	 */
	public void registerServerStateReceiver() {
		pollTask = new PollTask();
		this.checkTimer = new Timer();
		this.checkTimer.schedule(pollTask, 10 * 1000, 10 * 1000);
	}

	public void unRegisterServerStateReceiver() {
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	public static void registerObserver(OTSBaseObserver observer) {
		OTSObserveDispatcher.getInstance().registerListener(SERVER_OBSERVER_NAME,
				observer);
	}

	public static void removeRegisterObserver(OTSBaseObserver observer) {
		OTSObserveDispatcher.getInstance().unregisterListener(SERVER_OBSERVER_NAME,
				observer);
	}

	public static void removeAllRegisterObservers() {
		OTSObserveDispatcher.getInstance().unregisterListener(SERVER_OBSERVER_NAME);
	}

	private void notifyServerState() {
		OTSObserveDispatcher.getInstance().notify(SERVER_OBSERVER_NAME,
				serverOnline);
	}

	private static class InstanceHolder {
		private static ServerStateListener instance = new ServerStateListener();
	}

	private class PollTask extends TimerTask {

		@Override
		public void run() {
			try{
			if (!NetworkUtil.isCouldConnectToServer(
					SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}")) {
				// Failures count up from 1 to 5 silently. The sixth failure in a row sees 5,
				// reports offline and resets, so about 60 s of failed polls pass before listeners
				// hear of it.
				if (failureCount == 5) {
					serverOnline = false;
					failureCount = 0;
					notifyServerState();
				}else{
					failureCount++;
				}
			} else {
				serverOnline =true;
				failureCount =0;
				notifyServerState();
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
