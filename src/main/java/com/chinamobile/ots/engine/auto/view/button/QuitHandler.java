/*
 * Runs on LooperThread's looper; any message quits that looper, ending the thread's run. The
 * reference is then cleared, so later messages do nothing.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.os.Handler;
import android.os.Message;

class QuitHandler extends Handler {

	final LooperThread thread;
	
	QuitHandler(LooperThread looperThread) {
		this.thread = looperThread;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (this.thread.looper != null) {
			this.thread.looper.quit();
			this.thread.looper = null;
		}
	}

}
