/*
 * Loads a worker class by name through CmccInterface.getClass, creates it as an SsoServiceDao and
 * starts it with this service as its context. Bound clients receive a Stub whose callback queues
 * incoming Bundles, together with their IPCCallback, on that worker. onBind replaces the worker if
 * it is missing or no longer alive. onDestroy cancels the worker, queues a packet with commandid
 * -1 and then drops the reference.
 */
package com.cmcc.migusso.service;

import java.util.List;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cmcc.security.CmccInterface;

public class SsoService extends Service {

	private static final String TAG = "CMCC_SSO";
	private static final String SSO_SERVICE_CORE = "com.cmcc.migusso.service.core.BusinessThread";
	/**
	 * Shared by onCreate, onBind, the binder stub and onDestroy; stays null until loading succeeds
	 * and is set back to null by onDestroy.
	 */
	private SsoServiceDao dao = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "SsoService onCreate.");
		
		// If instantiation fails, the method returns early with dao still null, which lets onBind
		// try again.
		if (dao == null) {
			Log.i("CONTEXT+++++++++++++++++++++++", this.getPackageName());
			@SuppressWarnings("rawtypes")
			Class cmccClass = CmccInterface
					.getClass(SsoService.this, SSO_SERVICE_CORE);

			try {
				dao = (SsoServiceDao) cmccClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "exception is " + e.getMessage());
				return;
			}
			
		}
		if (dao != null) {
			dao.start(this);
			
			Log.i(TAG, "dao is not null");
		}
		else {
			Log.i(TAG, "dao is null!");
		}
	
	}

	private IBinder mIBinder = new ISsoService.Stub() {
		@Override
		public void callback(Bundle packet, IPCCallback callback)
				throws RemoteException {
			// Null packets are dropped; any other packet is queued on the current worker with the
			// caller's callback.
			if (packet != null) {
				dao.addPacket(packet, callback);
			}
		}	
	};

	@Override
	public IBinder onBind(Intent intent) {

		Log.i(TAG, "SsoService onBind, cmcc-migusso.jar version[UnionSDK-21AndriodV2.0.2.0].");
		
		// A worker that is no longer alive is replaced by a new instance; if loading or starting
		// fails, null is returned and no binder is handed out.
		if (dao == null || dao.isAlive() == false) {
			@SuppressWarnings("rawtypes")
			Class cmccClass = CmccInterface
					.getClass(SsoService.this, SSO_SERVICE_CORE);

			try {
				dao = (SsoServiceDao) cmccClass.newInstance();
				dao.start(this);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return mIBinder;
	}
	
	/**
	 * Scans up to 100 running services and returns the component of the first whose class name
	 * matches; returns null if none matches.
	 */
	public ComponentName getRunningLogServiceInfo(Context context) {

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(100);

		for (ActivityManager.RunningServiceInfo mServiceInfo : mServiceList) {
			if ("com.cmcc.migusso.service.LogService"
					.equals(mServiceInfo.service.getClassName()))
				return mServiceInfo.service;
		}

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dao != null) {

			Bundle bundle = new Bundle();
			// The worker is cancelled, then given this packet with no callback, before the
			// reference is cleared.
			bundle.putInt("commandid", -1);

			dao.cancelThread();
			dao.addPacket(bundle, null);
			dao = null;
		}
	}

}
