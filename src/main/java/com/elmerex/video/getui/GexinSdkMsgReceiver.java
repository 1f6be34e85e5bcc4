/*
 * Receives push-service broadcasts, turns pass-through payloads into tappable notifications, and
 * routes a tapped notification back into the app. A payload broadcast is parsed in onReceive and
 * handed as a Message to getuiHandler, which calls ShowNotification. The notification's
 * PendingIntent rebroadcasts the "com.melderio.client.notificationGetui" action carrying the raw
 * payload, which lands back in onReceive. On that tap, a running VenusActivity gets the payload as
 * a native event; otherwise the payload is saved to getuipush.txt and the application is asked to
 * start. The client id reported by the service is kept in the static clientId field.
 */
package com.elmerex.video.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.elmerex.activity.R;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GexinSdkMsgReceiver extends BroadcastReceiver {
	
	/**
	 * The what value getuiHandler switches on to post a notification; onReceive uses it for every
	 * non-null payload.
	 */
	public static  final int MSG_ID_NOTIFICATION_GeTui = 0;
	/**
	 * Last client id delivered by the push service, overwritten by each client-id broadcast and
	 * readable by other classes.
	 */
	public static String clientId = "";
	/**
	 * Looked up on the first ShowNotification call and reused afterwards.
	 */
	private static NotificationManager m_NotificationManager = null;
	static final String notificationType = "strNotificationType"; // 派发的类型
	
	
	
	/**
	 * Created when the class is initialized, so it runs messages on the looper of the thread that
	 * first loads GexinSdkMsgReceiver; notifications are built there after onReceive has queued
	 * the message.
	 */
	public static Handler getuiHandler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
        {
            Log.d("abc", "appointmentHandler::handleMessage " );
            switch (msg.what)
            {
            case MSG_ID_NOTIFICATION_GeTui:
            	{
            		//取得参数
            		String mid = msg.getData().getString("msgId");
            		// Notification id: a numeric msgId is used directly, so "42" gives 42; any
            		// other string falls back to its hash code, and a null one is hashed as the
            		// text "null".
            		int nid;
            		try {
            			nid = Integer.parseInt(mid);
            		} catch (NumberFormatException e) {
            			nid = String.valueOf(mid).hashCode();
            		}
            		String contentTitle = msg.getData().getString("title");
            		String contentText = msg.getData().getString("summary");
            		// The full raw payload rides along as the event string, so a tap can hand it
            		// back unchanged.
            		String eventStr = msg.getData().getString("data");
            		
            		ShowNotification(nid, contentTitle, contentText, eventStr);
            	}
            	break;
           }
       }
	};
	  
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  
		  // This is the action ShowNotification's PendingIntent broadcasts, so it arrives when a
		  // notification posted here is tapped.
		  if(intent.getAction().equals("com.melderio.client.notificationGetui")){
			  
			  String eventStr = intent.getStringExtra("eventStr");
			  Log.d("abc", "$$$ click Getui eventStr == " + eventStr);
			  
			  if (VenusActivity.getInstance() != null && VenusApplication.bAppActivityIsRunning){
				  Log.d("abc", "getui bAppActivityIsRunning==true=");
				  //发送事件
				  int sysState = 0;
				  // The event text is "<state>;<payload>", where state is 1 when sys_window_state
				  // is 1 and 0 otherwise, e.g. "1;{...}".
				  if (VenusActivity.sys_window_state == 1)
					  sysState = 1;
				  VenusActivity.getInstance().nativesendeventstring(12, 
						                                            String.valueOf(sysState) + ";" + eventStr);
				  //启动
				  VenusApplication.startAppActivity(0);
			  }else{
				  Log.d("abc", "getui bAppActivityIsRunning=@@@=false=");
				  // Without a running activity, the payload is written to getuipush.txt before
				  // MSG_START_APP is sent to applicationHandler, so the file is already on disk
				  // when the start request is handled.
				  writeToFile( eventStr );
				  Message localmsg = new Message();
				  localmsg.what = VenusApplication.MSG_START_APP;
	              VenusApplication.applicationHandler.sendMessage(localmsg);
			  }
		  }
		  else
		  {
			  Bundle bundle = intent.getExtras();
			  Log.d("abc", "$$$ GexinSdkDemo onReceive() action=" + bundle.getInt("action"));

			  // The action code in the extras selects the branch; codes not listed here are logged
			  // and ignored.
			  switch (bundle.getInt("action")) {
			  
			  case 10001:
			   // 获取透传数据
			   byte[] payload = bundle.getByteArray("payload");
			   // A null payload posts nothing.
			   if (payload != null) {
			    String data = new String(payload);
                Log.d("abc", "$$$GexinSdkDemo Got Payload:" + data);
               
                String msgId = "";
            	String title = "";
            	String summary = "";
            	
                //解析收到的透传数据
            	try
            	{
            		// getString throws at the first missing key, so fields after it keep their
            		// empty defaults, while the notification is still posted with the raw data.
            		JSONObject pushData = new JSONObject(data);
            		msgId = pushData.getString("MsgId");
            		title = pushData.getString("Title");
            		summary = pushData.getString("Summary");        		
            	}catch (JSONException e) {
                    e.printStackTrace();
                }
            	
            	 //前台展示通知
	           	 Message msg = new Message();
	                msg.what = MSG_ID_NOTIFICATION_GeTui;
	                Bundle b = new Bundle();
	                b.putString("msgId", msgId);
	                b.putString("title", title);
	                b.putString("summary", summary);
	                b.putString("data", data);
	                msg.setData(b);
	                
	                getuiHandler.sendMessage(msg);
	                
			   }
			   
			   break;
			   
			  // This branch and the 10005 reply both overwrite clientId, so the field holds
			  // whichever arrived last.
			  case 10002:
			   // 获取ClientID(CID)
				   clientId = bundle.getString("clientid");
				   Log.d("abc", "$$$GexinSdkDemo GotClientID==" + clientId);
			   break;
			   
			  case 10004:
			   // The cell value is only logged.
			   String cell = bundle.getString("cell");
			   
			   Log.d("abc", "$$$ GexinSdkDemo BIND_CELL_STATUS:" + cell);
			   break;
			   
			   case 10005:// 检测clientId是否有效的回复
                clientId = bundle.getString("clientid");
                Log.d("abc", "$$$GexinSdkDemo CHECK_CLIENTID==" + clientId);
                break;
			  default:
			   break;
			  }
		  }
	  }

	  private static boolean ShowNotification(int nID, String showTitle, String showContent, String eventString)
		{  
			Intent notified = new Intent("com.melderio.client.notificationGetui");
			notified.putExtra("eventStr", eventString);
			// nID doubles as the request code, so notifications with different ids get separate
			// PendingIntents, each carrying its own eventStr.
			PendingIntent pIntent = PendingIntent.getBroadcast(VenusApplication.getInstance().getApplicationContext(), nID, notified, 0);
			Notification m_notification = new Notification(R.drawable.notification, showTitle, System.currentTimeMillis());
			m_notification.contentIntent = pIntent;
			// A custom layout shows time, title and summary; the title is also the ticker text.
			m_notification.contentView = new RemoteViews(VenusApplication.getInstance().getPackageName(),R.layout.notification_view);
			m_notification.defaults=Notification.DEFAULT_LIGHTS;
			m_notification.defaults|=Notification.DEFAULT_SOUND;
			m_notification.flags|=Notification.FLAG_AUTO_CANCEL;
	 
			
			// Local wall-clock hours and minutes at posting time, e.g. 09:05.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");       
			String strTime = formatter.format(new Date());
					
			
			m_notification.contentView.setTextViewText(R.id.notification_Time, strTime);
			m_notification.contentView.setTextViewText(R.id.notification_title, showTitle);
			m_notification.contentView.setTextViewText(R.id.notification_text, showContent);
	 
			//Cancel after click
			m_notification.flags|=Notification.FLAG_AUTO_CANCEL;
	  
			if (m_NotificationManager == null) {
				m_NotificationManager = (NotificationManager)VenusApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
			}  
			// Posting with an nID that is already shown replaces that notification, so a repeated
			// msgId updates one entry instead of adding another.
			m_NotificationManager.notify(nID, m_notification);
			
			return true;
		}
	
	   /**
	    * Replaces getuipush.txt under VenusApplication.appAbsPath with cmd: the old file is
	    * deleted and recreated first, so the append-mode writer starts on an empty file and the
	    * file holds only the latest payload. Any I/O failure is printed and swallowed, and
	    * onReceive still sends the start request afterwards.
	    */
	   private void writeToFile( String cmd)
	   {
		   File myFile = new File(VenusApplication.appAbsPath, "getuipush.txt");
		   Log.d("abc", "getuipush write: "+myFile.getAbsolutePath());
		   Log.d("abc", cmd);
		   try {    
			   
			  if(myFile.exists())
				myFile.delete();
		      myFile.createNewFile();
		      FileWriter fout = new FileWriter(myFile, true);       
		  
		      fout.write(cmd);      
		      
		      fout.close();    
		     } catch (Exception e) {     
		      e.printStackTrace();    
		     }
	   }

}
