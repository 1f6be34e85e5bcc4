/*
 * Forwards named actions from a Lua bridge to TCAgent analytics calls, using the context captured
 * when the single shared instance is built. execute matches the action against five names and
 * reads its arguments by position from the JSON array. Any exception, such as a missing index,
 * produces a JSON_EXCEPTION result.
 */
package com.elmerex.video.talkingdata;

import android.content.Context;
import android.util.Log;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class TalkingdataObserver extends LuaContent 
{
	private final static String ACTION_OnPageStart = "onPageStart";
	private final static String ACTION_OnPageEnd = "onPageEnd";
	private final static String ACTION_OnEvent = "onEvent";
	private final static String ACTION_OnEventLabel = "onEventLabel";
	private final static String ACTION_OnEventProperty = "onEventProperty";
	private static TalkingdataObserver instance = null;
	public Context m_context = null;
	
	public TalkingdataObserver()
	{
		// Only the reference held at construction is used, so a later change to
		// VenusActivity.appActivity does not reach an existing instance.
		m_context = VenusActivity.appActivity;
	}

	public static TalkingdataObserver getInstance()
	{
		if (instance == null) 
		{
			instance = new TalkingdataObserver();
		}

		return instance;
	}

	public LuaResult execute(String action, JSONArray paras, String callbackID) 
	{
		// The first four branches do not assign this, so for those actions it stays null unless
		// the catch runs.
		LuaResult result = null;
		String ret = "";
		LuaResult.Status rst;
		rst = LuaResult.Status.OK;
		Log.d("abc", "action ="+action);
		try {
			if(action.equals(ACTION_OnPageStart)){
				Log.d("abc", "action===ACTION_OnPageStart");
				TCAgent.onPageStart(m_context, paras.getString(0));
			}else if(action.equals(ACTION_OnPageEnd)){
				Log.d("abc", "action===ACTION_OnPageEnd");
				TCAgent.onPageEnd(m_context, paras.getString(0));
			}else if(action.equals(ACTION_OnEvent)){
				Log.d("abc", "action===ACTION_OnEvent");
				TCAgent.onEvent(m_context, paras.getString(0));
			}else if(action.equals(ACTION_OnEventLabel)){
				Log.d("abc", "action===ACTION_OnEventLabel");
				TCAgent.onEvent(m_context, paras.getString(0), paras.getString(1));
			}else{
				// An unrecognized action skips this block and still gets an OK result with an
				// empty string.
				if(action.equals(ACTION_OnEventProperty)){
					Log.d("abc", "action===ACTION_OnEventProperty");
					// third argument holds comma-separated key,value pairs
					Map<String, Object> friendInfoMap = new HashMap<String, Object>();
					String[] rsetString = paras.getString(2) .split(",");
					// Stepping by two drops an unpaired trailing token, so "a,1,b" gives only a→1,
					// and a repeated key keeps its last value.
					for(int i = 0 ; i<rsetString.length-1;i+=2){
						friendInfoMap.put(rsetString[i], rsetString[i+1]);
					}
					TCAgent.onEvent(m_context, paras.getString(0), paras.getString(1),friendInfoMap);
				}
				result = new LuaResult(rst, ret);
			}
		} catch (Exception e) {
			result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return result;
	}

	public boolean isSynch(String paramString) 
	{
		return false;
	}
}
