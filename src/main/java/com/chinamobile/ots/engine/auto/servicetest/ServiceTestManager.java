/*
 * Thin front over ServiceTestConnection: starting binds the selected service with its paths, and
 * stopping unbinds it and stops the local tools.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.Context;

public class ServiceTestManager {

	private ServiceTestConnection connection = null;
	
	public ServiceTestManager(Context context) {
		super();
		connection = new ServiceTestConnection(context);
	}

	public void startServiceTest(String serviceTestDirName,int type, String[] paths) {
		connection.register(serviceTestDirName, type, paths);
	}

	public void stopServiceTest() {
		connection.unregister();
	}
}
