/*
 * Connects a Lua script layer to an Android music notification. execute handles three Lua actions:
 * saving a callback id, building and posting the notification with song info, and keeping the
 * play/pause icon in step with the engine's reported state. The notification and its manager are
 * kept in VenusApplication static fields so PlayerReceiver can redraw them when a button is
 * tapped. PlayerReceiver then posts a message to m_Handler, which forwards it to Lua through the
 * saved callback id. Until setbgPlayListen has been called, those messages are dropped.
 */
package com.elmerex.video.backgroundplay;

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
import android.util.Log;
import android.widget.RemoteViews;

import com.elmerex.activity.R;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;
import com.elmerex.video.luatojava.LuaManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

public class BackgroundPlayObserver extends LuaContent {

	/**
	 * Action names Lua passes to execute; matching is exact and case-sensitive.
	 */
	private static final String ACTION_SetbgPlayListen="setbgPlayListen";
	private static final String ACTION_SendMusicInfo="sendMusicInfo";
	private static final String ACTION_SetPlayStatusToEngine="setPlayStatusToEngine";
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static BackgroundPlayObserver instance = null;
	/**
	 * Callback id saved by setbgPlayListen; while null, m_Handler drops every message instead of
	 * calling Lua.
	 */
	public static String BackgroundPlayObserver_Loading = null;
	/**
	 * Last play state Lua reported through setPlayStatusToEngine; PlayerReceiver reads it to
	 * decide whether a tap means pause or play.
	 */
	public  static boolean isPlaying=true;
	/**
	 * Value isPlaying had at the previous status report; the icon is redrawn only when a new
	 * report differs from it, so the first report of "1" redraws.
	 */
	public static boolean temp=false;
	 
	/**
	 * Message what value that marks a message as bound for Lua; other values are only logged.
	 */
	public static final int Imessage_id = 0x101;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class.
	 * Each message's obj becomes the text of an OK result sent to the saved callback, e.g.
	 * "pause".
	 */
	public static Handler m_Handler = new Handler() {
	  @Override
	  public void handleMessage(Message message) {
		  Log.d("abc","[BackgroundPlayObserver]...msg.what =="+message.what);
	      if(message.what==Imessage_id&&BackgroundPlayObserver_Loading!=null) {
	    	  Log.d("abc","[BackgroundPlayObserver]...BackgroundPlayObserver_Loading =="+BackgroundPlayObserver_Loading);
	    	  LuaManager.getInstance().nativeAsyncRet(BackgroundPlayObserver_Loading, new LuaResult(LuaResult.Status.OK, String.valueOf(message.obj)).getJSONString());
	       }
	    }
	};
	
	
	public static BackgroundPlayObserver getInstance(){
		if(instance==null)
			instance=new BackgroundPlayObserver();
		return instance;
	}
	
	
	public Context mContext=null;
	
	/**
	 * Takes the activity current at construction; the singleton keeps it for its whole lifetime.
	 */
	public BackgroundPlayObserver(){
		mContext=VenusActivity.appActivity;
	}
	
