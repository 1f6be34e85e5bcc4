/*
 * Wraps the ShareSDK Sina Weibo platform in a lazily created singleton. The constructor looks up
 * the platform through VenusActivity.appContext and attaches one listener. Callers can then start
 * authorization, load stored credentials, or build and send a text or image share. Results are
 * never returned directly: every SDK callback becomes a semicolon-separated string posted as
 * message 0x101 to ShareObserver's handler. The Context passed in is kept only for showing toasts.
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

import com.elmerex.video.VenusActivity;

import java.io.File;
import java.util.HashMap;

public class SinaWeiboManager {
    private static SinaWeiboManager instance = null;
    private Context mContext;
    private static final int SHARE_TEXT = 1;
    private static final int SHARE_IMAGE = 2;
    private Platform sinaWeibo = null;

    private SinaWeiboManager(Context cxt) {
        mContext = cxt;
        sinaWeibo = ShareSDK.getPlatform(VenusActivity.appContext,"SinaWeibo");
        Log.d("abc","[sharesdk]sinaWeibo==="+sinaWeibo);
        sinaWeibo.setPlatformActionListener(sinaWeiboListener);
    }
	/**
	 * The Context matters only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static SinaWeiboManager getInstance(Context cxt) {
        if (instance == null) {
        	instance = new SinaWeiboManager(cxt);
        }
        return instance;        
    }
	
	public void authBySinaWeibo(){
		
		sinaWeibo.authorize(); 
	}
	/**
	 * Writes credentials obtained elsewhere into the platform's PlatformDb instead of going
	 * through authorize().
	 */
	public void setAuthInfoBySinaWeibo(String token,String tokenSecret,String uid,String expiresTime){
		PlatformDb sinaDb=sinaWeibo.getDb(); 
		sinaDb.putToken(token);
		sinaDb.putTokenSecret(tokenSecret);
		sinaDb.putUserId(uid);  
		// expiresTime is an absolute time in milliseconds; store the remaining lifetime in seconds
		long updateTime=(Long.parseLong(expiresTime)-System.currentTimeMillis())/1000;
		sinaDb.putExpiresIn(updateTime);
		
	}
	/**
	 * shareType 1 builds a text share and 2 an image share; title, url and content are set the
	 * same way for both.
	 */
	public void shareBySinaWeibo(int shareType,String content,String imageUrl,String title,String url){ 
		Platform.ShareParams sp = new Platform.ShareParams(); 
		switch (shareType) {
		case SHARE_TEXT:
			sp.setShareType(Platform.SHARE_TEXT);
			sp.setTitle(title);
			sp.setTitleUrl(url);
			sp.setText(content);
			break;
		case SHARE_IMAGE:
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setTitle(title); 
			sp.setTitleUrl(url); 
			sp.setText(content);
			if(imageUrl.startsWith("http") || imageUrl.startsWith("HTTP") || imageUrl.startsWith("Http")){
				Log.d("abc","[shareSdk...sinaWeibo]...imagePath=startsWith=http=");
				sp.setImageUrl(imageUrl); 
			}else{
				Log.d("abc","[shareSdk...sinaWeibo]...imagePath===not====startsWith=http=");
				File f=new File(imageUrl);
		        if(f.exists()){
		        	sp.setImagePath(imageUrl);
		        }else{
		        	Log.d("abc","[shareSdk...sinaWeibo]...image=not=exist=");
		        	// If the local file is missing, the method returns without sharing and without
		        	// posting any message to ShareObserver.
		        	return;
		        }
			}
			break; 
		default:
			Toast.makeText(mContext, "this sharetype is not support!", Toast.LENGTH_LONG).show();
			break;
		}
		
		// The outcome arrives later through sinaWeiboListener.
		sinaWeibo.share(sp); 
	}
	
	/**
	 * Each message has what 0x101 and an obj of the form "SinaWeibo;<action>;<event>", with
	 * credential fields appended for actions 1 and 8.
	 */
	private PlatformActionListener sinaWeiboListener=new PlatformActionListener(){
		 
	    @Override
	    public void onCancel(Platform arg0, int arg1) { 
	        Log.d("abc","[shareSdk...sinaWeibo]...onCancel...arg1=="+arg1); 
	        
	            // On cancel, only the action code is reported.
	            ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(
	            		ShareObserver.getInstance().m_Handler, 0x101,"SinaWeibo;"+arg1+";onCancel"));	        
	    }
	    @Override
	    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) { 
	        Log.d("abc","[shareSdk...sinaWeibo]...onComplete...arg1=="+arg1+"...arg2=="+arg2); 
	        
	        // Action codes other than 1, 8 and 9 are logged but post nothing.
	        if(arg1==1) { 
	            //授权成功
	            String token=arg0.getDb().getToken();
            	String tokenSecret=arg0.getDb().getTokenSecret();
            	String userIcon=arg0.getDb().getUserIcon();
            	String userId=arg0.getDb().getUserId();
            	String userName=arg0.getDb().getUserName();
            	long expiresIn=arg0.getDb().getExpiresIn();
            	long expiresTime=arg0.getDb().getExpiresTime();
            	Log.d("abc","[shareSdk...sinaWeibo]...token=ACTION_AUTHORIZING="
            			+"...userIcon=="+userIcon+"...userId=="+userId+"...userName=="+userName
            			+"...expiresIn=="+expiresIn+"...expiresTime=="+expiresTime);
            	// The field order is
            	// token;userIcon;userId;userName;expiresIn;expiresTime;tokenSecret, so tokenSecret
            	// comes last even though it is read second. A field containing ';' would shift the
            	// positions for any consumer that splits on it.
            	String result=token+";"+userIcon+";"+userId+";"+userName+";"+expiresIn+";"+expiresTime+";"+tokenSecret;
            	ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(
            			ShareObserver.getInstance().m_Handler, 0x101,"SinaWeibo;"+arg1+";onComplete;"+result));
            	
	        }else if(arg1 == 8){//获取用户信息成功  
	        	
            	// Builds exactly the same payload as action 1, so receivers tell the two apart
            	// only by the action code.
            	String token=arg0.getDb().getToken();
            	String tokenSecret=arg0.getDb().getTokenSecret();
            	String userIcon=arg0.getDb().getUserIcon();
            	String userId=arg0.getDb().getUserId();
            	String userName=arg0.getDb().getUserName();
            	long expiresIn=arg0.getDb().getExpiresIn();
            	long expiresTime=arg0.getDb().getExpiresTime();
            	Log.d("abc","[shareSdk...sinaWeibo]...token=ACTION_USER_INFOR="
            			+"...userIcon=="+userIcon+"...userId=="+userId+"...userName=="+userName
            			+"...expiresIn=="+expiresIn+"...expiresTime=="+expiresTime);
            	String result=token+";"+userIcon+";"+userId+";"+userName+";"+expiresIn+";"+expiresTime+";"+tokenSecret;
            	
            	ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(
            			ShareObserver.getInstance().m_Handler, 0x101,"SinaWeibo;"+arg1+";onComplete;"+result));
	        }else if(arg1 == 9){//分享成功 
	            // A successful share sends no extra fields.
	            ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(
            			ShareObserver.getInstance().m_Handler, 0x101,"SinaWeibo;"+arg1+";onComplete"));
	        }
	    } 
	    @Override
	    public void onError(Platform arg0, int arg1, Throwable arg2) { 
	        Log.d("abc","[shareSdk...sinaWeibo]...onError...arg1=="+arg1); 
	        arg2.printStackTrace();
	        Log.d("abc","[shareSdk...sinaWeibo]...Throwable...getClass=="+arg2.getClass());
	        Log.d("abc","[shareSdk...sinaWeibo]...Throwable...getMessage=="+arg2.getMessage());
	        
	            // Only the action code is forwarded; the Throwable's class and message reach the
	            // log and nowhere else.
	            ShareObserver.getInstance().m_Handler.sendMessage(Message.obtain(
	            		ShareObserver.getInstance().m_Handler, 0x101,"SinaWeibo;"+arg1+";onError"));
	        
	    } 
    };
}
