package com.chinamobile.ots.util.syncnetworktime;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A common method is provided for Android Activity to call. Perform the
 * synchronous NTP on a loop timer or a single timer.
 * <P>
 * After calling one of the start methods, call
 * {@link #stopSyncNetworkTime()} to cancel the timers.
 */
public class SyncNetworkTime {

	private SyncNetworkTimeClient client;

	private Timer syncTimer;
	private Timer loopTimer;
	private Timer stopTimer;

	/**
	 * These flags make a second start call a no-op while its timer runs; only the cancel methods
	 * clear them.
	 */
	private boolean syncRunning = false;
	private boolean loopRunning = false;

	private SyncNetworkTimeListener listener;

	/**
	 * Default constructor. Create an internal client and set the timer status.
	 */
	public SyncNetworkTime() {
		client = new SyncNetworkTimeClient();
		syncRunning = false;
		loopRunning = false;
	}

	/**
	 * Setting up a {@link SyncNetworkTimeListener}
	 *
	 * @param listener
	 *            The observer will be notified when it receives the callback.
	 */
	public void setSyncTimelistener(SyncNetworkTimeListener listener) {
		this.listener = listener;
	}

	/**
	 * Performs a sync immediately and then every period ms until a sync
	 * succeeds.
	 *
	 * @param host
	 *            NTP server address.
	 * @param port
	 *            The port number, usually 123.
	 * @param period
	 *            Time between two attempts in ms.
	 */
	public void startSyncNetworkTimeUntilSuccess(String host, int port, long period) {
		if (!syncRunning) {
			syncTimer = new Timer();
			TimerTask syncTask = new SyncUntilSuccessTask(this, host, port);
			// A zero delay runs the first attempt at once; Timer.schedule throws
			// IllegalArgumentException unless period is positive.
			syncTimer.schedule(syncTask, 0, period);
			syncRunning = true;
		}
	}

	/**
	 * Performs a sync immediately and then every period ms, whether or not a
	 * sync succeeds.
	 *
	 * @param host
	 *            NTP server address.
	 * @param port
	 *            The port number, usually 123.
	 * @param period
	 *            Synchronization period /ms.
	 * @param duration
	 *            Seconds after which the loop is stopped; zero or less keeps
	 *            it running.
	 */
	public void startSyncNetworkTimeLoop(String host, int port, long period, int duration) {
		if (!loopRunning) {
			loopTimer = new Timer();
			// The stop task gets its own timer so that a sync blocking the loop timer's thread for
			// up to 30 s cannot delay it.
			stopTimer = new Timer();
			TimerTask task = new SyncLoopTask(this, host, port);
			loopTimer.schedule(task, 0, period);
			loopRunning = true;

			if (duration > 0) {
				TimerTask stopTask = new StopLoopTask(this);
				stopTimer.schedule(stopTask, duration * 1000);
			}
		}
	}

	/**
	 * Cancel two timer tasks and release resources
	 */
	public void stopSyncNetworkTime() {
		// Each cancel checks its own flag, so calling this with nothing running does nothing.
		cancelSyncTimer();
		cancelLoopTimers();
	}

	/**
	 * Requests the NTP time once, sets the system time to it and notifies the
	 * listener. Returns whether the request succeeded.
	 */
	final boolean syncOnce(String hostAddress, int port) {

		boolean hasSyncSuccess = false;

		// Each attempt may block the timer thread for up to this 30000 ms timeout and push back
		// the later runs.
		if (client.requestTime(hostAddress, 30000, port)) {
			long ntpLong = client.getNtpTime();
			Date date = new Date(ntpLong);
			// This is the form setSystemTime hands to date -s.
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd.HHmmss");
			String timeStr = dataFormat.format(date);
			/* Set system time */
			setSystemTime(timeStr);

			// Callbacks run on the timer's background thread, not on the caller's thread.
			if (listener != null) {
				listener.success(ntpLong);
			}
			hasSyncSuccess = true;
		} else {
			if (listener != null) {
				listener.fail();
			}
		}
		return hasSyncSuccess;
	}

	/**
	 * Sets the system time through a root shell.
	 *
	 * @param time
	 *            time in the format yyyyMMdd.HHmmss
	 */

	private void setSystemTime(String time) {

		try {
			// This needs a root shell. Success below reflects only the NTP reply; whether date -s
			// took effect is never checked.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("/system/bin/date -s " + time + "\n");
			os.writeBytes("exit\n");
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the timer started by startSyncNetworkTimeUntilSuccess.
	 */
	final void cancelSyncTimer() {

		// The flag check lets both the task (after success) and stopSyncNetworkTime call this
		// without harm.
		if (syncRunning) {
			if (syncTimer != null) {
				syncTimer.purge();
				// Timer allows cancel from inside its own task; the running task completes and no
				// further run starts.
				syncTimer.cancel();
				syncTimer = null;
			}
			syncRunning = false;
		}
	}

	/**
	 * Cancels the timers started by startSyncNetworkTimeLoop.
	 */
	final void cancelLoopTimers() {

		if (loopRunning) {
			if (loopTimer != null) {
				loopTimer.purge();
				loopTimer.cancel();
				loopTimer = null;
			}
			if (stopTimer != null) {
				stopTimer.purge();
				stopTimer.cancel();
				stopTimer = null;
			}
			loopRunning = false;
		}
	}
}
