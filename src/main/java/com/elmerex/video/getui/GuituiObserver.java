/*
 * Exposes push-service operations to Lua script as a LuaContent plugin whose execute dispatches on
 * the action name passed from Lua. Queries that produce a value (client id, SDK version, tag
 * setting) store the Lua callback id in a static slot and post the result to m_Handler, which
 * hands it back through LuaManager.nativeAsyncRet as an OK LuaResult; for these, execute itself
 * returns null. Turning push on or off runs inline and returns an immediate OK result. The
 * callback slots are shared by all instances, so each later request of the same kind replaces the
 * earlier callback id.
 */
package com.elmerex.video.getui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;
import com.igexin.sdk.aidl.Tag;
import com.igexin.slavesdk.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;

public class GuituiObserver extends LuaContent {
	private final static String TAG = "GuituiObserver";
	
	/** Actions called from Lua. **/
	private static final String ACTION_GetclientID = "getClientID";
	private static final String ACTION_SetListen = "setListen";
	private static final String ACTION_TurnOffPush = "turnOffPush";
	private static final String ACTION_TurnOnPush = "turnOnPush";
	private static final String ACTION_SetTags = "setTags";
	private static final String ACTION_GetVersion = "getVersion";
	
	/**
	 * Message what values that tell the three asynchronous replies apart in m_Handler.
	 */
	public static final int getCidMessage_id = 257;
	public static final int getVerMessage_id = 258;
	public static final int setTagsMessage_id = 259;
	
	
	/**
	 * One pending callback id per query kind; m_Handler reads it when the message is handled, not
	 * when it is sent, so a second call made before delivery sends both results to the newer
	 * callback.
	 */
	public static String getCid_callback = null;
	public static String getVer_callback = null;
	public static String setTags_callback = null;
	
	
	/**
	 * Taken from VenusActivity.appActivity when the observer is constructed, and used for every
	 * SDK call except initialize.
	 */
	private Context mContext = VenusActivity.appActivity;
	private static GuituiObserver instance = null;


	public static String CBID_Loading = null;
	
	/**
	 * Each case skips delivery when no callback id was stored, and msg.obj is turned into text
	 * with String.valueOf.
	 */
	public static Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
        	Log.d("abc", "$$$ Getui msg.what ==" + msg.what);
            switch (msg.what) 
            {
            	case getCidMessage_id:
            	{
            		if (getCid_callback != null)
            			LuaManager.getInstance().nativeAsyncRet(getCid_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());	
            		
            	}
            	break;

            	case getVerMessage_id:
            	{
            		if (getVer_callback != null)
            			LuaManager.getInstance().nativeAsyncRet(getVer_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());	
            		
            	}
            	break;
            	
            	case setTagsMessage_id:
            	{
            		if (setTags_callback != null)
            			LuaManager.getInstance().nativeAsyncRet(setTags_callback, new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());	
            		
            	}
            	break;
            	
            	
            }
        }
    };
    

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
    	String message = "";
    	LuaResult pluginResult = null;
		Log.d("abc", "GuituiObserver===action =" + action );	 
     	try 
    	{
    		if (action.equals(ACTION_GetclientID))
         	{
         		//获取clientID 
    			getCid_callback = callbackId;
    			// Read synchronously, but returned to Lua asynchronously through the handler.
    			String str = MessageManager.getInstance().getClientid(mContext).getClientid();
    			Log.d("abc", "$$$cid = " + str );
    			sendMsg(str, getCidMessage_id);
                              			
    		} 
         	else if (action.equals(ACTION_SetTags))
         	{
         		//设置标签
         		Log.d("abc", "$$$ACTION_SetTags ");
         		setTags_callback = callbackId;
         		// Starts non-zero, so an exception from setTag reports failure.
         		int tagsResult = 1;
         		
         		// args[0] is a comma-separated list, and each piece becomes one unchanged Tag
         		// name, so "sports,news" gives two tags; a missing first argument raises
         		// JSONException and yields JSON_EXCEPTION below.
         		String[] token = args.getString(0).split(",");
         		
         		Tag[] tagParam = new Tag[token.length];

                for (int i = 0; i < token.length; i++) {
                    Tag t = new Tag();
                    t.setName(token[i]);
                    tagParam[i] = t;
                }
                
                try
                {
                	tagsResult = MessageManager.getInstance().setTag(mContext, tagParam);
                }
                catch (Exception e)
                {
                	Log.d("abc", "$$$SetTags exception");
                	e.printStackTrace();      	
                }

                
                // Only a return of 0 counts as success; any other value, or an exception, sends
                // "settagFail".
                if (tagsResult == 0)
                	sendMsg("settagSuccess", setTagsMessage_id);
                else	
                	sendMsg("settagFail", setTagsMessage_id);
         		
         	}
    		else if (action.equals(ACTION_GetVersion))
         	{
         		//获取版本号
    			getVer_callback = callbackId;
    			String str = MessageManager.getInstance().getVersion(mContext);
    			Log.d("abc", "$$$ACTION_GetVersion = " + str );
    			sendMsg(str, getVerMessage_id);
    		}
    		else
    		{
    			// Unrecognized actions also land in this branch and get a plain OK result without
    			// doing anything.
    			if (action.equals(ACTION_TurnOnPush))
         		{
         			//turnOnPush
    				Log.d("abc", "$$$ACTION_TurnOnPush = " );
    				//开启SDK
    				Log.d("abc", "$$$getui sdk init " );
    				// Initialization uses VenusActivity.appContext, while stopping uses mContext.
    				MessageManager.getInstance().initialize(VenusActivity.appContext);
         		}
    			else if (action.equals(ACTION_TurnOffPush))
         		{
         			//turnOffPush
    				Log.d("abc", "$$$ACTION_TurnOffPush = " );
    				//停止SDK
    				MessageManager.getInstance().stopService(mContext);
         			
         		}
         		pluginResult = new LuaResult(status, message);
    		}
         	
    	}
    	catch (JSONException e)
    	{
    		pluginResult = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
    	}
         	
		// Null for the three queued actions; Lua receives those results only through the callback.
		return pluginResult;
	}
	
	/**
	 * obtainMessage takes a pooled Message already targeted at m_Handler.
	 */
	private static void sendMsg(String result, int mesId) {
        Message msg = m_Handler.obtainMessage();
        msg.what=mesId;      
        msg.obj = result;
        m_Handler.sendMessage(msg);
    }
}
