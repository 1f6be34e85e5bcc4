package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TalkingData analytics agent (not on Maven Central): it records each page and
 * event call, in order, instead of uploading it.
 */
public class TCAgent {
	private static final List<String> recorded = new ArrayList<String>();

	public static void onPageStart(Context context, String page) {
		record("pageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		record("pageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, Object> properties) {
		record("event " + eventId + " " + label + " " + properties);
	}

	private static synchronized void record(String entry) {
		recorded.add(entry);
		Log.i("StandIn", "TalkingData " + entry);
	}

	/** The calls recorded so far, oldest first. */
	public static synchronized List<String> recorded() {
		return new ArrayList<String>(recorded);
	}
}
