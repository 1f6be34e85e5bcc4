/*
 * Runs a sticky background service that does its setup on a worker thread. On creation it clears
 * stored session fields. If no device info has been saved, it collects device and app details into
 * a JSON string and saves it; otherwise it loads the saved string back into the collector
 * singleton. It then resets the stored count and restarts session tracking and screen monitoring,
 * starting a session at once if the screen is on. On destruction it stops both monitors and starts
 * itself again.
 */
package com.zendarel.uem.comm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.zendarel.uem.core.UemConfigStore;
import com.zendarel.uem.core.UemLogger;
import com.zendarel.uem.core.UemScreenMonitor;
import com.zendarel.uem.core.UemSessionManager;
import com.zendarel.uem.device.DeviceInfoCollector;
import com.zendarel.uem.init.UemInitializer;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentService extends Service {

	private static final String TAG = AgentService.class.getSimpleName();

	/**
	 * Assigned on the worker thread started in onCreate, so it stays null until that thread has
	 * run.
	 */
	private UemConfigStore uemConfigStore = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Setup runs off the main thread, and any exception inside it is caught and printed, which
		// skips every later step.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				try {

					AgentService.this.uemConfigStore = UemConfigStore
							.getInstance(AgentService.this);
					UemLogger.debug(TAG, " start service ");
					// Clears the session, user, page and event names so each service run begins
					// without leftover values.
					AgentService.this.uemConfigStore.setSessionId((""));
					AgentService.this.uemConfigStore.setUserId((""));
					AgentService.this.uemConfigStore.setPageName((""));
					AgentService.this.uemConfigStore.setEventName((""));

					// 首次启动时采集设备信息并保存，否则从已保存的信息恢复
					if (AgentService.this.uemConfigStore.getDeviceInfo().equals("")) {

						// 初始化Uem
						new UemInitializer(AgentService.this).initialize();

						DeviceInfoCollector deviceInfoCollector = DeviceInfoCollector
								.getInstance();
						// Uses the same fourteen short keys that the else branch reads back, so a
						// key renamed here must also be renamed there.
						JSONObject JsonObject = new JSONObject();

						try {
							JsonObject.put("SN",
									deviceInfoCollector.getSerialNumber());
							JsonObject.put("DI",
									deviceInfoCollector.getDeviceId());
							JsonObject.put("MAC",
									deviceInfoCollector.getMac());
							JsonObject.put("DB",
									deviceInfoCollector.getDeviceBrand());
							JsonObject.put("DM",
									deviceInfoCollector.getDeviceModel());
							JsonObject.put("SV",
									deviceInfoCollector.getSystemVersion());
							JsonObject.put("AVC",
									deviceInfoCollector.getAppVersionCode());
							JsonObject.put("APN",
									deviceInfoCollector.getAppPackageName());
							JsonObject.put("AN",
									deviceInfoCollector.getAppName());
							JsonObject.put("AK",
									deviceInfoCollector.getAppKey());
							JsonObject.put("AC",
									deviceInfoCollector.getAppChannel());
							JsonObject.put("SDKV",
									deviceInfoCollector.getSdkVersion());
							JsonObject.put("APIL",
									deviceInfoCollector.getApiLevel());
							JsonObject.put("MO",
									deviceInfoCollector.getMobileOperator());

						} catch (JSONException e) {
							// A failed put is only printed, and the partial object is still saved
							// below; its string is never empty, so later starts take the else
							// branch.
							e.printStackTrace();
						}

						AgentService.this.uemConfigStore.setDeviceInfo((JsonObject
								.toString()));
					} else {
						String jsonString = AgentService.this.uemConfigStore
								.getDeviceInfo();
						try {

							// getString throws on the first missing key, so the collector keeps
							// the fields set before it and skips the rest.
							JSONObject JsonObject = new JSONObject(jsonString);
							DeviceInfoCollector deviceInfoCollector = DeviceInfoCollector
									.getInstance();

							deviceInfoCollector.setSerialNumber(JsonObject
									.getString("SN"));
							deviceInfoCollector.setDeviceId(JsonObject
									.getString("DI"));
							deviceInfoCollector.setMac(JsonObject
									.getString("MAC"));
							deviceInfoCollector.setDeviceBrand(JsonObject
									.getString("DB"));
							deviceInfoCollector.setDeviceModel(JsonObject
									.getString("DM"));
							deviceInfoCollector.setSystemVersion(JsonObject
									.getString("SV"));
							deviceInfoCollector.setAppVersionCode(JsonObject
									.getString("AVC"));
							deviceInfoCollector.setAppPackageName(JsonObject
									.getString("APN"));
							deviceInfoCollector.setAppName(JsonObject
									.getString("AN"));
							deviceInfoCollector.setAppKey(JsonObject
									.getString("AK"));
							deviceInfoCollector.setAppChannel(JsonObject
									.getString("AC"));
							deviceInfoCollector.setSdkVersion(JsonObject
									.getString("SDKV"));
							deviceInfoCollector.setApiLevel(JsonObject
									.getString("APIL"));
							deviceInfoCollector.setMobileOperator(JsonObject
									.getString("MO"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The count restarts at zero on each service creation.
					AgentService.this.uemConfigStore
							.setCount((0));

					UemSessionManager.setContext(AgentService.this);
					// Any earlier session is stopped first, so below a session starts again only
					// if the screen is on.
					UemSessionManager.stop();

					// The monitor is stopped and then set listening again, so each creation
					// registers it from a stopped state.
					UemScreenMonitor.getInstance().stop(AgentService.this);
					UemScreenMonitor.getInstance();
					UemScreenMonitor.startListening(AgentService.this);

					boolean isScreenOn = ((PowerManager) AgentService.this
							.getSystemService(Context.POWER_SERVICE))
							.isScreenOn();

					// When the screen is already on at startup, the screen-on handling and session
					// start are triggered directly here.
					if (isScreenOn) {
						UemScreenMonitor.getInstance().onScreenOn(AgentService.this);
						UemSessionManager.setContext(AgentService.this);
						UemSessionManager.start();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public int onStartCommand(Intent intent, int paramInt1, int paramInt2) {
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Teardown mirrors startup: the screen monitor is stopped, then the session is stopped
		// with this service as context.
		UemScreenMonitor.getInstance().stop(this);
		UemSessionManager.setContext(this);
		UemSessionManager.stop();

		// 服务被销毁后重新启动自身
		startService(new Intent(this, AgentService.class));

	}

}
