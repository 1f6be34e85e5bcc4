package com.elmerex.lib.luatojava.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Venus engine's Lua call result (the engine library is not in the tree): a
 * status and a text message, handed to Lua as JSON.
 */
public class LuaResult {

	public enum Status {
		OK,
		CLASS_NOT_FOUND_EXCEPTION,
		INVALID_ACTION,
		JSON_EXCEPTION,
		ERROR
	}

	private final Status status;
	private final String message;

	public LuaResult(Status status) {
		this(status, "");
	}

	public LuaResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	/** {"status":"OK","message":"..."} */
	public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status.name());
			json.put("message", message == null ? "" : message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
