/*
 * Handles the notification's button broadcasts, built in BackgroundPlayObserver and told apart by
 * their "action" extra. When a notification is live, it redraws the play/pause icon straight away
 * and forwards the action to Lua via m_Handler. For the "click" action, it instead brings the app
 * forward and hands over the song|singer|path string. With no notification manager, every
 * broadcast is treated as a request to start the app: the string is saved to a file and
 * applicationHandler is asked to launch.
 */
package com.elmerex.video.backgroundplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.elmerex.activity.R;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

public class PlayerReceiver extends BroadcastReceiver { 

     
    @Override
    public void onReceive(Context context, Intent intent) { 
        String action=intent.getStringExtra("action"); 
        Log.d("abc","action========"+action);
        // A null manager means no notification was posted yet or close already cleared it.
        if (VenusApplication.getInstance()!=null && VenusApplication.notificationManager!=null) {
        	Log.d("abc","VenusApplication.notificationManager != null========");
        	//播放器的action 
             
            if (action.equals("close")) 
            {     
            	// This is the only path that removes the non-clearable notification. It is forgotten
            	// too, so a play status that Lua reports later does not post it again. Lua is told
            	// "close" afterwards.
            	VenusApplication.notificationManager.cancelAll();
            	VenusApplication.notification = null;
            	VenusApplication.notificationManager = null;
            	BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, BackgroundPlayObserver.Imessage_id, "close"));
            }else if(action.equals("pause")) 
            {   Log.d("abc","PlayerReceiver======isPlaying========"+BackgroundPlayObserver.isPlaying);
                // isPlaying is not changed here; it changes only when Lua reports a status.
                // Tapping twice before Lua answers sends "pause" both times.
                if(BackgroundPlayObserver.isPlaying){//立即改变UI，然后tolua异步回调改变模型
                	VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_play);
                	if (VenusApplication.notification.bigContentView != null)
                		VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music,R.drawable.music_play );
                 	VenusApplication.notificationManager.notify(1, VenusApplication.notification); 
                 	// The message text reaching Lua is "pause" when playing and "playing" when
                 	// paused.
                 	BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, BackgroundPlayObserver.Imessage_id, "pause"));
                }else {	
                	VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause); 
                	if (VenusApplication.notification.bigContentView != null)
                		VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
                 	VenusApplication.notificationManager.notify(1, VenusApplication.notification); 
                 	BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, BackgroundPlayObserver.Imessage_id, "playing"));
                }
             }else if(action.equals("pre")){
            	 //切换图标为暂停
                 //需要上一首
		    	 //pre是上一首，next是下一首
	             	VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);  
	             	VenusApplication.notificationManager.notify(1, VenusApplication.notification); 
	                BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, BackgroundPlayObserver.Imessage_id, "pre"));
             }else if(action.equals("next")){
            	 //切换图标为暂停
                 //需要下一首
          		 //pre是上一首，next是下一首
	             	VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);  
	             	VenusApplication.notificationManager.notify(1, VenusApplication.notification); 
	                BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, BackgroundPlayObserver.Imessage_id, "next"));
             }else if(action.equals("click")){
            	 // Built in showCustomView as song|singer|image path.
            	 String notificationPlayStr=intent.getStringExtra("notificationPlayStr");
            	 Log.d("abc","notificationPlayStr=@@@=="+notificationPlayStr);
        	   //1.收起通知栏
        		 collapseStatusBar(VenusApplication.getInstance().getApplicationContext());
            	 /**
            	  * 2.如果Activity仍存在，则直接启动
            	  */
        		 if(VenusActivity.getInstance() != null) {
        			 Log.d("abc","bAppActivityIsRunning=@@@=true=");
        			 //3.启动应用Activity
        			 VenusApplication.bAppActivityIsRunning = true;
        			 // The running-activity path passes the string straight to
        			 // nativesendeventstring instead of going through the file.
        			 VenusApplication.startAppActivity(0);
        			 //4.然后发事件将当前播放情况告诉引擎
        		     VenusActivity.getInstance().nativesendeventstring(13,notificationPlayStr);
        		 }
        		 /**
               	  * 5.否则写入播放信息并通知应用启动
               	  */
        		 else {
        			 Log.d("abc","bAppActivityIsRunning=@@@=false=");
        			 VenusApplication.bAppActivityIsRunning = false;
        			 // With no activity, the string is saved to playnotification.txt before
        			 // applicationHandler is asked to start the app.
        			 writeToFile(notificationPlayStr);
        			 //通知应用启动
        			Message msgStart = new Message();  
					msgStart.what = VenusApplication.MSG_START_APP;  
					VenusApplication.applicationHandler.sendMessage(msgStart);
        		 }
             }
          }else{
          	//1.收起通知栏
          	Log.d("abc","VenusApplication.notificationManager == null========");
        	Log.d("abc","bAppActivityIsRunning=@@@=false=");
          	collapseStatusBar(VenusApplication.getInstance().getApplicationContext());
          	// Only click intents carry this extra; for pause, next, pre or close it is null here.
          	String notificationPlayStr=intent.getStringExtra("notificationPlayStr");
        	VenusApplication.bAppActivityIsRunning = false;
			 writeToFile(notificationPlayStr);
			//通知应用启动
			Message msgStart = new Message();  
			msgStart.what = VenusApplication.MSG_START_APP;  
			VenusApplication.applicationHandler.sendMessage(msgStart);
          	 }
        } 
    
    /**
     * 将内容写到应用目录下的playnotification.txt
     * 
     * @param content
     */
	public void writeToFile(String content) {
		// Deleting before creating makes the file hold only the latest content, even though the
		// writer opens in append mode.
		String filename = "playnotification.txt";
		File file = new File(VenusApplication.appAbsPath, filename);
		Log.d("abc","write: " + file.getAbsolutePath());
		Log.d("abc",String.valueOf(content));
		
		FileWriter fw = null;
		// All failures, including a null content, are caught and printed. In that case the new
		// file may be left empty.
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fw = new FileWriter(file, true);
			fw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the text; it runs even if the write failed.
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    
    //收起通知栏
    public static void collapseStatusBar( Context context ) {  
        try {  
            // The status bar service is reached by name and its collapse method by reflection. Up
            // to API 16 that method is collapse; later it is collapsePanels.
            Object statusBarService = context.getSystemService( "statusbar" );  
            Method collapse;  
            if (Build.VERSION.SDK_INT <=  Build.VERSION_CODES.JELLY_BEAN) {  
                 collapse = statusBarService.getClass().getMethod("collapse");  
            } else {  
                 collapse = statusBarService.getClass().getMethod("collapsePanels");  
            }  
            // A missing method or a refused call is caught and printed, so the panel simply stays
            // open.
            collapse.invoke(statusBarService);  
        } catch (Exception ex) {  
          ex.printStackTrace();
        }  
    } 

}