	@Override
	public boolean isSynch(String action){
		return super.isSynch(action);
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult result = null;
		LuaResult.Status status=LuaResult.Status.OK;
		
		Log.d("abc","[BackgroundPlayObserver]...action ="+action+"...callbackId=="+callbackId);
		
		try {
			if(action.equals(ACTION_SetbgPlayListen)){
				BackgroundPlayObserver_Loading = callbackId;
			} else if (action.equals(ACTION_SendMusicInfo)){
				String songName = args.getString(0);
				String singer=args.getString(1);
				String imagePath=args.getString(2);
				sendMusicInfo(songName, singer, imagePath);
			}else if(action.equals(ACTION_SetPlayStatusToEngine)){
				// Only the exact string "1" means playing; "0" or anything else means paused.
				isPlaying=(args.getString(0).equals("1"))?true:false;
				Log.d("abc","[BackgroundPlayObserver]...isPlaying ="+isPlaying);
				Log.d("abc","[BackgroundPlayObserver].isPlaying..temp ="+ temp);
				// Redraws only on a change, and only once sendMusicInfo has posted a notification.
				if((temp!=isPlaying)&&VenusApplication.notification!=null&&VenusApplication.notificationManager!=null)
				{   
					if(isPlaying)
					{
						VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
						if (VenusApplication.notification.bigContentView != null)
							VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
						// Re-posting under id 1 replaces the shown notification with the edited
						// views.
						VenusApplication.notificationManager.notify(1, VenusApplication.notification);
					}else{
					VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_play);
					if (VenusApplication.notification.bigContentView != null)
						VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_play);
					VenusApplication.notificationManager.notify(1, VenusApplication.notification);
				    }
				}
				// Updated even when no notification exists, so a repeated report after that will
				// not redraw.
				temp=isPlaying;
			}else {
				status = LuaResult.Status.INVALID_ACTION;
				result = new LuaResult(status);
			}
			
		} catch (JSONException e) {
			status = LuaResult.Status.JSON_EXCEPTION;
			result = new LuaResult(status);
		}
			 
		return result;
	}


	/**
	 * The notification itself is stored inside showCustomView. Storing the manager here is what
	 * lets execute and PlayerReceiver see that a notification exists.
	 */
	public void sendMusicInfo(String songName,String singer,String imagePath){
		Log.d("abc","[BackgroundPlayObserver]...songName ="+songName+"...singer=="+singer+"...imagePath=="+imagePath);
		NotificationManager notificationManager = showCustomView(songName,singer,imagePath);
		VenusApplication.notificationManager=notificationManager;
	}
	
	private NotificationManager showCustomView(String songName,String singer,String imagePath){
		Log.d("abc","imagePath=showCustomView==@@@==="+imagePath);
		// split takes a regex, hence the escaped bar. Only the first part becomes the title:
		// "Song|x" shows "Song", and a name without a bar shows whole.
		String[] strarray=songName.split("\\|");
		RemoteViews views = new RemoteViews(VenusActivity.appActivity.getPackageName(), R.layout.music_notification);  
		RemoteViews bigViews=new RemoteViews(VenusActivity.appActivity.getPackageName(),R.layout.big_music_notification); 
		// Both layouts share one 400x400 bitmap.
		Bitmap imgBitmap = convertToBitmap(imagePath,400,400);
		views.setImageViewBitmap(R.id.songer_pic, imgBitmap);
		
		/**
		 * 设置音乐歌手Pic点击事件
		 */
		Intent reActivity = new Intent(VenusActivity.appActivity, com.elmerex.video.backgroundplay.PlayerReceiver.class);  
		reActivity.putExtra("action", "click");  
		// Song, singer and path joined with bars. PlayerReceiver passes this string on unchanged
		// to the engine or to a file.
		reActivity.putExtra("notificationPlayStr", songName+"|"+singer+"|"+imagePath);  
		// PendingIntents differ only by request code when their intents match apart from extras,
		// so each button uses its own code (1, 2, 3, 10–13, 0x10). FLAG_UPDATE_CURRENT makes a
		// repost for a new song replace the stored extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(VenusActivity.appActivity, 3, reActivity, PendingIntent.FLAG_UPDATE_CURRENT); 
		views.setOnClickPendingIntent(R.id.ll_parent,pIntent);
		views.setTextViewText(R.id.author, singer);
		views.setTextViewText(R.id.music_name, strarray[0]);
		
		/**
		 * 小布局中设置暂停播放按钮点击事件
		 */
		Intent pauaseOrStartIntent = new Intent(VenusActivity.appActivity, PlayerReceiver.class);  
		pauaseOrStartIntent.putExtra("action", "pause");  
		pauaseOrStartIntent.setAction("com.elmerex.video.backgroundplay.playerReceiver");  
		PendingIntent pausepi = PendingIntent.getBroadcast(VenusActivity.appActivity, 1, pauaseOrStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		views.setOnClickPendingIntent(R.id.paly_pause_music, pausepi);  
		
		
		/**
		 * 小布局中设置下一首播放按钮点击事件
		 */
		Intent nextIntent = new Intent(VenusActivity.appActivity, PlayerReceiver.class);  
		nextIntent.putExtra("action", "next");  
		nextIntent.setAction("com.elmerex.video.backgroundplay.playerReceiver");  
		PendingIntent nextpi = PendingIntent.getBroadcast(VenusActivity.appActivity, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		views.setOnClickPendingIntent(R.id.next_music, nextpi); 
		
		
		
		/**
		 * 大布局中设置音乐歌手Pic点击事件
		 */
		Intent bigReActivity = new Intent(VenusActivity.appActivity, com.elmerex.video.backgroundplay.PlayerReceiver.class);  
		bigReActivity.putExtra("action", "click");  
		bigReActivity.putExtra("notificationPlayStr", songName+"|"+singer+"|"+imagePath);  
		PendingIntent bigPIntent = PendingIntent.getBroadcast(VenusActivity.appActivity, 0x10, bigReActivity, PendingIntent.FLAG_UPDATE_CURRENT); 
		bigViews.setOnClickPendingIntent(R.id.big_ll_parent,bigPIntent);
		bigViews.setImageViewBitmap(R.id.big_songer_pic, imgBitmap);
		bigViews.setTextViewText(R.id.big_author, singer);
		bigViews.setTextViewText(R.id.big_music_name, strarray[0]);
		
		
		
		/**
		 * 大布局中设置上一首播放按钮点击事件
		 */
		Intent bigPreintent = new Intent(VenusActivity.appActivity, PlayerReceiver.class);  
		bigPreintent.putExtra("action", "pre");  
		bigPreintent.setAction("com.elmerex.video.backgroundplay.playerReceiver");  
		PendingIntent bigPrepi = PendingIntent.getBroadcast(VenusActivity.appActivity, 10, bigPreintent, PendingIntent.FLAG_UPDATE_CURRENT);  
		bigViews.setOnClickPendingIntent(R.id.big_last_music, bigPrepi);  
		
		
		/**
		 * 大布局中设置暂停播放按钮点击事件
		 */
		Intent pauaseOrStartIntent_big = new Intent(VenusActivity.appActivity, PlayerReceiver.class);  
		pauaseOrStartIntent_big.putExtra("action", "pause");  
		pauaseOrStartIntent_big.setAction("com.elmerex.video.backgroundplay.playerReceiver");  
		PendingIntent bigPausepi = PendingIntent.getBroadcast(VenusActivity.appActivity, 11, pauaseOrStartIntent_big, PendingIntent.FLAG_UPDATE_CURRENT);  
		bigViews.setOnClickPendingIntent(R.id.big_paly_pause_music, bigPausepi); 
		
		
		/**
		 * 大布局中设置下一首播放按钮点击事件
		 */
		Intent bigNextIntent = new Intent(VenusActivity.appActivity, PlayerReceiver.class);  
		bigNextIntent.putExtra("action", "next");  
		bigNextIntent.setAction("com.elmerex.video.backgroundplay.playerReceiver");  
		PendingIntent bigNextpi = PendingIntent.getBroadcast(VenusActivity.appActivity, 12, bigNextIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		bigViews.setOnClickPendingIntent(R.id.big_next_music, bigNextpi);  
		
		
		
		
		/**
		 * 大布局中设置关闭按钮点击事件
		 */
		Intent bigCloseIntent = new Intent(VenusActivity.appActivity, PlayerReceiver.class);  
		bigCloseIntent.putExtra("action", "close");  
		bigCloseIntent.setAction("com.elmerex.video.backgroundplay.playerReceiver");  
		PendingIntent bigClosepi = PendingIntent.getBroadcast(VenusActivity.appActivity, 13, bigCloseIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		bigViews.setOnClickPendingIntent(R.id.big_close, bigClosepi); 
		
		
		
		Notification notification = new Notification(R.drawable.notification, "示例有声", System.currentTimeMillis());  
		notification.contentView = views;
		// The user cannot clear this notification; it is removed only by the close button's
		// cancelAll in PlayerReceiver.
		notification.flags=Notification.FLAG_NO_CLEAR;
		//API LEVEL16以上版本这样适配
		String strSDK = Build.VERSION.SDK;//版本
		Log.d("abc","Build.VERSION.SDK ===backgroundplayobserver=== "+strSDK);
		// The expanded layout is attached only from API 16, where bigContentView exists; on older
		// devices bigContentView stays null, which the icon updates check for.
		int iSdk = Integer.parseInt(strSDK);
		if(iSdk>=16)
			notification.bigContentView=bigViews;
		VenusApplication.notification=notification;
		NotificationManager notificationManager =  (NotificationManager) VenusActivity.appActivity.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Id 1 is the id every later icon update reuses to replace this notification.
		notificationManager.notify(1, notification); 
		return notificationManager;
	}
	
	/**
	 * 将本地图片文件转为指定大小的bitmap
	 * @param imagePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public Bitmap convertToBitmap(String imagePath,int reqWidth,int reqHeight){
	    // Runs in three passes: read only the image size, decode subsampled, then scale to exact
	    // size. Example: a 1200x800 file with a 400x400 request gives ratios 3.0 and 2.0.
	    // inSampleSize becomes 3, which the decoder rounds down to 2, giving 600x400, then
	    // stretches to 400x400 without keeping the aspect ratio.
	    BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    BitmapFactory.decodeFile(imagePath, options);
	    
	    int srcWidth = options.outWidth;    //获取图片的原始宽度
        int srcHeight = options.outHeight;  //获取图片原始高度
	    //缩放的比例
	    float scaleWidth = 0.0F;
	    float scaleHeight = 0.0F;
	    // Images already within bounds keep both ratios at 0, so inSampleSize becomes 0, which the
	    // decoder treats as 1.
	    if (srcWidth > reqWidth || srcHeight > reqHeight) {
	        scaleWidth = (float) srcWidth / reqWidth;
	        scaleHeight = (float) srcHeight / reqHeight;
	    }
		options.inJustDecodeBounds = false;
		// 计算缩放比例
		float ratio = Math.max(scaleWidth, scaleHeight);
		options.inSampleSize = (int) ratio;
		Bitmap decoded = BitmapFactory.decodeFile(imagePath,options);
		WeakReference<Bitmap> sr = new WeakReference<Bitmap>(decoded);
		// An unreadable path gives a null decode, and the method returns null.
		if (decoded == null)
			return null;
		
		return Bitmap.createScaledBitmap(decoded, reqWidth, reqHeight, true);
	}
}
