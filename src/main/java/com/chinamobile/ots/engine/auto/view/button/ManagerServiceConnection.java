/*
 * On connection, wraps the binder as the manager's serviceMessenger, sends code 3 carrying the
 * manager's reply Messenger so the service can answer, then notifies observers. On disconnection,
 * it notifies observers and clears serviceMessenger so later commands are dropped.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.chinamobile.ots.engine.auto.observer.AutoEngineButtonStateNotifier;

class ManagerServiceConnection implements ServiceConnection {

	final AutoEngineButtonServiceManager manager;

	ManagerServiceConnection(AutoEngineButtonServiceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		manager.serviceMessenger = new Messenger(iBinder);
		try {
			// 把回复用的Messenger交给Service
			Message msg = Message.obtain(null, 3);
			// The service stores this replyTo as its clientMessenger.
			msg.replyTo = manager.replyMessenger;
			manager.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		AutoEngineButtonStateNotifier.getInstance().notifyOnConnect();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		AutoEngineButtonStateNotifier.getInstance().notifyOnDisconnect();
		manager.serviceMessenger = null;
	}
}
