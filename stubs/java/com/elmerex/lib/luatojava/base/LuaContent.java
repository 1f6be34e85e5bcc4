package com.elmerex.lib.luatojava.base;

import org.json.JSONArray;

/**
 * Stand-in for the Venus engine's Lua feature base class (the engine library is not in the tree).
 * A feature is created once by LuaManager and answers the calls the Lua scripts make.
 */
public abstract class LuaContent {

	/**
	 * Runs one action. A non-null result is the immediate answer to Lua; null means the answer
	 * comes later through LuaManager.nativeAsyncRet to callbackId.
	 */
	public abstract LuaResult execute(String action, JSONArray args, String callbackId);

	/** Whether the action answers on the calling thread; features are asynchronous unless they say so. */
	public boolean isSynch(String action) {
		return false;
	}
}
