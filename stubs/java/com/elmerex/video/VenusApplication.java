package com.elmerex.video;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerex.activity.AppActivity;

/**
 * Stand-in for the Venus engine's application object (the engine library is not in the tree).
 * The app's manifest application is another class, so this one wraps whatever application runs
 * the process: its state is set up on first use (getInstance, the engine activity) rather than in
 * onCreate. Message 5 on applicationHandler starts the engine activity.
 */
public class VenusApplication extends Application {

	public static final int MSG_START_APP = 5;

	private static VenusApplication sInstance = null;

	/** The app's files folder, ending in "/"; receivers leave their handoff files here. */
	public static String appAbsPath = null;
	public static boolean bAppActivityIsRunning = false;
	public static Notification notification = null;
	public static NotificationManager notificationManager = null;

	public static Handler applicationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_START_APP) {
				startAppActivity(0);
			}
		}
	};

	public static synchronized VenusApplication getInstance() {
		Application app = currentApplication();
		if (app != null && (sInstance == null || sInstance.getBaseContext() != app)) {
			VenusApplication wrapper = new VenusApplication();
			wrapper.attachBaseContext(app);
			sInstance = wrapper;
			appAbsPath = app.getFilesDir().getAbsolutePath() + "/";
		}
		return sInstance;
	}

	private static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** Brings the engine activity to the front, starting it when it is not running. */
	public static void startAppActivity(int flags) {
		Context context = getInstance();
		Intent intent = new Intent(context, AppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | flags);
		context.startActivity(intent);
	}

	/** The value of the app's string resource of that name. */
	public String getResString(String name) {
		return getResources().getString(getResources().getIdentifier(name, "string", getPackageName()));
	}
}
