/*
 * Bridges Lua playback calls to an Android media notification. execute handles three actions: one
 * stores the Lua callback id, one builds and posts the notification from a song name, singer and
 * image path, and one keeps the play/pause icon in step with Lua's play state. The notification
 * and its manager are kept in VenusApplication static fields. PlayerReceiver, which handles taps
 * on the notification's buttons, updates that same notification under id 1. Tap results go back to
 * Lua through m_Handler, which forwards each message text to the stored callback id, so
 * setbgPlayListen must have been called before any tap result can reach Lua.
 */
package com.calnolor.video.backgroundplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.melderio.client.R;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.VenusApplication;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

public class BackgroundPlayObserver extends LuaContent {
	
	/**
	 * Created lazily on the first getInstance call and shared from then on.
	 */
	private static BackgroundPlayObserver instance = null;
	private static final String ACTION_SetbgPlayListen = "setbgPlayListen";
	private static final String ACTION_SetPlayStatusToEngine = "setPlayStatusToEngine";
	private static final String ACTION_SendMusicInfo = "sendMusicInfo";
   
    public  Context mContext = null;
	/**
	 * The what code for every message posted to m_Handler; messages with any other code are only
	 * logged.
	 */
	public final static int Imessage_id = 0x101;
	/**
	 * The Lua callback id saved by setbgPlayListen; while it is null, m_Handler drops every
	 * message.
	 */
	public static String BackgroundPlayObserver_Loading = null;
	
	/**
	 * The last play state reported by Lua, true for playing; PlayerReceiver reads it to decide
	 * which icon a pause tap switches to.
	 */
	public static boolean isPlaying = true;
	
	/**
	 * The play state the notification icon was last synced to; it starts false while isPlaying
	 * starts true, so the first report of "1" still redraws the icon.
	 */
	public static boolean temp = false;
	
