/*
 * Wraps the ShareSDK Renren platform as a process-wide singleton that authorizes, stores
 * credentials supplied from outside, and shares text or an image. Calls return at once, and the
 * platform reports results later to the anonymous listener. The listener encodes each outcome as a
 * semicolon-separated string and posts it to ShareObserver's static handler with what set to
 * Imessage_id. It is attached once in the constructor, so every platform action made through this
 * class reports back the same way.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;

import com.elmerex.video.VenusActivity;

import java.io.File;
import java.util.HashMap;

public class RenrenManager {
	
	private Platform renren = null;
	/**
	 * Used only for toasts, and it stays the context given on the first getInstance call.
	 */
	private Context mContext;
	private static RenrenManager instance = null;
	
	private static final int SHARE_TEXT = 1;
	private static final int SHARE_IMAGE = 2;
	
	/**
	 * The platform is looked up with VenusActivity.appContext, not the given context.
	 * renrenListener is already assigned when it is attached here, even though it is declared
	 * below, because instance field initializers run before the constructor body.
	 */
	private RenrenManager(Context mContext){
		this.mContext = mContext;
		renren = ShareSDK.getPlatform(VenusActivity.appContext, Renren.NAME);
		Log.d("abc", "[sharesdk]renren===" + renren);
		renren.setPlatformActionListener(renrenListener);
	}
	
	/**
	 * Creates the instance on the first call only; later calls return it and ignore their context
	 * argument.
	 */
	public static RenrenManager getInstance(Context mContext){
		if(instance == null){
			instance = new RenrenManager(mContext);
		}
		return instance;
	}
	
	public void authByRenren(){
		renren.authorize();
	}
	
	/**
	 * Writes credentials obtained elsewhere into the platform's db so it can act without a fresh
	 * authorize. Long.parseLong throws NumberFormatException on a null or non-numeric expiresTime.
	 */
	public void setAuthInfoByRenren(String token, String tokenSecret, String userId, String expiresTime){
		PlatformDb renrenDb = renren.getDb();
		renrenDb.putToken(token);
		renrenDb.putTokenSecret(tokenSecret);
		renrenDb.putUserId(userId);
		// expiresTime is an absolute time in milliseconds; the db expects seconds remaining
		long expireIn = (Long.parseLong(expiresTime) - System.currentTimeMillis())/1000;
		// For an expiry 3,600,500 ms after now, integer division gives 3600; a time already past
		// gives a negative value.
		renrenDb.putExpiresIn(expireIn);
	}
	
	/**
	 * Builds ShareParams according to shareType and hands them to the platform. The outcome comes
	 * back through renrenListener, not as a return value.
	 */
	public void shareByRenren(int shareType, String text, String imagePath, String title, String titleurl, String comment){
		Platform.ShareParams sp= new Platform.ShareParams();
		File file = null;
		switch(shareType){
		// Text shares carry only the comment and URL; text, title and imagePath are ignored.
		case SHARE_TEXT:
			sp.setComment(comment);
			sp.setUrl(titleurl);
			break;
		case SHARE_IMAGE:
			sp.setShareType(2);
			sp.setTitle(title);
			sp.setTitleUrl(titleurl);
			sp.setText(text);
			sp.setComment(comment);
			file = new File(imagePath);
			// A missing image file shows a toast and returns before share is called, so no
			// callback reaches the listener.
			if(file.exists()){
				sp.setImagePath(imagePath);
			}else{
				Toast.makeText(mContext, "image isn't exists!", Toast.LENGTH_LONG).show();
				return;
			}
			break;
		default:
			Toast.makeText(mContext, "this sharetype is not support!", Toast.LENGTH_LONG).show();
			break;
		}
		renren.share(sp);
	}

	/**
	 * Each callback posts a message whose obj starts with "RenRen;", then the action code and the
	 * event name, for example "RenRen;9;onComplete" after a share.
	 */
	private PlatformActionListener renrenListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform arg0, int arg1, Throwable throwable) {
			Log.d("abc", "[shareSdk...renren]...onError...arg1==" + arg1);
			throwable.printStackTrace();
			Log.d("abc", "[shareSdk...renren]...Throwable...getClass==" + throwable.getClass());
			Log.d("abc", "[shareSdk...renren]...Throwable...getMessage==" + throwable.getMessage());
			ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(ShareObserver.getInstance().m_Handler, ShareObserver.getInstance().Imessage_id, "RenRen;" + arg1 + ";onError"));
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Log.d("abc", "[shareSdk...renren]...onComplete...arg1==" + arg1 + "...arg2==" + arg2);
			// Action codes other than 1, 8 and 9 post nothing.
			if(arg1 == 1){
				// authorization finished
				String token = arg0.getDb().getToken();
				String tokenSecret = arg0.getDb().getTokenSecret();
				String userIcon = arg0.getDb().getUserIcon();
				String userId = arg0.getDb().getUserId();
				String userName = arg0.getDb().getUserName();
				long expiresIn = arg0.getDb().getExpiresIn();
				long expiresTime = arg0.getDb().getExpiresTime();
				Log.d("abc", "[shareSdk...renren]...ACTION_AUTHORIZING...userIcon==" + userIcon + "...userId==" + userId + "...userName==" + userName + "...expiresIn==" + expiresIn + "...expiresTime==" + expiresTime);
				// Seven fields follow the prefix in this order, with tokenSecret last though it is
				// read second, so a receiver must split on ';' in exactly this order.
				String total = token + ";" + userIcon + ";" + userId + ";" + userName + ";" + expiresIn + ";" + expiresTime + ";" + tokenSecret;
				ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(ShareObserver.getInstance().m_Handler, ShareObserver.getInstance().Imessage_id, "RenRen;" + arg1 + ";onComplete;" + total));
			}else if(arg1 == 8){
				// user info fetched
				String token = arg0.getDb().getToken();
				String tokenSecret = arg0.getDb().getTokenSecret();
				String userIcon = arg0.getDb().getUserIcon();
				String userId = arg0.getDb().getUserId();
				String userName = arg0.getDb().getUserName();
				long expiresIn = arg0.getDb().getExpiresIn();
				long expiresTime = arg0.getDb().getExpiresTime();
				Log.d("abc", "[shareSdk...renren]...ACTION_USER_INFOR...userIcon==" + userIcon + "...userId==" + userId + "...userName==" + userName + "...expiresIn==" + expiresIn + "...expiresTime==" + expiresTime);
				String total = token + ";" + userIcon + ";" + userId + ";" + userName + ";" + expiresIn + ";" + expiresTime + ";" + tokenSecret;
				ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(ShareObserver.getInstance().m_Handler, ShareObserver.getInstance().Imessage_id, "RenRen;" + arg1 + ";onComplete;" + total));
			}else if(arg1 == 9){
				// share finished
				ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(ShareObserver.getInstance().m_Handler, ShareObserver.getInstance().Imessage_id, "RenRen;" + arg1 + ";onComplete"));
			}
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.d("abc", "[shareSdk...renren]...onCancel...arg1==" + arg1);
			ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(ShareObserver.getInstance().m_Handler, ShareObserver.getInstance().Imessage_id, "RenRen;" + arg1 + ";onCancel"));
		}
	};
}
