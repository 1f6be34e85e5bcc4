/*
 * Handles taps on the background-play notification, which arrive as broadcasts carrying an
 * "action" extra. While VenusApplication.notificationManager is set, pause, pre and next update
 * the button icon, re-post notification 1 and send an action word to Lua through
 * BackgroundPlayObserver.m_Handler, while close removes the notification and clears the shared
 * fields. A click either brings the running activity forward with the song string or writes that
 * string to a file and asks the application handler to start the activity. The same file-and-start
 * path runs for every tap once the notification fields are null.
 */
package com.calnolor.video.backgroundplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.melderio.client.R;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

public class PlayerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra("action");
		Util.Trace("action========" + action);
  		// Both shared fields are set by BackgroundPlayObserver.sendMusicInfo and cleared by the
  		// close branch below.
  		if(VenusApplication.getInstance() != null && VenusApplication.notificationManager != null )
		{
			Util.Trace("VenusApplication.notificationManager != null========");
		        if (action.equals("close")) {
		        	//关闭按钮执行的方法，停止服务
				    VenusApplication.notificationManager.cancelAll();
				    VenusApplication.notification = null;
				    VenusApplication.notificationManager = null;
				    //当用户点击关闭按钮后，和听书任何的页面都应该处于停止状态
				    Handler m_Handler = BackgroundPlayObserver.getInstance().m_Handler;
					m_Handler.sendMessage(Message.obtain(m_Handler, BackgroundPlayObserver.Imessage_id, "close"));
					
				} else if (action.equals("pause")) {
					Util.Trace("PlayerReceiver======isPlaying========" + BackgroundPlayObserver.isPlaying);
					// The icon flips relative to the state Lua last reported; isPlaying is not
					// changed here, and Lua reports the new state back through
					// setPlayStatusToEngine.
					if (BackgroundPlayObserver.isPlaying) {
						VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_play);
						if (VenusApplication.notification.bigContentView != null)
							VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_play);
						VenusApplication.notificationManager.notify(1,VenusApplication.notification);
						Handler m_Handler = BackgroundPlayObserver.getInstance().m_Handler;
						m_Handler.sendMessage(Message.obtain(m_Handler, BackgroundPlayObserver.Imessage_id, "pause"));
					}else {
						VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
						if (VenusApplication.notification.bigContentView != null)
							VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
						VenusApplication.notificationManager.notify(1,VenusApplication.notification);
						Handler m_Handler = BackgroundPlayObserver.getInstance().m_Handler;
						m_Handler.sendMessage(Message.obtain(m_Handler, BackgroundPlayObserver.Imessage_id, "playing"));
					}
				}
				else if (action.equals("pre")) {
					// Previous and next always show the pause icon and change only the compact
					// view, leaving the expanded view's icon as it was.
					VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
					VenusApplication.notificationManager.notify(1,VenusApplication.notification);
					Handler m_Handler = BackgroundPlayObserver.getInstance().m_Handler;
					m_Handler.sendMessage(Message.obtain(m_Handler, BackgroundPlayObserver.Imessage_id, "pre"));
				}
				else if (action.equals("next")) {
					VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
					VenusApplication.notificationManager.notify(1,VenusApplication.notification);
					Handler m_Handler = BackgroundPlayObserver.getInstance().m_Handler;
					m_Handler.sendMessage(Message.obtain(m_Handler, BackgroundPlayObserver.Imessage_id, "next"));
				}
				else if (action.equals("click")) {
					String notificationPlayStr = intent.getStringExtra("notificationPlayStr");
					Util.Trace("notificationPlayStr=@@@==" + notificationPlayStr);
					// The shade is collapsed before the activity is shown.
					collapseStatusBar(VenusApplication.getInstance().getApplicationContext());
					if(VenusActivity.getInstance() != null)
					{
						Util.Trace("bAppActivityIsRunning=@@@=true=");
						VenusApplication.bAppActivityIsRunning = true;
						// The song string is handed to the running activity as event 13.
						VenusApplication.startAppActivity(0);
						VenusActivity.getInstance().nativesendeventstring(13, notificationPlayStr);
					}
					else {
						Util.Trace("bAppActivityIsRunning=@@@=false=");
						VenusApplication.bAppActivityIsRunning = false;
						// With no activity, the string goes to playnotification.txt and message 5
						// on the application handler requests the start.
						writeToFile(notificationPlayStr);
						
						Message msg = new Message();
						msg.what = 5; // start activity
					    VenusApplication.applicationHandler.sendMessage(msg);
					}
				}
		        
        }
  		else{
  			Util.Trace("VenusApplication.notificationManager == null========");
  			Util.Trace("bAppActivityIsRunning=@@@=false=");
  			
  			// Whatever the action, this path treats the tap like a click without a running
  			// activity; the song string is null for buttons that carry no notificationPlayStr
  			// extra.
  			collapseStatusBar(VenusApplication.getInstance().getApplicationContext());
			String notificationPlayStr = intent.getStringExtra("notificationPlayStr");
			
  			VenusApplication.bAppActivityIsRunning = false;
  			
  			writeToFile(notificationPlayStr);
	        
  			Message msg = new Message();
			msg.what = 5; // start activity
			VenusApplication.applicationHandler.sendMessage(msg);
  		}
	}
	
	/**
	 * Any earlier file is deleted first, so the file holds only the latest string; append mode has
	 * no effect on the fresh file. Exceptions are printed and ignored, which can leave the file
	 * absent or partly written.
	 */
	public void writeToFile(String text) {
		File file = new File(VenusApplication.appAbsPath, "playnotification.txt");
		 
		 Util.Trace("write: " + file.getAbsolutePath());
		 Util.Trace(text);
		 
		 try{
				 
				 if(file.exists())
				 {
					 file.delete();
				 }
				 file.createNewFile();
				 FileWriter fwriter = new FileWriter(file, true);		
				 fwriter.write(text);
				 fwriter.close();
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * The status bar service is reached by reflection, calling "collapse" up to API 16 and
	 * "collapsePanels" above it. Any failure is printed and ignored, leaving the shade as it was.
	 */
	public static void collapseStatusBar(Context context) {
        try{
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse ;
             if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            }
            else{
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        }
        catch(Exception e){
            e.printStackTrace();
        }
     }

}
