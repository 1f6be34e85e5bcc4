/*
 * Runs an OnHandlerWorking job inline or on a temporary HandlerWorkThread and returns its result.
 * On the main thread, work calls the worker directly and ignores the timeout; elsewhere it starts
 * a thread, waits up to the timeout, reads whatever result exists and can quit the thread. The
 * static count goes up for each thread that work starts and down when quite's quit succeeds, and
 * it is shared by all managers.
 */
package com.chinamobile.ots.util.handler;

import android.os.Looper;

public class HandlerWorkingManager {

	private OnHandlerWorking worker = null;
	private HandlerWorkThread workThread = null;
	public static int count=0;
	public HandlerWorkingManager() {

	}

	public HandlerWorkingManager(OnHandlerWorking worker) {
		this.worker = worker;
	}

	public void setOnHandlerWorking(OnHandlerWorking onWorking) {
		this.worker = onWorking;
	}

	/**
	 * Returns false when no thread has been started; close runs first so the thread drops worker
	 * and args before its Looper quits.
	 */
	public boolean quite() {
		if (workThread != null) {
			workThread.close();
			boolean b = workThread.quit();
			if (b) {
				count--;
			}
			return b;
		} else {
			return false;
		}
	}

	public Object work(long timeout, Object[] args) {
		return work(timeout, true, args);
	}

	public Object work(long timeout, boolean quitAfterWork, Object[] args) {
		if (worker == null) {
			return null;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return worker.handlerWorking(args);
		} else {
			count++;
			workThread = new HandlerWorkThread("", worker, args);
			workThread.start();
			workThread.waitForEnd(timeout);
			// Null if the timeout passed before the worker returned; quitting the thread does not
			// interrupt a worker call that is still running.
			Object res = workThread.getRes_t();
			if (quitAfterWork) {
				quite();
			}
			return res;
		}
	}

	/**
	 * Always uses a new thread, even on the main thread, blocking the caller up to the timeout,
	 * and leaves count unchanged.
	 */
	public Object workInNewThread(long timeout, Object... args) {
		if (worker != null) {
			workThread = new HandlerWorkThread("", worker, args);
			workThread.start();
			workThread.waitForEnd(timeout);
			Object res = workThread.getRes_t();
			workThread.quit();
			workThread.close();
			workThread=null;
			return res;
		} else {
			return null;
		}
	}
}
