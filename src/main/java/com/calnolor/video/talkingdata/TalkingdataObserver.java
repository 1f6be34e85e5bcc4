/*
 * Forwards analytics actions from the Lua side to TalkingData's TCAgent. execute matches the
 * action name against five constants, reads string arguments from the JSON array by position, and
 * passes them on with the activity context captured at construction. Only the final branch,
 * covering onEventProperty and any unrecognised action, builds an OK result; any exception becomes
 * a JSON_EXCEPTION result.
 */
package com.calnolor.video.talkingdata;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class TalkingdataObserver extends LuaContent {	
	
	// 页面开始统计
	private static final String ACTION_OnPageStart = "onPageStart";
	// 页面结束统计
	private static final String ACTION_OnPageEnd = "onPageEnd";
	// event自定义统计事件
	private static final String ACTION_OnEvent = "onEvent";
	// 带标签的自定义统计事件
	private static final String ACTION_OnEventLabel = "onEventLabel";
	// 带标签的自定义统计事件，map为键值对
	private static final String ACTION_OnEventProperty = "onEventProperty";
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static TalkingdataObserver instance = null;
	
	public Context m_context = null;  
	
	public TalkingdataObserver() {
		// The context is read once here, so the instance keeps whatever activity was set when it
		// was built.
		m_context = VenusActivity.appActivity;		
	}

	public static TalkingdataObserver getInstance() {
		if (instance == null) {
			instance = new TalkingdataObserver();
		}
		return instance;
	}

	@Override
	public boolean isSynch(String action) {

		// Every action is reported as asynchronous.
		return false;
	}

	@Override
	public LuaResult execute(String action, JSONArray data, String callbackId) {
		LuaResult exres = null;
		LuaResult.Status stat = LuaResult.Status.OK;
		String res = "";
		Util.Trace("action =" + action);
		try {

			if (action.equals(ACTION_OnPageStart)) {
				Util.Trace("action===ACTION_OnPageStart");
				 String label = data.getString(0);
				 TCAgent.onPageStart(m_context, label);
			}else if(action.equals(ACTION_OnPageEnd)){
				Util.Trace("action===ACTION_OnPageEnd");
				 String label = data.getString(0);
				 TCAgent.onPageEnd(m_context, label);
			}else if(action.equals(ACTION_OnEvent)){
				Util.Trace("action===ACTION_OnEvent");
				String eventId = data.getString(0);
				TCAgent.onEvent(m_context, eventId);
			}else if(action.equals(ACTION_OnEventLabel)){
				 Util.Trace("action===ACTION_OnEventLabel");
				 String eventId = data.getString(0);
				 String label = data.getString(1);
				 TCAgent.onEvent (m_context, eventId, label);
			}else {
				if(action.equals(ACTION_OnEventProperty)){
					 Util.Trace("action===ACTION_OnEventProperty");
					 String eventId = data.getString(0);
					 String label = data.getString(1);
					 String prop = data.getString(2);
					 Map<String, Object> paraMap = new HashMap<String, Object>();
					 // 逗号分隔，依次为 key,value,key,value...
					 String[] para = prop.split(",");
					 int length = para.length;
					 // Stopping at length-1 drops an unpaired trailing key, e.g. "a,1,b,2,c" gives
					 // length 5 and the pairs (a,1) and (b,2). Values stay strings.
					 for(int i=0;i<length-1;i+=2){
						 paraMap.put(para[i], para[i+1]);
					 }
					 TCAgent.onEvent(m_context, eventId, label,paraMap);
				}
				 // The four earlier branches skip this, so they return null.
				 exres = new LuaResult(stat, res);
			}
		} catch (Exception e) {
			// This covers a missing array index in getString as well as failures inside TCAgent.
			exres = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return exres;
	}
}
