package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igexin.sdk.aidl.ClientidInfo;
import com.igexin.sdk.aidl.Tag;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's client (not on Maven Central). initialize() turns push on for
 * the registration named by the manifest's meta-data PUSH_APPID: the device gets a client id once,
 * kept across runs, and the app hears it as a broadcast on that registration's own action (ACTION
 * + app id, "action" 10002, "clientid"), the same way pushed payloads reach it ("action" 10001,
 * "payload"). Tags are kept while push is on; setting them while it is off fails.
 */
public class MessageManager {
	/** The broadcast the SDK sends to the receiver of a registration: this prefix and its app id. */
	public static final String ACTION = "com.igexin.sdk.action.";
	public static final int ACTION_PAYLOAD = 10001;
	public static final int ACTION_CLIENTID = 10002;
	private static final String VERSION = "2.2.0-standin";

	private static MessageManager instance = null;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		SharedPreferences prefs = store(context);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			// A random UUID made on the device is the client id here. The real SDK gets the client
			// id from its push server once registration succeeds.
			cid = UUID.randomUUID().toString().replace("-", "");
		}
		prefs.edit().putString("clientid", cid).putBoolean("online", true).commit();
		Log.i("StandIn", "Getui push on, client id " + cid);
		Intent intent = new Intent(ACTION + appId(context));
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", ACTION_CLIENTID);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	private static String appId(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stopService(Context context) {
		// This only marks push as off in the preferences. There is no background service to stop,
		// unlike the real SDK.
		store(context).edit().putBoolean("online", false).commit();
		Log.i("StandIn", "Getui push off");
	}

	public ClientidInfo getClientid(Context context) {
		SharedPreferences prefs = store(context);
		ClientidInfo info = new ClientidInfo();
		info.setClientid(prefs.getString("clientid", ""));
		info.setOnlineState(prefs.getBoolean("online", false) ? 1 : 0);
		return info;
	}

	/** 0 when the tags are set; 1 while push is off. */
	public int setTag(Context context, Tag[] tags) {
		SharedPreferences prefs = store(context);
		if (!prefs.getBoolean("online", false)) {
			return 1;
		}
		StringBuilder names = new StringBuilder();
		for (Tag t : tags) {
			names.append(names.length() == 0 ? "" : ",").append(t.getName());
		}
		prefs.edit().putString("tags", names.toString()).commit();
		Log.i("StandIn", "Getui tags " + names);
		return 0;
	}

	public String getVersion(Context context) {
		// This is a fixed text and the context is ignored. The real call reports the SDK's own
		// version.
		return VERSION;
	}
}
