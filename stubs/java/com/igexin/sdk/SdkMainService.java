package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the Getui push SDK's background service (the SDK is not on Maven Central); push runs in MessageManager. */
public class SdkMainService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
