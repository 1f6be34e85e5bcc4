/*
 * Wraps the YouDao platform of ShareSDK in a lazily created singleton that authorizes, injects
 * saved credentials and shares text or images. The platform is looked up through
 * VenusActivity.appContext, while the context given to the first getInstance call is kept only for
 * showing toasts. Every SDK result arrives in one listener. The listener reports it to
 * ShareObserver.m_Handler as a message with what 0x101 and a semicolon-joined string that begins
 * with "youdao", the action code and the event name.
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
import cn.sharesdk.youdao.YouDao;

import com.elmerex.video.VenusActivity;

import java.io.File;
import java.util.HashMap;

public class YouDaoManager {
	
	private static YouDaoManager instance = null; 
	private Context mContext; 
	private static final int SHARE_TEXT = 1;
	private static final int SHARE_IMAGE = 2;
	private Platform youdao = null ;
	private YouDaoManager(Context cxt){
		this.mContext = cxt;
		youdao = ShareSDK.getPlatform(VenusActivity.appContext, YouDao.NAME);
		Log.d("abc", "[sharesdk]youdao==="+youdao);
		 // The listener is attached once here, so every authorize and share call on this platform
		 // reports through youdaoListener.
		 youdao.setPlatformActionListener(youdaoListener);	

	}
	/**
	 * Contexts passed after the first call are ignored, because the instance already exists.
	 */
	public static YouDaoManager getInstance(Context cxt){
		if(instance == null)
		{
			instance = new YouDaoManager(cxt) ; 
		}
		return instance ; 
	}
	
	
	private PlatformActionListener youdaoListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			Log.d("abc", "[shareSdk...youdao]...onError...arg1=="+action);
			t.printStackTrace();
			Log.d("abc", "[shareSdk...youdao]...Throwable...getClass=="+t.getClass());
			Log.d("abc", "[shareSdk...youdao]...Throwable...getMessage=="+t.getMessage());
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101, "youdao"+";"+action+";"+"onError"));
		}
		// Authorization and user-info results append seven fields in this order: token, user icon,
		// user id, user name, expires-in, expires-time, token secret, e.g.
		// youdao;action;onComplete;tok;icon;42;name;3600;...;secret. Share results send only the
		// three-part prefix, and other actions send nothing.
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			Log.d("abc", "[shareSdk...youdao]...onComplete...arg1=="+action+"...arg2=="+res);
			if(action ==Platform.ACTION_AUTHORIZING){
				String youDaoToken = platform.getDb().getToken();
		        String youDaoTokenSecret = platform.getDb().getTokenSecret();
		        String youDaoUserIcon = platform.getDb().getUserIcon(); // 获取头像
		        String youDaoUserId = platform.getDb().getUserId(); // 获取用户ID
		        String youDaoUserName = platform.getDb().getUserName(); // 获取用户名称
		        long youDaoExpiresIn = platform.getDb().getExpiresIn();
		        long youDaoExpiresTime = platform.getDb().getExpiresTime();
		        Log.d("abc", "[shareSdk...youdao]...ACTION_AUTHORIZING...userIcon=="+youDaoUserIcon+"...userId=="+youDaoUserId+"...userName=="+youDaoUserName+"...expiresIn=="+youDaoExpiresIn+"...expiresTime=="+youDaoExpiresTime);
		       
				String tmpStr = youDaoToken+";"+youDaoUserIcon+";"+youDaoUserId+";"+youDaoUserName+";"+youDaoExpiresIn+";"+youDaoExpiresTime+";"+youDaoTokenSecret;
                
				ShareObserver.getInstance();
				ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101,"youdao"+";"+action+";"+"onComplete"+";"+tmpStr));
			}else if(action ==Platform.ACTION_USER_INFOR){
				String youDaoToken = platform.getDb().getToken();
		        String youDaoTokenSecret = platform.getDb().getTokenSecret();
		        String youDaoUserIcon = platform.getDb().getUserIcon(); // 获取头像
		        String youDaoUserId = platform.getDb().getUserId(); // 获取用户ID
		        String youDaoUserName = platform.getDb().getUserName(); // 获取用户名称
		        long youDaoExpiresIn = platform.getDb().getExpiresIn();
		        long youDaoExpiresTime = platform.getDb().getExpiresTime();
		        
		        Log.d("abc", "[shareSdk...youdao]...ACTION_USER_INFOR...userIcon=="+youDaoUserIcon+"...userId=="+youDaoUserId+"...userName=="+youDaoUserName+"...expiresIn=="+youDaoExpiresIn+"...expiresTime=="+youDaoExpiresTime);
		       
				String tmpStr = youDaoToken+";"+youDaoUserIcon+";"+youDaoUserId+";"+youDaoUserName+";"+youDaoExpiresIn+";"+youDaoExpiresTime+";"+youDaoTokenSecret;
                
				ShareObserver.getInstance();
				ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101,"youdao"+";"+action+";"+"onComplete"+";"+tmpStr));
			}else if(action ==Platform.ACTION_SHARE){
				ShareObserver.getInstance();
				ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101,"youdao"+";"+action+";"+"onComplete"));
			}
			
		}
		// Cancellation uses the same three-part format as errors, with onCancel as the event name.
		public void onCancel(Platform platform, int arg1) {		
			Log.d("abc", "[shareSdk...youdao]...onCancel...arg1=="+arg1);
			ShareObserver.getInstance();
			ShareObserver.m_Handler.sendMessage(Message.obtain(ShareObserver.m_Handler, 0x101, "youdao"+";"+arg1+";"+"onCancel"));
		}
	};
	
	 public void authByYoudao(){
		 youdao.authorize();
	 }
	 /**
	  * Writes the credentials straight into the platform's PlatformDb so later calls can use them
	  * without a fresh authorize. expiretime must be a decimal string of absolute epoch
	  * milliseconds, or parseLong throws NumberFormatException. For example, with now at 1,000,000
	  * ms and expiretime 4,600,000, the stored expires-in is 3600 seconds; a time in the past
	  * gives a negative value.
	  */
	 public void setAuthInfoByYoudao(String token, String tokenSecret, String userid, String expiretime){

			PlatformDb db = youdao.getDb();
			db.putToken(token);
			db.putTokenSecret(tokenSecret);
			db.putUserId(userid);
			// remaining validity in seconds
			long currentTime = System.currentTimeMillis();
			currentTime = Long.parseLong(expiretime)-currentTime;
			currentTime /= 1000;
			db.putExpiresIn(currentTime);
	 }
	
	 /**
	  * Builds ShareParams from the title and note and calls share; the result comes back through
	  * youdaoListener, not a return value. For SHARE_IMAGE, a missing file shows a toast and
	  * returns before share is called. Any other shareType shows a toast and then still reaches
	  * share with no fields set.
	  */
	 public void shareByYoudao(int shareType,String note,String imglocalpath,String title,String titleurl,String url){
	     Platform.ShareParams sp = new Platform.ShareParams();	
		 switch(shareType)
		 {
			case SHARE_TEXT:
				sp.setTitle(title);
				sp.setText(note); // 发送的文本
				break;
			case SHARE_IMAGE:
				sp.setTitle(title);
				sp.setText(note); // 发送的文本
				File file = new File(imglocalpath);
				if(file.exists()){
					 sp.setImagePath(imglocalpath); // 发送的图片
				}else{
					Toast.makeText(mContext, "image isn't exists!", Toast.LENGTH_LONG).show();
					return;
				}
				break;
			default:
				Toast.makeText(mContext, "this sharetype is not support!", Toast.LENGTH_LONG).show();
				break;
		 }
		 youdao.share(sp);	// 执行分享
	 }
	
}
