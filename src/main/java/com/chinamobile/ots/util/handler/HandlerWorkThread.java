/*
 * Runs a single OnHandlerWorking call on a HandlerThread and lets another thread wait for its
 * result. onLooperPrepared calls the worker with the stored args as soon as the Looper exists,
 * stores the return value and sets finished. waitForEnd polls every 20 ms: a timeout of -1 waits
 * for finished, and any other timeout waits until a non-null result appears or the time runs out.
 * close drops worker and args but does not stop the thread.
 */
package com.chinamobile.ots.util.handler;

import android.os.HandlerThread;

/**
 * 该类用于另起一条线程,用以执行数据获取等耗时操作,并能在
 * 执行完成后获取执行结果.该执行结果通过getRes_t方法获得
 */
public class HandlerWorkThread extends HandlerThread {

	private OnHandlerWorking worker = null;
	private Object result = null;
	private Object[] args = null;
	private boolean active = true;
	/**
	 * Volatile so the polling thread sees the write made on the worker thread.
	 */
	private volatile boolean finished = false;

	public HandlerWorkThread(String name) {
		super(name);
		active = true;
	}

	public HandlerWorkThread(String name, OnHandlerWorking work, Object[] args) {
		super(name);
		this.worker = work;
		this.args = args;
		this.active = true;
	}

	@Override
	protected void onLooperPrepared() {
		// Requires the three-argument constructor, since worker is read here.
		result = worker.handlerWorking(args);
		finished = true;
	}

	public void close(){
		this.active = false;
		this.worker = null;
		this.args = null;
	}

	public Object getRes_t() {
		return result;
	}

	public void waitForEnd(long timeout) {
		if (timeout == -1) {
			awaitResult();
		} else {
			awaitResultTimeout(timeout);
		}
	}

	/**
	 * Polls every 20 ms until the worker has returned, whether or not its result is null.
	 */
	private void awaitResult() {
		while (!finished) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	private void awaitResultTimeout(long timeout) {
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		// A timeout of 0 still sleeps once (about 20 ms), a negative timeout other than -1 returns
		// at once, and a worker that returns null is waited on for the full timeout.
		while (endTime - startTime <= timeout && result == null) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			endTime = System.currentTimeMillis();
		}
	}
}
