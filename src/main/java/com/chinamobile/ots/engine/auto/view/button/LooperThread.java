/*
 * Background thread with its own Looper, so replies from the service are handled off the creating
 * thread. It publishes the reply Messenger and a QuitHandler into the manager, then loops until
 * QuitHandler quits it.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.os.Looper;
import android.os.Messenger;

class LooperThread extends Thread {

	Looper looper = null;
	final AutoEngineButtonServiceManager manager;
	
	LooperThread(AutoEngineButtonServiceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		super.run();
		// Must come before the handlers are created, because Handler() binds to the current
		// thread's looper.
		Looper.prepare();
		this.looper = Looper.myLooper();

		manager.replyMessenger = new Messenger(manager.new TestCommandHandler());
		manager.looperHandler = new QuitHandler(this);

		Looper.loop();
	}
}
