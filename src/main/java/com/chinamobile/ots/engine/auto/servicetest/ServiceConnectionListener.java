/*
 * Connects the Android binding callbacks to a ServiceTestConnection. On connect it stores a
 * Messenger for the bound service, sends message 65 with the connection's reply Messenger, then
 * sends the start message. On disconnect it sends 66 and clears the stored Messenger.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class ServiceConnectionListener implements ServiceConnection {

	final ServiceTestConnection connection;
	
	ServiceConnectionListener(ServiceTestConnection connection) {
		this.connection = connection;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This must be set before the sends below, because sendMessage in startThirdService
		// returns silently while serviceMessenger is null.
		connection.serviceMessenger = new Messenger(service);
		// register the reply messenger with the service
		Message msg = connection.obtainMessageWithArg(
				65, -1);
		msg.replyTo = connection.replyMessenger;
		try {
			connection.serviceMessenger.send(msg);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		connection.startThirdService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		try{
			connection.sendMessage(66);
		}
		finally{
			connection.serviceMessenger = null;
		}
	}

}