	// 将通知栏的操作结果异步回传给lua端注册的回调
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.Trace("[BackgroundPlayObserver]...msg.what ==" + msg.what);
			// msg.obj is the word posted by PlayerReceiver (close, pause, playing, pre or next),
			// wrapped in an OK LuaResult and delivered asynchronously to the saved callback; the
			// handler uses the no-argument constructor, so it runs on the Looper of the thread
			// that initialised this class.
			if (msg.what == Imessage_id && BackgroundPlayObserver_Loading != null)
			{
				Util.Trace("[BackgroundPlayObserver]...BackgroundPlayObserver_Loading ==" + BackgroundPlayObserver_Loading);
				LuaManager.getInstance().nativeAsyncRet(BackgroundPlayObserver_Loading,
						new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
			}
		}
	};
	
	public BackgroundPlayObserver() {
		super();
		// mContext is copied once here, so it is null if the activity was not yet set when
		// getInstance first ran.
		mContext = VenusActivity.appActivity;
	}

	public static BackgroundPlayObserver getInstance() {
		if (instance == null)
		{
			instance = new BackgroundPlayObserver();
		}
		return instance;
	}
	
    public boolean isSynch(String action)
    {
    	return super.isSynch(action);
    }
    
	/**
	 * Returns null for each of the three recognised actions. It returns an INVALID_ACTION result
	 * for any other action and a JSON_EXCEPTION result when a required argument is missing.
	 */
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult r = null;  
		LuaResult.Status status = LuaResult.Status.OK;
		
		Util.Trace("[BackgroundPlayObserver]...action =" + action + "...callbackId==" + callbackId);
		
		try{
             if (action.equals(ACTION_SetbgPlayListen)) 
             {
            	 // Only the latest callback id is kept; a later call replaces it.
            	 BackgroundPlayObserver_Loading = callbackId;
 			} 
             else if(action.equals(ACTION_SendMusicInfo))
             {
 				String songName = args.getString(0);//歌曲名称
 				String singer = args.getString(1);//歌手名称
 				String imagePath = args.getString(2);
 				sendMusicInfo(songName, singer, imagePath);
 			}
    // lua和java交互，当lua播放状态改变时，java端的背景播放的状态也要随之改变
          else if(action.equals(ACTION_SetPlayStatusToEngine))
             {
     			String readTxt = args.getString(0);//播放状态，"1"表示正在播放
     			// Any value other than "1" counts as paused.
     			isPlaying = readTxt.equals("1") ? true : false;
     			Util.Trace("[BackgroundPlayObserver]...isPlaying =" + isPlaying);
     			Util.Trace("[BackgroundPlayObserver].isPlaying..temp =" + temp);
     			// The icon is redrawn only when the state differs from the one last applied, e.g.
     			// a second "0" in a row does nothing.
     			if (temp != isPlaying)
     			{
     				// This is skipped before sendMusicInfo has posted a notification or after the
     				// close button cleared these fields, but temp is still updated below.
     				if (VenusApplication.notification != null && VenusApplication.notificationManager != null)
     				{
     					if (isPlaying) 
     					{
     						// While playing, the button shows the pause icon, and re-posting under
     						// id 1 replaces the notification already shown.
     						VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
    						if (VenusApplication.notification.bigContentView != null)
    							VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
    						VenusApplication.notificationManager.notify(1,VenusApplication.notification);
     					
							}else {
								VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_play);
								if (VenusApplication.notification.bigContentView != null)
									VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_play);
								VenusApplication.notificationManager.notify(1,VenusApplication.notification);
							}

					}
     			
							
						}	
     			temp = isPlaying;
 			} 
             else {
 				r = new LuaResult(LuaResult.Status.INVALID_ACTION);
 			}
     		
		}catch(JSONException e){
			r = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		 
		}
		
		return r;
	}
	//lua端发歌曲信息，java端根据信息做出相应的背景播放
	public void sendMusicInfo(String songName,String singer,String imagePath)
	{
		Util.Trace("[BackgroundPlayObserver]...songName =" + songName + "...singer==" + singer + "...imagePath==" + imagePath);

			// Publishing the manager marks the notification as active for execute and
			// PlayerReceiver, which both check this field before touching it.
			NotificationManager notificationManager = BackgroundPlayObserver.this.showCustomView(songName, singer, imagePath);
		VenusApplication.notificationManager = notificationManager;
	    }
	

	
	
	@SuppressWarnings("static-access")
	private NotificationManager  showCustomView(String songName,String singer,String imagePath) {
		
		   Util.Trace("imagePath=showCustomView==@@@===" + imagePath);
	  	   // split takes a regex, so the pipe is escaped. Only the text before the first pipe
	  	   // becomes the title, e.g. "Chapter 2|Book" shows "Chapter 2", and a name without a pipe
	  	   // is shown whole.
	  	   String[] strarray = songName.split("\\|");
	  	 
        // 定义Notification的各种属性
		int icon = R.drawable.icon;
        CharSequence tickerText = "和听书";
        long when = System.currentTimeMillis();
        // 设置RemoteViews
        RemoteViews contentView = new RemoteViews(VenusActivity.appActivity.getPackageName(),
				R.layout.music_notification); // 表示将要改变的UI
        RemoteViews bigcontentView = new RemoteViews(VenusActivity.appActivity.getPackageName(),
				R.layout.big_music_notification); // 表示将要改变的UI
        // One 400x400 bitmap serves both layouts; it is null when the file cannot be decoded and
        // is passed on as is.
        Bitmap image = BackgroundPlayObserver.this.convertToBitmap(imagePath, 400, 400);
        contentView.setImageViewBitmap(R.id.songer_pic, image);
        
        /* 点击通知栏里的歌手图片OR歌名歌手，即打开和听书程序，并显示该歌手的图像 */
		Intent reActivity = new Intent(VenusActivity.appActivity,PlayerReceiver.class);
		reActivity.putExtra("action", "click");
		// Song name, singer and image path are joined with pipes, and PlayerReceiver hands this
		// string on unchanged when the notification is clicked.
		reActivity.putExtra("notificationPlayStr", songName + "|" + singer + "|" + imagePath);
		// Each PendingIntent here targets PlayerReceiver with its own request code (3, 1, 2, 16,
		// 10, 11, 12, 13). Extras are ignored when Android matches PendingIntents, so distinct
		// codes stop FLAG_UPDATE_CURRENT from overwriting one button's extras with another's.
		PendingIntent pIntent = PendingIntent.getBroadcast(VenusActivity.appActivity,
				3, reActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.ll_parent, pIntent);
        contentView.setTextViewText(R.id.author, singer);
        contentView.setTextViewText(R.id.music_name, strarray[0]);
		/* 点击播放，即将歌曲暂停，同时图标变成播放 */
		Intent pauaseOrStartIntent = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		pauaseOrStartIntent.putExtra("action", "pause");
		pauaseOrStartIntent.setAction("com.calnolor.video.backgroundplay.playerReceiver");
		PendingIntent pausepi = PendingIntent.getBroadcast(VenusActivity.appActivity,
				1, pauaseOrStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.paly_pause_music, pausepi);
		/* 点击下一首歌,即将下一首歌曲进行播放 */
		Intent nextIntent = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		nextIntent.putExtra("action", "next");
		nextIntent.setAction("com.calnolor.video.backgroundplay.playerReceiver");
		PendingIntent nextpi = PendingIntent.getBroadcast(VenusActivity.appActivity,
				2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.next_music, nextpi);

		// 配置最大化的布局（配置bigcontenview)
		Intent bigReActivity = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		bigReActivity.putExtra("action", "click");
		bigReActivity.putExtra("notificationPlayStr", songName + "|" + singer + "|" + imagePath);
		PendingIntent bigPIntent = PendingIntent.getBroadcast(VenusActivity.appActivity,
				16, bigReActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		// The expanded layout repeats the compact one and adds previous and close buttons.
		bigcontentView.setOnClickPendingIntent(R.id.big_ll_parent, bigPIntent);
        bigcontentView.setImageViewBitmap(R.id.big_songer_pic, image);
        bigcontentView.setTextViewText(R.id.big_author, singer);
        bigcontentView.setTextViewText(R.id.big_music_name, strarray[0]);
        

		/* 点击上一首歌,即将上一首歌曲进行播放 */
		Intent bigPreintent = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		bigPreintent.putExtra("action", "pre");
		bigPreintent.setAction("com.calnolor.video.backgroundplay.playerReceiver");
		PendingIntent bigPrepi = PendingIntent.getBroadcast(VenusActivity.appActivity,
				10, bigPreintent, PendingIntent.FLAG_UPDATE_CURRENT);
		bigcontentView.setOnClickPendingIntent(R.id.big_last_music, bigPrepi);
		/* 点击播放，即将歌曲暂停，同时图标变成播放 */
		Intent bigPauaseOrStartIntent = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		bigPauaseOrStartIntent.putExtra("action", "pause");
		bigPauaseOrStartIntent.setAction("com.calnolor.video.backgroundplay.playerReceiver");
		PendingIntent bigPausepi = PendingIntent.getBroadcast(VenusActivity.appActivity,
				11, bigPauaseOrStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		bigcontentView.setOnClickPendingIntent(R.id.big_paly_pause_music, bigPausepi);
		/* 点击下一首歌,即将下一首歌曲进行播放 */
		Intent bigNextIntent = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		bigNextIntent.putExtra("action", "next");
		bigNextIntent.setAction("com.calnolor.video.backgroundplay.playerReceiver");
		PendingIntent bigNextpi = PendingIntent.getBroadcast(VenusActivity.appActivity,
				12, bigNextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		bigcontentView.setOnClickPendingIntent(R.id.big_next_music, bigNextpi);
        /* 点击关闭按钮, 关闭按钮 */
		Intent bigCloseIntent = new Intent(VenusActivity.appActivity,
				PlayerReceiver.class);
		bigCloseIntent.putExtra("action", "close");
		bigCloseIntent.setAction("com.calnolor.video.backgroundplay.playerReceiver");
		PendingIntent bigClosepi = PendingIntent.getBroadcast(VenusActivity.appActivity,
				13, bigCloseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		bigcontentView.setOnClickPendingIntent(R.id.big_close, bigClosepi);
        // 创建一个Notification
		Notification notification = new Notification(icon, tickerText, when);
	    notification.contentView = contentView;
		// FLAG_NO_CLEAR keeps the notification through clear-all; it is removed by the close
		// button's cancelAll.
		notification.flags = Notification.FLAG_NO_CLEAR;
		//只有版本号为4.1及以上时，才显示放大版的Notification
		String strSDK = Build.VERSION.SDK;
		Util.Trace("Build.VERSION.SDK ===backgroundplayobserver=== " + strSDK);
		// API level 16 is Android 4.1, the first level with bigContentView; older devices get only
		// the compact layout.
		int SDKVersion = Integer.parseInt(strSDK);
		if (SDKVersion >= 16)
			notification.bigContentView = bigcontentView;
		// Stored globally so that later icon changes modify and re-post this same object.
		VenusApplication.notification = notification;
		NotificationManager mNotificationManager = (NotificationManager) VenusActivity.appActivity
				.getSystemService(VenusActivity.appActivity.NOTIFICATION_SERVICE);
		
		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		mNotificationManager.notify(1, notification);
		return mNotificationManager;
	}
	
	/**
	 * 根据ImageView控件大小，分辨率重新获取一张新的图片，以节省内存
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// This first pass only fills outWidth and outHeight; for an unreadable file they are -1,
		// so no scale is set.
		BitmapFactory.decodeFile(path, opt);
		// 计算图片缩放比例
		int width = opt.outWidth;
		int height = opt.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// The ratios stay 0 when the image already fits; e.g. 1200x800 into 400x400 gives 3.0 and
		// 2.0.
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		
		opt.inJustDecodeBounds = false;
		// 设置inSampleSize，采样率
		float scale = Math.max(scaleWidth, scaleHeight);
		// The larger ratio is truncated, so 3.0 gives a sample size of 3, and a fitting image
		// gives 0, which the decoder treats as 1.
		opt.inSampleSize = (int) scale;
		// 生成新图片
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opt));
		Bitmap decoded = weak.get();
		// 图片不存在或无法解码时不显示图片
		if (decoded == null) {
			return null;
		}
		// The result is always stretched to exactly w by h regardless of aspect ratio, so the
		// 1200x800 example ends as 400x400.
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}
};
