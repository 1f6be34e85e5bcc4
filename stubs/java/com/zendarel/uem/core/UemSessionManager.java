package com.zendarel.uem.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the UEM analytics SDK's session tracking (the SDK is not in the tree): start()
 * opens a session under a new id, saved as the store's session id; stop() closes the open one.
 * Sessions are recorded ("id start end", end 0 while open) instead of uploaded.
 */
public class UemSessionManager {
	private static Context context = null;
	private static final List<String[]> sessions = new ArrayList<String[]>();
	private static String[] open = null;

	public static synchronized void setContext(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized void start() {
		if (open != null) {
			return;
		}
		open = new String[] { UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()), "0" };
		sessions.add(open);
		UemConfigStore.getInstance(context).setSessionId(open[0]);
		UemLogger.debug("UemSessionManager", "session start " + open[0]);
	}

	public static synchronized void stop() {
		if (open == null) {
			return;
		}
		open[2] = String.valueOf(System.currentTimeMillis());
		UemLogger.debug("UemSessionManager", "session stop " + open[0]);
		open = null;
	}

	/** The sessions recorded so far, oldest first, as "id start end". */
	public static synchronized List<String> sessions() {
		List<String> out = new ArrayList<String>();
		for (String[] s : sessions) {
			out.add(s[0] + " " + s[1] + " " + s[2]);
		}
		return out;
	}
}
