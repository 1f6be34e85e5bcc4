/*
 * Acts as the Lua-to-Java bridge for social sharing: execute maps each action name from Lua to a
 * per-platform manager call, reading positional arguments out of the JSONArray. Each manager is
 * reached through its getInstance(mContext). Calls return immediately with an empty OK result.
 * Real outcomes arrive later as strings posted to the static m_Handler, which forwards them to Lua
 * under the callback id saved by the setListen action. Lua therefore has to call setListen before
 * any share or auth whose result it wants, because results that arrive while no id is stored are
 * dropped.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareObserver extends LuaContent{
	
	private static ShareObserver instance = null;
	/**
	 * Passed to every manager's getInstance; the constructor sets it from
	 * VenusActivity.appContext.
	 */
	public Context mContext = null;
	/**
	 * Callback id from the latest setListen, kept static so the static handler can read it. A
	 * later setListen replaces it, and every result from every platform goes to this one id.
	 */
	private static String Share_Loading = null;
	/**
	 * Compared with Message.what in m_Handler; RenrenManager posts its results with this value.
	 */
	public static final int Imessage_id = 257;
	
	/**
	 * Action names as sent from Lua; execute compares them with equals, so case must match
	 * exactly.
	 */
	private static final String ACTION_setListen = "setListen";
	private static final String ACTION_shareByWeixin = "shareByWeixin";
	private static final String ACTION_shareByWeixinFriends = "shareByWeixinFriends";
	private static final String ACTION_shareBySinaWeibo = "shareBySinaWeibo";
	private static final String ACTION_shareByTencentWeibo = "shareByTencentWeibo";
	private static final String ACTION_shareByShortMessage = "shareByShortMessage";
	private static final String ACTION_shareByQQ = "shareByQQ";
	private static final String ACTION_shareByQZone = "shareByQZone";
	private static final String ACTION_shareByYiXin = "shareByYiXin";
	private static final String ACTION_shareByRenren = "shareByRenren";
	private static final String ACTION_shareByEverNote = "shareByEverNote";
	private static final String ACTION_AuthBySinaWeibo = "authBySinaWeibo";
	private static final String ACTION_AuthByQQ = "authByQQ";
	private static final String ACTION_AuthByRenren = "authByRenren";
	private static final String ACTION_authByEverNote = "authByEverNote";
	private static final String ACTION_authByYoudao = "authByYoudao";
	private static final String ACTION_authByWechat = "authByWechat";
	private static final String ACTION_AuthByQQConnect = "authByQQConnect";
	private static final String ACTION_shareByYoudao = "shareByYoudao";
	private static final String ACTION_shareToTcByQQConnect = "shareToTcByQQConnect";
	private static final String ACTION_cancelAuthByQQConnect = "cancelAuthByQQConnect";
	private static final String ACTION_shareToQzoneByQQConnect = "shareToQzoneByQQConnect";
	private static final String ACTION_setAuthInfoBySinaWeibo = "setAuthInfoBySinaWeibo";
	private static final String ACTION_setAuthInfoByRenren = "setAuthInfoByRenren";
	private static final String ACTION_setAuthInfoByEverNote = "setAuthInfoByEverNote";
	private static final String ACTION_setAuthInfoByQQConnect = "setAuthInfoByQQConnect";
	private static final String ACTION_shareToQQByQQConnect = "shareToQQByQQConnect";
	private static final String ACTION_setAuthInfoByYoudao = "setAuthInfoByYoudao";
	private static final String ACTION_shareByFetion = "shareByFetion";
	private static final String ACTION_shareByFetionFriends = "shareByFetionFriends";
	
	/**
	 * Each construction overwrites the static instance, so getInstance returns whichever object
	 * was built last, and it builds one itself only when none exists yet.
	 */
	public ShareObserver(){
		instance = this;
		mContext = VenusActivity.appContext;
	}
	
	static public ShareObserver getInstance(){
		if(instance == null){
			instance = new ShareObserver();
		}
		return instance;
	}
	
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult luaResult = null;
		LuaResult.Status status = LuaResult.Status.OK;
		String message = "";
		try {
			if(action.equals(ACTION_setListen)){
				// the callback id is kept for later async results; no immediate result
				Share_Loading = callbackId;
				// Returns null here, while the other actions return a LuaResult.
				return luaResult;
			}else if(action.equals(ACTION_shareByWeixin)){
				shareByWeixin(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
			}else if(action.equals(ACTION_shareByWeixinFriends)){
				shareByWeixinFriends(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
			}else if(action.equals(ACTION_shareBySinaWeibo)){
				shareBySinaWeibo(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_shareByTencentWeibo)){
				shareByTencentWeibo(args.getInt(0), args.getString(1), args.getString(2));
			}else if(action.equals(ACTION_shareByShortMessage)){
				shareByShortMessage(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_shareByQQ)){
				shareByQQ(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_shareByQZone)){
				shareByQZone(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5), args.getString(6));
			}else if(action.equals(ACTION_shareByYiXin)){
				// The last YiXin argument is read with getInt, so a string that cannot be
				// converted ends in the JSONException path.
				shareByYiXin(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getInt(5));
			}else if(action.equals(ACTION_shareByRenren)){
				// The order is shareType, text, imagePath, title, titleurl, comment, matching
				// RenrenManager.shareByRenren.
				shareByRenren(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
			}else if(action.equals(ACTION_shareByEverNote)){
				shareByEverNote(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_AuthBySinaWeibo)){
				authBySinaWeibo();
			}else if(action.equals(ACTION_AuthByQQ)){
				authByQQ();
			}else if(action.equals(ACTION_AuthByRenren)){
				authByRenren();
			}else if(action.equals(ACTION_authByEverNote)){
				authByEverNote();
			}else if(action.equals(ACTION_AuthByQQConnect)){
				authByQQConnect();
			}else if(action.equals(ACTION_shareToTcByQQConnect)){
				shareToTcByQQConnect(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_cancelAuthByQQConnect)){
				cancelAuthByQQConnect();
			}else if(action.equals(ACTION_setAuthInfoBySinaWeibo)){
				setAuthInfoBySinaWeibo(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
			}else if(action.equals(ACTION_setAuthInfoByRenren)){
				// expiresTime arrives as a string; for Renren it is then parsed as an absolute
				// time in milliseconds.
				setAuthInfoByRenren(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
			}else if(action.equals(ACTION_setAuthInfoByEverNote)){
				setAuthInfoByEverNote(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_setAuthInfoByQQConnect)){
				setAuthInfoByQQConnect(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
			}else if(action.equals(ACTION_shareToQQByQQConnect)){
				shareToQQByQQConnect(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
			}else if(action.equals(ACTION_shareToQzoneByQQConnect)){
				shareToQzoneByQQConnect(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
			}else if(action.equals(ACTION_authByYoudao)){
				YouDaoManager.getInstance(mContext).authByYoudao();
			}else if(action.equals(ACTION_setAuthInfoByYoudao)){
				setAuthInfoByYoudao(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
			}else if(action.equals(ACTION_shareByYoudao)){
				shareByYoudao(args.getInt(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
			}else if(action.equals(ACTION_authByWechat)){
				authByWechat();
			}else if(action.equals(ACTION_shareByFetion)){
				// Fetion actions use optString, which yields an empty string for a missing index
				// instead of throwing, so these branches never reach the JSONException path.
				shareByFetion(args.optString(0), args.optString(1));
			}else if(action.equals(ACTION_shareByFetionFriends)){
				shareByFetionFriends(args.optString(0), args.optString(1), args.optString(2), args.optString(3), args.optString(4));
			}
			// Reached by every action except setListen; the OK result only says the call was
			// dispatched, not that sharing worked.
			luaResult = new LuaResult(status, message);
		} catch (JSONException e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return luaResult;
	}

	private void shareByFetion(String text, String imagePath) {
		FetionManager.getInstance(mContext).shareByFetion(text, imagePath);
	}
	
	private void shareByFetionFriends(String text, String imagePath, String imageThumbPath, String videoUrl, String videoThumbPath) {
		FetionManager.getInstance(mContext).shareByFetionFriends(text, imagePath, imageThumbPath, videoUrl, videoThumbPath);
	}
	
	private void setAuthInfoByYoudao(String token, String tokenSecret,
			String userId, String expiresTime) {
		YouDaoManager.getInstance(mContext).setAuthInfoByYoudao(token, tokenSecret, userId, expiresTime);
	}

	private void setAuthInfoByQQConnect(String token, String tokenSecret,
			String userId, String expiresTime) {
		QQConnect.getInstance(mContext).setAuthInfoByQQConnect(token, tokenSecret, userId, expiresTime);
	}

	private void setAuthInfoByEverNote(String token, String tokenSecret,
			String userId, String expiresTime, String notestoreUrl) {
		EvernoteManager.getInstance(mContext).setAuthInfoByEverNote(token, tokenSecret, userId, expiresTime, notestoreUrl);
	}

	private void setAuthInfoByRenren(String token, String tokenSecret,
			String userId, String expiresTime) {
		RenrenManager.getInstance(mContext).setAuthInfoByRenren(token, tokenSecret, userId, expiresTime);
	}

	private void setAuthInfoBySinaWeibo(String token, String tokenSecret,
			String userId, String expiresTime) {
		SinaWeiboManager.getInstance(mContext).setAuthInfoBySinaWeibo(token, tokenSecret, userId, expiresTime);
	}

	private void cancelAuthByQQConnect() {
		QQConnect.getInstance(mContext).cancelAuthByQQConnect();
	}

	/**
	 * title and titleurl are not forwarded; empty strings are passed in their place.
	 */
	private void shareToTcByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		QQConnect.getInstance(mContext).shareToTcByQQConnect(shareType , text, imagePath, "", "");
	}
	
	private void shareToQzoneByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		QQConnect.getInstance(mContext).shareToQzoneByQQConnect(shareType , text, imagePath, title, titleurl);
	}
	
	private void shareToQQByQQConnect(int shareType, String text, String imagePath, String title, String titleurl, String musicUrl) {
		QQConnect.getInstance(mContext).shareToQQByQQConnect(shareType , text, imagePath, title, titleurl, musicUrl);
	}

	private void authByQQConnect() {
		QQConnect.getInstance(mContext).authByQQConnect();
	}
	
	private void authByWechat() {
		WeixinManager.getInstance(mContext).authByWechat();
	}

	private void authByEverNote() {
		EvernoteManager.getInstance(mContext).authByEverNote();
	}

	private void authByRenren() {
		RenrenManager.getInstance(mContext).authByRenren();
	}

	private void authByQQ() {
		
	}

	private void authBySinaWeibo() {
		SinaWeiboManager.getInstance(mContext).authBySinaWeibo();
	}

	private void shareByEverNote(int shareType, String text, String imagePath, String title, String titleurl) {
		EvernoteManager.getInstance(mContext).shareByEverNote(shareType, text, imagePath, title, titleurl);
	}

	private void shareByRenren(int shareType, String text, String imagePath, String title, String titleurl, String comment) {
		RenrenManager.getInstance(mContext).shareByRenren(shareType, text, imagePath, title, titleurl, comment);
	}

	private void shareByYiXin(int shareType, String title, String desc, String imagePath, String url, int isFriendCircle) {
		
	}

	private void shareByQZone(int shareType, String title, String titleurl, String text, String site, String siteurl, String imagePath) {
		
	}

	private void shareByQQ(int shareType, String text, String imagePath, String title, String titleurl) {
		
	}

	private void shareByShortMessage(int shareType, String address, String title, String text, String imagePath) {
		
	}

	private void shareByTencentWeibo(int shareType, String text, String imagePath) {
		
	}

	private void shareByYoudao(int shareType, String text, String imagePath, String title, String titleurl, String comment) {
		YouDaoManager.getInstance(mContext).shareByYoudao(shareType ,text, imagePath, title, titleurl, comment);
	}

	private void shareBySinaWeibo(int shareType, String text, String imagePath, String title, String titleurl) {
		SinaWeiboManager.getInstance(mContext).shareBySinaWeibo(shareType ,text, imagePath, title, titleurl);
	}

	private void shareByWeixinFriends(int shareType, String title, String desc, String imagePath, String url, String musicUrl) {
		WeixinManager.getInstance(mContext).shareByWeixinFriends(shareType ,title, desc, imagePath, url, musicUrl);
	}

	/**
	 * Public, unlike the other helpers, so it can be called on the instance without going through
	 * execute.
	 */
	public void shareByWeixin(int shareType, String title , String desc, String imagePath, String url, String musicUrl ) {
		WeixinManager.getInstance(mContext).shareByWeixin(shareType, title , desc, imagePath, url, musicUrl);
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}
	
	/**
	 * Handler() binds to the Looper of the thread that runs this static initializer. handleMessage
	 * therefore runs on the thread that first loads ShareObserver, and that thread must have a
	 * Looper or construction throws.
	 */
	public static Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            // msg.obj is the string a manager built, such as "RenRen;9;onComplete". It is wrapped
            // in an OK LuaResult and sent as JSON to the saved callback, so onError and onCancel
            // strings also go out with OK status.
            case Imessage_id:
            	// Before any setListen, the message is consumed and lost; messages with any other
            	// what value are ignored.
            	if(Share_Loading != null){
            		LuaManager.getInstance().nativeAsyncRet(Share_Loading, new LuaResult(LuaResult.Status.OK, (String)msg.obj).getJSONString());
            	}
            	break;
        	}
        }
    };
}
