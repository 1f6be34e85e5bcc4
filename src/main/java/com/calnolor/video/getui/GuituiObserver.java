/*
 * Exposes push SDK operations to Lua callers through execute, which dispatches on the action
 * string. The client-ID, version and tag requests store their callbackId in a static field, post
 * their outcome through m_Handler, and return null; the handler later passes the result to
 * nativeAsyncRet under the stored ID. Turn-on, turn-off and unknown actions return an immediate OK
 * result with empty info. Because the callback IDs are static, a second request of the same kind
 * made before the handler runs overwrites the first request's ID.
 */
package com.calnolor.video.getui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.igexin.sdk.aidl.Tag;
import com.igexin.slavesdk.MessageManager;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import org.json.JSONArray;
import org.json.JSONException;

public class GuituiObserver extends LuaContent
{
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId)
	{
		LuaResult luaResult =null;
		LuaResult.Status resultInfo = LuaResult.Status.OK;
		String info = "";

		Util.Trace("GuituiObserver===action ="+action);
		
		try
		{
			 if(action.equals(ACTION_GetclientID))
			 {
				 // The callback ID is stored before the SDK call because m_Handler reads it only
				 // when the posted message is handled.
				 getCid_callback = callbackId;
				 
				 String   cid = MessageManager.getInstance().getClientid(mContext).getClientid();
				 Util.Trace( "$$$cid = " + cid);
				 sendMsg(cid, getCidMessage_id);
			 }
			 else if(action.equals( ACTION_SetTags ))
			 {
				 Util.Trace( "$$$ACTION_SetTags " );
				 
				 setTags_callback = callbackId;
				 
				 // The first argument is a comma-separated tag list with no trimming, so "a, b"
				 // gives tags "a" and " b". If the argument is missing, a JSONException is thrown
				 // and the caller gets JSON_EXCEPTION.
				 String [] tagString = args.getString(0).split(",");
				 Tag [] tagParam = new Tag[tagString.length];
				 for(int i=0;i<tagString.length;i++)
				 {
					 Tag t  = new Tag();
					 t.setName(tagString[i]);
					 tagParam[i] = t;
				 }
				 
				 // result starts at 1, so an exception from setTag is reported as "settagFail";
				 // only a return value of 0 counts as success.
				 int result = 1;
				 try
				 {
					 result = MessageManager.getInstance().setTag(mContext, tagParam);
				 }catch(Exception e)
				 {
					 Util.Trace( "$$$SetTags exception");
					 e.printStackTrace();
				 }
				 
					
				 if(0 == result)
				 {
					 sendMsg("settagSuccess", setTagsMessage_id);
				 }
				 else
				 {
					 sendMsg("settagFail", setTagsMessage_id);
				 }
			 }
			 else if(action.equals(ACTION_GetVersion ))
			 {
				 getVer_callback = callbackId;
				 
				 String ver= MessageManager.getInstance().getVersion(mContext);
				 Util.Trace( "$$$ACTION_GetVersion = " + ver);
				 sendMsg(ver, getVerMessage_id);
			 }
			 else
			 {
				 // Any action not matched so far, including one that matches neither branch here,
				 // falls through to the immediate OK result below.
				 if(action.equals(ACTION_TurnOnPush ))
				 {
					 Util.Trace( "$$$ACTION_TurnOnPush = ");
					 Util.Trace( "$$$getui sdk init ");
					 MessageManager.getInstance().initialize(VenusActivity.appContext);
				 }
				 else if(action.equals(ACTION_TurnOffPush ))
				 {
					 Util.Trace( "$$$ACTION_TurnOffPush = ");
					 MessageManager.getInstance().stopService(mContext);
				 }
			
				 // Only this branch and the JSON catch set luaResult; the three callback branches
				 // above return null and answer through m_Handler instead.
				 luaResult = new LuaResult(resultInfo, info);
			 }
		}
		catch (JSONException e)
		{
			luaResult = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		
		return luaResult;
	}

	/**
	 * The context is taken from VenusActivity.appActivity when the instance is built, while
	 * turning push on uses VenusActivity.appContext instead.
	 */
	private Context mContext=VenusActivity.appActivity;
	private static GuituiObserver instance = null;

	private static final String TAG = "GuituiObserver";
	
	private static final String ACTION_GetclientID = "getClientID";
	private static final String ACTION_SetTags = "setTags";
	private static final String ACTION_GetVersion = "getVersion";
	
	private static final String ACTION_TurnOnPush = "turnOnPush";
	private static final String ACTION_TurnOffPush = "turnOffPush";
	private static final String ACTION_SetListen = "setListen";
	
	public static String CBID_Loading = null;
	
	private static void sendMsg(String str,int msgId)
	{
		// obtainMessage takes a pooled message already targeted at m_Handler; the result string
		// rides in obj.
		Message msg = m_Handler.obtainMessage();
        msg.what = msgId;
        msg.obj = str;
        m_Handler.sendMessage(msg); 
	}

	public static String getCid_callback = null;	
	public static final int getCidMessage_id = 257;	
	
	public static String getVer_callback = null;	
	public static final int getVerMessage_id = 258;	
	
	public static String setTags_callback = null;	
	public static final int setTagsMessage_id = 259;	
	
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Util.Trace("$$$ Getui msg.what ==" + msg.what);
			switch (msg.what)
			{
			case getCidMessage_id: {
				// With no callback stored, the reply is dropped; String.valueOf turns a null obj
				// into the text "null".
				if (null != getCid_callback)
				{
					LuaManager.getInstance().nativeAsyncRet(getCid_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
				}
				break;
			}
			case getVerMessage_id: {
				if (null != getVer_callback)
				{
					LuaManager.getInstance().nativeAsyncRet(getVer_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
				}
				break;
			}
			
			case setTagsMessage_id: {
				if (null != setTags_callback)
				{
					LuaManager.getInstance().nativeAsyncRet(setTags_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
				}
				break;
			}
			
			}
		}
	};

	
}
