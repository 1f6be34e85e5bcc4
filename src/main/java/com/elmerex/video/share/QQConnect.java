/*
 * Wraps the Tencent QQ Connect SDK to log a user in, keep the QQ access token, and share to
 * Tencent Weibo, Qzone and QQ, reporting every outcome to ShareObserver.m_Handler as a message
 * with code 257. Each payload is a semicolon-separated string "QQConnect;<code>;<event>", where
 * the code marks the flow: 1 for login and user info, 9 for Weibo posts, 7 for Qzone and 6 for QQ.
 * Login stores the token in the "QQConnect_info" preferences, converting the lifetime into an
 * absolute expiry in milliseconds. Each share method reads that expiry back and recomputes the
 * seconds left before it loads the token into the shared static Tencent client. If nothing is
 * stored, a share starts authorization instead. If the token has expired, it logs in again and
 * does not share.
 */
package com.elmerex.video.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elmerex.video.VenusActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQConnect {

	/**
	 * App id given to Tencent.createInstance. It is static, so it must be set before the first
	 * QQConnect or auth call creates the client.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";
	
	/**
	 * One client shared by all instances. The constructor and authByQQConnect create it only when
	 * it is still null.
	 */
	public static Tencent mTencent;
	
	private UserInfo mInfo;
	
	private Weibo mWeibo = null;
	
	/**
	 * Raw login response kept by loginListener. The user-info callback reads ret, access_token,
	 * openid and expires_in from it.
	 */
	private JSONObject mAuthValues = null;
	
	/**
	 * SDK share helpers are built lazily with the token current at that moment and then reused on
	 * later calls.
	 */
	private QzoneShare mQzoneShare = null;
	
	private QQShare mQQShare = null;
	
	/**
	 * Values for shareType. Weibo handles only 1 and 2, QQ treats 4 as audio and any other value
	 * as a default share, and Qzone ignores the type.
	 */
	private static final int SHARE_TEXT = 1;
	private static final int SHARE_IMAGE = 2;
	private static final int SHARE_WEBPAGE = 3;
	private static final int SHARE_MUSIC = 4;

	private static QQConnect instance = null;

	private Context mContext;
	
	/**
	 * Set when login returns 1 and cleared by every loginListener callback. While it stays set,
	 * sendActiveMessage reports a cancel.
	 */
	private static  boolean noBack=false;

	/**
	 * Keeps the first context it receives. SharedPreferences and the SDK helpers all use this
	 * context.
	 */
	private QQConnect(Context cxt) {
		mContext = cxt;
		if (mTencent==null) {
			mTencent = Tencent.createInstance(mAppid, mContext);
        }
	}
	
	/**
	 * Lazy singleton with no synchronization. Contexts passed after the first call are ignored.
	 */
	public static QQConnect getInstance(Context cxt) {
		if (instance == null) {
			instance = new QQConnect(cxt);
		}
       
		return instance;
	}

	/**
	 * Posts "QQConnect;1;onCancel" only if a login began and no login callback has answered since.
	 * It clears the flag, so repeated calls post at most once per login.
	 */
	public static void sendActiveMessage() {
		if(noBack){
			Log.d("abc", "sendActiveMessage==@@@==onCancel");
			noBack = false;
			int resultCode = 1;
			Message shareMsg = Message.obtain(ShareObserver.m_Handler,
					257, "QQConnect;"
							+ resultCode +";onCancel");
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(shareMsg);
		}
		
	}

	/**
	 * Result listener for Weibo posts, and every outcome it posts carries code 9.
	 */
	private class TQQApiListener extends BaseUiListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;
		private Activity mActivity;

		public TQQApiListener(String scope,boolean needReAuth,Activity activity){
			super();
			this.mScope = scope;
			this.mNeedReAuth = needReAuth;
			this.mActivity = activity;
		}

		
		/**
		 * Reads "ret" from the JSON reply. A ret of 0 posts onComplete, and any other value posts
		 * onError. If "ret" is missing or unparsable, the exception is printed and nothing is
		 * posted.
		 */
		@Override
		public void onComplete(Object response) {
			Activity app = VenusActivity.appActivity;
			try {
				JSONObject jsonResponse = (JSONObject) response;		
				int ret = jsonResponse.getInt("ret");
				int resultCode = 9;	
				Log.d("abc", "TQQApiListener=onComplete==@@@===ret="+ret);
				if(ret==0){
					Message shareMsg = Message.obtain(ShareObserver.m_Handler,
							257, "QQConnect;"
									+ resultCode +";onComplete");
					ShareObserver.getInstance();
					ShareObserver.m_Handler.sendMessage(shareMsg);
				}else{
					Message shareMsg = Message.obtain(ShareObserver.m_Handler,
							257, "QQConnect;"
									+ resultCode +";onError");
					ShareObserver.getInstance();
					ShareObserver.m_Handler.sendMessage(shareMsg);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			Log.d("abc", "TQQApiListener==@@@==onError==e:"+e);
			int resultCode = 9;
			Message shareMsg = Message.obtain(ShareObserver.m_Handler,
					257, "QQConnect;"
							+ resultCode +";onError");
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(shareMsg);
		}

		@Override
		public void onCancel() {
			Log.d("abc", "TQQApiListener==@@@==onCancel==:");
			int resultCode = 9;
			Message shareMsg = Message.obtain(ShareObserver.m_Handler,
					257, "QQConnect;"
							+ resultCode +";onCancel");
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(shareMsg);
		}
	}
	
	//更新用户信息
	private void updateUserInfo() {
		// Runs only with a valid session. Otherwise it just logs and posts nothing, so the caller
		// never hears back.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					Log.d("abc", "updateUserInfo==@@@==onError==e:"+e);
					int resultCode = 1;
					Message shareMsg = Message.obtain(ShareObserver.m_Handler,
							257, "QQConnect;"
									+ resultCode +";onError");
					ShareObserver.getInstance();
					ShareObserver.m_Handler.sendMessage(shareMsg);
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject)response;
					String iconPath = null; 
					String userName = null;
					if(json.has("nickname")){
						try {
							userName = json.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(json.has("figureurl")){
						try {
							iconPath = json.getString("figureurl_qq_2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int resultCode = 1;
						try {
							// Values come from the stored login response, not from this profile
							// reply. A missing key there drops to the catch and posts nothing.
							int ret = mAuthValues.getInt("ret");
							String access_token = mAuthValues.getString("access_token");
							String openid = mAuthValues.getString("openid");
							String expires_in = mAuthValues.getString("expires_in");
							String totalValues="";
							Log.d("abc", "updateUserInfo=doComplete=@@@=ret===:"+ret);
							if(ret==0){
								Log.d("abc", "updateUserInfo=@@@=...userIcon=="+iconPath+"...userId=="+openid+"...userName=="+userName+"...expiresIn=="+expires_in);
								totalValues = access_token+";"+iconPath+";"+openid+";"+userName+";"+expires_in;
							
								Message shareMsg = Message.obtain(
										ShareObserver.m_Handler,
										257,
										"QQConnect;" + resultCode +";onComplete"+";"+totalValues);
								ShareObserver.getInstance();
								ShareObserver.m_Handler.sendMessage(shareMsg);
							}else{
								Message shareMsg = Message.obtain(
										ShareObserver.m_Handler,
										257,
										"QQConnect;" + resultCode +";onError");
								ShareObserver.getInstance();
								ShareObserver.m_Handler.sendMessage(shareMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onCancel() {}
			};	
			// A new UserInfo is made on each call, so it always uses the token that was just set.
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		} else {
			Log.d("abc", "你需要重新授权==@@@===:");
		}
	}

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法
	 * <ul>
	 * <li>onComplete 登录　成功的回调
	 * <li>onError 登录　错误的回调
	 * <li>onCancel　登录　取消的回调
	 * <ul>
	 */
	private class BaseUiListener implements IUiListener {
		/**
		 * Casts the SDK response to JSONObject and hands it to doComplete. Subclasses override
		 * doComplete rather than onComplete, and all three callbacks do nothing by default.
		 */
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {}

		@Override
		public void onCancel() {}
	}

	/**
	 * 本地保存openid access_token expires_in信息
	 * */
	private void initOpenidAndToken(JSONObject jsonObject) {
		// Any failure is swallowed and nothing is stored: a missing key, or an expires_in that is
		// not a number.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String expiresOut = expires;		
			// Converts seconds-from-now to absolute epoch milliseconds for storage. For example,
			// expires_in 7776000 at now=1,000,000 ms stores 7,777,000,000.
			long expiresMiddle = System.currentTimeMillis() + (Long.parseLong(expiresOut) * 1000);
			expires = String.valueOf(expiresMiddle);
			String openId = jsonObject.getString("openid");
			Log.d("abc", "initOpenidAndToken=@@@=expires==="+expires+"===openId==="+openId);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				// The client gets the original seconds value, while preferences get the absolute
				// time. The share methods later reverse this conversion.
				mTencent.setAccessToken(token, expiresOut);
				mTencent.setOpenId(openId);
			
				SharedPreferences sp = mContext.getSharedPreferences("QQConnect_info", mContext.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
		        editor.putString("TOKEN", token);
		        editor.putString("EXPIRES", expires);
		        editor.putString("OPENID", openId);
		        editor.commit();
			}
		} catch(Exception e) {}
	}

	//第三方qq账号鉴权
	public void authByQQConnect() {
		if (mTencent==null) {
			Log.d("abc", "authByQQConnect==mTencent =111= null==@@@=");
			mTencent = Tencent.createInstance(mAppid, mContext);
		}
		
		// Logging out first makes login show the authorization screen again rather than reusing a
		// cached session.
		mTencent.logout(mContext);
		Log.d("abc", "authByQQConnect==mTencent ==222==@@@="+mTencent);
	    // A return value of 1 arms noBack, so sendActiveMessage can later report a cancel if no
	    // callback arrives.
	    int result = mTencent.login(VenusActivity.appActivity, "all", loginListener);
	     if(result==1){
	    	 noBack = true;
	     }
	}
	
	/**
	 * Listener for every login started in this class. Each callback clears noBack, so
	 * sendActiveMessage will not post a second result.
	 */
	IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
        	Log.d("abc", "loginListener==@@@=doComplete");
        	// On success it stores the token, then asks for the profile, then keeps the raw
        	// response. The profile callback builds its message from that kept response.
        	noBack = false;
            initOpenidAndToken(values);
            
            updateUserInfo();
            
            mAuthValues = values;
        }
		@Override
		public void onError(UiError e) {
			Log.d("abc", "loginListener==@@@==onError==e:"+e);
			noBack = false;
			int resultCode = 1;	
			Message shareMsg = Message.obtain(ShareObserver.m_Handler,
					257, "QQConnect;"
							+ resultCode +";onError");
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(shareMsg);
		}
		@Override
		public void onCancel() {
			Log.d("abc", "loginListener==@@@==onCancel==:");
			noBack = false;
			int resultCode = 1;	
			Message shareMsg = Message.obtain(ShareObserver.m_Handler,
					257, "QQConnect;"
							+ resultCode +";onCancel");
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(shareMsg);
		}
    };

	/**
	 * Returns false without a toast when no client exists. With a client, it shows the toast
	 * whenever the session is invalid or has no openid.
	 */
	public static boolean ready(Context context) {
		boolean ready = mTencent == null ? false : mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
		if (mTencent != null && !ready ){
			Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	
	//第三方qq账号鉴权之后，保存accessToken
	public void setAuthInfoByQQConnect(String token, String tokenSecret, String userId, String expiresTime) {
		Log.d("abc", "setAuthInfoByQQConnect=@@@=expiresTime==="+expiresTime+"===userId==="+userId);
	    
	    long expiresFinal = (Long.parseLong(expiresTime) - System.currentTimeMillis())/ 1000; 
	       
	    Log.d("abc", "setAuthInfoByQQConnect=expiresFinal=@@@=="+expiresFinal);
        
	    SharedPreferences sp = mContext.getSharedPreferences("QQConnect_info", mContext.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("TOKEN", token);
	    editor.putString("EXPIRES", expiresTime);
	    editor.putString("OPENID", userId);
	    editor.commit();
	    
	    mTencent.setAccessToken(token, String.valueOf(expiresFinal));
	    mTencent. setOpenId(userId);
	}
	
	//分享微博	
	public void shareToTcByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		
		SharedPreferences sp = mContext.getSharedPreferences("QQConnect_info", mContext.MODE_PRIVATE);
	    String token = sp.getString("TOKEN", "");
	    String expires = sp.getString("EXPIRES", "");
	    String openId = sp.getString("OPENID", "");
	
	    Log.d("abc", "shareToTcByQQConnect=@@@=expires==="+expires+"===openId==="+openId);
	    Log.d("abc", "shareToTcByQQConnect=@@@=text="+text+"===imagePath==="+imagePath+"===title==="+title+"===titleurl==="+titleurl);
		
		// All three stored values must be non-empty. Otherwise the else branch starts
		// authorization and nothing is shared.
		if (!token.equals("") && !expires.equals("") && !openId.equals("")) {
			 // Seconds left on the token. A stored value that is not a number throws
			 // NumberFormatException here.
			 long expiresFinal = (Long.parseLong(expires) - System.currentTimeMillis())/ 1000; 
		     Log.d("abc", "expiresFinal=@@@=="+expiresFinal); 
			mTencent.setAccessToken(token, String.valueOf(expiresFinal));
			mTencent. setOpenId(openId);
			
			// An expired token triggers a fresh login through loginListener. The share is not
			// retried afterwards, so the caller must ask again.
			if(expiresFinal<0 ){
				mTencent.login(VenusActivity.appActivity, "all", loginListener); 
			}else{
				// mWeibo keeps the QQToken from its first creation. The token set just above
				// reaches it only if the SDK shares that token object.
				if (mWeibo == null) {
					mWeibo = new Weibo(mContext, mTencent.getQQToken());	        	
		        }
				
				if (ready(mContext)) {
					// Only text and image shares are sent. Any other shareType does nothing and
					// posts no message.
					if (shareType == SHARE_TEXT) {
						mWeibo.sendText(text, new TQQApiListener("add_t", false,VenusActivity.appActivity));
					} else if (shareType == SHARE_IMAGE) {
						mWeibo.sendPicText(text,imagePath, new TQQApiListener("add_t", false,VenusActivity.appActivity));
					}
				}
			}
		}
		else {				
			//弹出授权界面，进行授权操作
			authByQQConnect();		
		}
	}
	
	public void cancelAuthByQQConnect() {
		Log.d("abc", "cancelAuthByQQConnect==@@@=:");
	}

	
	//分享空间
	public void shareToQzoneByQQConnect(int shareType, String text, String imagePath, String title, String titleurl) {
		// Same stored-token check and expiry handling as the Weibo path.
		SharedPreferences sp = mContext.getSharedPreferences("QQConnect_info", mContext.MODE_PRIVATE);
	    String token = sp.getString("TOKEN", "");
	    String expires = sp.getString("EXPIRES", "");
	    String openId = sp.getString("OPENID", "");
	
	    Log.d("abc", "shareToQzoneByQQConnect=@@@=expires==="+expires+"===openId==="+openId);
	    Log.d("abc", "shareToQzoneByQQConnect=@@@=text="+text+"===imagePath==="+imagePath+"===title==="+title+"===titleurl==="+titleurl);
		
		if (!token.equals("") && !expires.equals("") && !openId.equals("")) {
			long expiresFinal = (Long.parseLong(expires) - System.currentTimeMillis())/ 1000; 
			Log.d("abc", "expiresFinal=@@@=="+expiresFinal); 
			mTencent.setAccessToken(token, String.valueOf(expiresFinal));
			mTencent. setOpenId(openId);
		
			if(expiresFinal<0 ){
				mTencent.login(VenusActivity.appActivity, "all", loginListener); 
			}else{
				if (mQzoneShare == null) {
					mQzoneShare = new QzoneShare(mContext, mTencent.getQQToken());	        	
		        }
			
				Bundle params = new Bundle();
			    // Always an image-and-text share, whatever shareType is. imagePath becomes the
			    // only entry in the image list, even when it is null.
			    params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
			    params.putString(QzoneShare.SHARE_TO_QZONE_KEY_TITLE, title);//标题
			    params.putString(QzoneShare.SHARE_TO_QZONE_KEY_SUMMARY, text);//摘要
			    params.putString(QzoneShare.SHARE_TO_QZONE_KEY_TARGET_URL, titleurl);//内容地址
			    ArrayList<String> imageUrls = new ArrayList<String>();
			    imageUrls.add(imagePath);
			    Log.d("abc", "imageUrls=@@@=="+imageUrls);
			    params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL, imageUrls);
			    doShareToQzone(params);
		    }
		}
		else {				
			//弹出授权界面，进行授权操作
			authByQQConnect();		
		}
	}
	
	/**
	 * 用异步方式启动分享
	 */
	private void doShareToQzone(final Bundle params) {
		// The activity is captured before the thread starts. The SDK call and its callbacks then
		// run from the new thread.
		final Activity activity = VenusActivity.appActivity;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each outcome posts a fixed payload with code 7 and no detail from the response
				// or error.
				mQzoneShare.shareToQzone(activity, params, new IUiListener() {
					
					@Override
					public void onCancel() {
						Message shareMsg = Message.obtain(ShareObserver.m_Handler, 257,
								"QQConnect;7;onCancel");
						ShareObserver.getInstance();
						ShareObserver.m_Handler.sendMessage(shareMsg);
					}
					
					@Override
					public void onError(UiError e) {
						Message shareMsg = Message.obtain(ShareObserver.m_Handler, 257,
								"QQConnect;7;onError");
						ShareObserver.getInstance();
						ShareObserver.m_Handler.sendMessage(shareMsg);
					}

					@Override
					public void onComplete(Object response) {
						Message shareMsg = Message.obtain(ShareObserver.m_Handler, 257,
								"QQConnect;7;onComplete");
						ShareObserver.getInstance();
						ShareObserver.m_Handler.sendMessage(shareMsg);
					}
				});
			}
		}).start();
	}
	
	public void shareToQQByQQConnect(int shareType, String text, String imagePath, String title, String titleurl, String musicUrl) {
		// Same stored-token check and expiry handling as the other share methods, with code 6 for
		// the results.
		SharedPreferences sp = mContext.getSharedPreferences("QQConnect_info", mContext.MODE_PRIVATE);
	    String token = sp.getString("TOKEN", "");
	    String expires = sp.getString("EXPIRES", "");
	    String openId = sp.getString("OPENID", "");
	
	    Log.d("abc", "shareToQQByQQConnect=@@@=expires==="+expires+"===openId==="+openId);
	    Log.d("abc", "shareToQQByQQConnect=@@@=text="+text+"===imagePath==="+imagePath+"===title==="+title+"===titleurl==="+titleurl);
		
		if (!token.equals("") && !expires.equals("") && !openId.equals("")) {
			long expiresFinal = (Long.parseLong(expires) - System.currentTimeMillis())/ 1000; 
			Log.d("abc", "expiresFinal=@@@=="+expiresFinal); 
			mTencent.setAccessToken(token, String.valueOf(expiresFinal));
			mTencent. setOpenId(openId);
		
			if(expiresFinal<0 ){
				mTencent.login(VenusActivity.appActivity, "all", loginListener); 
			}else{
				if (mQQShare == null) {
					mQQShare = new QQShare(mContext, mTencent.getQQToken());	        	
		        }
			
				Bundle params = new Bundle();
				// SHARE_MUSIC sends an audio share that adds musicUrl. Every other value,
				// including the text and image codes, falls to a default share with title,
				// summary, target URL and image.
				switch (shareType) {
				case SHARE_MUSIC:
					Log.d("abc", "shareToQQByQQConnect====SHARE_MUSIC=====@@@==");
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							QQShare.SHARE_TO_QQ_TYPE_AUDIO);
					params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, titleurl);
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
					params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, musicUrl);
					break;
				default:
					Log.d("abc", "shareToQQByQQConnect====default=====@@@==");
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, titleurl);
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
					break;
				}
			    doShareToQQ(params);
		    }
		}
		else {				
			//弹出授权界面，进行授权操作
			authByQQConnect();		
		}
	}
	
	/**
	 * 用异步方式启动分享
	 */
	private void doShareToQQ(final Bundle params) {
		// Mirrors doShareToQzone. The share runs on a new thread, and results post with code 6.
		final Activity activity = VenusActivity.appActivity;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// mQQShare was created by shareToQQByQQConnect before this call, so it is not null
				// here.
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					
					@Override
					public void onCancel() {
						Message shareMsg = Message.obtain(ShareObserver.m_Handler, 257,
								"QQConnect;6;onCancel");
						ShareObserver.getInstance();
						ShareObserver.m_Handler.sendMessage(shareMsg);
					}
									
					@Override
					public void onComplete(Object response) {
						Message shareMsg = Message.obtain(ShareObserver.m_Handler, 257,
								"QQConnect;6;onComplete");
						ShareObserver.getInstance();
						ShareObserver.m_Handler.sendMessage(shareMsg);
					}

					@Override
					public void onError(UiError e) {
						Message shareMsg = Message.obtain(ShareObserver.m_Handler, 257,
								"QQConnect;6;onError");
						ShareObserver.getInstance();
						ShareObserver.m_Handler.sendMessage(shareMsg);
					}
				});
			}
		}).start();
	}
}
