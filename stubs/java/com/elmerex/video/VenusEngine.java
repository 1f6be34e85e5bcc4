package com.elmerex.video;

import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.luatojava.LuaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the native side of the Venus engine (renderer and Lua runtime; no library and no
 * scripts are in the tree). It plays the Lua side: it calls features through LuaManager and
 * records everything the Java side hands to the engine (events, async results, permission
 * results, keyboard size, player calls, microphone data), in arrival order, for the start command
 * and the tests to read.
 */
public final class VenusEngine {

	/** One thing the engine received: kind ("event", "async", "permission", "keyboard", "player"), key, value. */
	public static final class Record {
		public final String kind;
		public final String key;
		public final String value;

		Record(String kind, String key, String value) {
			this.kind = kind;
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return kind + " " + key + (value == null || value.length() == 0 ? "" : " " + value);
		}
	}

	private static final List<Record> records = new ArrayList<Record>();
	private static final AtomicInteger callbackIds = new AtomicInteger();
	private static final AtomicLong micBytes = new AtomicLong();

	private VenusEngine() {
	}

	/** Lua calls feature.action(args); returns the immediate answer as JSON, or null when the answer comes later. */
	public static String call(String feature, String action, String argsJson, String callbackId) throws JSONException {
		JSONArray args = new JSONArray(argsJson == null || argsJson.trim().length() == 0 ? "[]" : argsJson);
		LuaResult result = LuaManager.getInstance().exec(feature, action, args, callbackId);
		return result == null ? null : result.getJSONString();
	}

	/** A fresh callback id, as the Lua runtime gives one to every call. */
	public static String newCallbackId(String feature) {
		return feature + "#" + callbackIds.incrementAndGet();
	}

	static void event(int id, int arg1, int arg2) {
		add("event", String.valueOf(id), arg1 + "," + arg2);
	}

	static void eventString(int id, String payload) {
		add("event", String.valueOf(id), payload);
	}

	public static void asyncResult(String callbackId, String json) {
		add("async", callbackId, json);
	}

	public static void permissionResult(int code, String data) {
		add("permission", String.valueOf(code), data);
	}

	static void keyboardSize(int size) {
		add("keyboard", String.valueOf(size), "");
	}

	static void player(String call, String detail) {
		add("player", call, detail);
	}

	static void micData(int length) {
		micBytes.addAndGet(length);
	}

	/** Bytes of microphone PCM handed to the engine so far. */
	public static long micBytes() {
		return micBytes.get();
	}

	private static void add(String kind, String key, String value) {
		synchronized (records) {
			records.add(new Record(kind, key, value));
		}
	}

	/** Everything received so far, oldest first. */
	public static List<Record> records() {
		synchronized (records) {
			return new ArrayList<Record>(records);
		}
	}

	/** Payloads of the events with this id, oldest first. */
	public static List<String> events(int id) {
		return values("event", String.valueOf(id));
	}

	/** Async results handed to this callback id, oldest first. */
	public static List<String> asyncResults(String callbackId) {
		return values("async", callbackId);
	}

	private static List<String> values(String kind, String key) {
		List<String> out = new ArrayList<String>();
		for (Record r : records()) {
			if (r.kind.equals(kind) && r.key.equals(key)) {
				out.add(r.value);
			}
		}
		return out;
	}

	/** Forgets what was received (a new engine run). */
	public static void clear() {
		synchronized (records) {
			records.clear();
		}
		micBytes.set(0);
	}
}
