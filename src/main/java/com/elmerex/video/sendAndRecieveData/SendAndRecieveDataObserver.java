/*
 * Bridges Lua calls and the native layer. execute only recognizes the "recievedData" action, whose
 * first argument it reads as a string and logs, and sendData forwards a string to the native layer
 * as event 24. getInstance lazily creates one shared observer, which takes its context from the
 * activity's static field when it is built.
 */
package com.elmerex.video.sendAndRecieveData;

import android.content.Context;
import android.util.Log;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;

import org.json.JSONArray;

public class SendAndRecieveDataObserver extends LuaContent {
	private static final String ACTION_recievedData = "recievedData";
	private static SendAndRecieveDataObserver instance = null;
	public Context  m_context = null;

	public SendAndRecieveDataObserver() {
		m_context = VenusActivity.appActivity;
	}

	/**
	 * 静态方法，便于外界调用
	 */
	public static SendAndRecieveDataObserver getInstance() {
		// The first call fixes m_context, so VenusActivity.appActivity should already be set by
		// then.
		if(null == instance){
			instance = new SendAndRecieveDataObserver();
		}
		return instance;
	}
	
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
        String result = "";
        Log.d("abc", "action =" + action);
		try {	
	        
			if (action.equals(ACTION_recievedData)) {

				Log.d("abc", "action===ACTION_recievedData");
				final String mStr = args.getString(0);
				Log.d("abc", "mStr is===" + mStr);
				// The recognized action returns null rather than a LuaResult; any other action
				// falls through to an OK result with an empty string.
				return null;
			}
			return new LuaResult(status, result);
		} catch (Exception e) {
            // Any exception yields JSON_EXCEPTION, for example when args is empty and getString(0)
            // throws.
            return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
        }
	}
	

	@Override
	public boolean isSynch(String action) {
		// Every action is reported as asynchronous.
		return false;
	}
	
	/**
	 * 将数据以事件 24 发送给原生层
	 * @param data
	 */
	public void sendData(String data){
		Log.d("abc", "sendData===data is===" + data);
		VenusActivity.getInstance().nativesendeventstring(24, data);
	}
}
