/*
 * Handles two kinds of broadcast: a tap on a notification this class posted, and push SDK events
 * that carry an int "action" extra. For a payload event, the JSON is parsed and posted to
 * getuiHandler, which works out a notification ID and calls ShowNotification. That notification's
 * PendingIntent broadcasts the tap action with the raw payload as "eventStr", so a tap comes back
 * into onReceive. If the activity is running, the string goes straight to native code; if not, it
 * is written to a file and the application handler is asked to start the app. The
 * NotificationManager is cached in a static field.
 */
package com.calnolor.video.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GexinSdkMsgReceiver extends BroadcastReceiver
{

	static final String notificationType = "strNotificationType";
	/**
	 * 客户端Id号
	 */
	public static String clientId = "";

	private static NotificationManager m_NotificationManager = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The tap action is checked first, and every other broadcast is handled as an SDK event
		// keyed by the "action" extra.
		if (intent.getAction().equals("com.melderio.client.notificationGetui"))
		{
			//点击通知
			String str = intent.getStringExtra("eventStr");
			Util.Trace("$$$ click Getui eventStr == " + str);

			if (VenusActivity.getInstance() != null && VenusApplication.bAppActivityIsRunning)
			{//直接发送
				Util.Trace("getui bAppActivityIsRunning==true=");
				int pagieState;
				// Page state is 1 only when sys_window_state is exactly 1, and 0 otherwise, so the
				// native side gets "state;eventStr", for example "1;{...}".
				pagieState = (VenusActivity.sys_window_state == 1) ? 1
						: 0;
				VenusActivity.getInstance().nativesendeventstring(12,	pagieState + ";" + str);
				
				VenusApplication.startAppActivity(0);// 点击后调起应用
			}
			else
			{
				//写文件,启动应用
				Util.Trace("getui bAppActivityIsRunning=@@@=false=");
				// When no activity is running, the event is written to a file instead of being
				// delivered, and message what=5 is posted to the application handler.
				writeToFile(str);
				
				Message msgStart = new Message();
				msgStart.what = 5;
				VenusApplication.applicationHandler.sendMessage(msgStart);
			}
		}
		else
		{
			Bundle bundle = intent.getExtras();
			Util.Trace("$$$ GexinSdkDemo onReceive() action=" + bundle.getInt("action"));

			switch (bundle.getInt("action"))
			{
			case 10001:
				// 获取透传(payload)数据
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null)
				{
					String data = new String(payload);
					Util.Trace("$$$GexinSdkDemo Got Payload:" + data);

					String msgId = "";
					String title = "";
					String summary = "";

					// If the payload isn't JSON or a key is missing, the exception is only
					// printed. Fields read before the failure keep their values, the rest stay
					// empty, and the message is still sent: a payload with MsgId and Title but no
					// Summary still shows a notification.
					try
					{
						JSONObject dataJson = new JSONObject(data);
						msgId = dataJson.getString("MsgId");
						title = dataJson.getString("Title");
						summary = dataJson.getString("Summary");

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = MSG_ID_NOTIFICATION_GeTui;
					Bundle bundle1 = new Bundle();
					bundle1.putString("msgId", msgId);
					bundle1.putString("title", title);
					bundle1.putString("summary", summary);
					// The whole raw payload travels as "data" and becomes the notification's event
					// string, so a tap delivers the full JSON, not just the three fields.
					bundle1.putString("data", data);

					msg.setData(bundle1);

					// Notification building happens in getuiHandler on its looper thread, not
					// inside onReceive.
					getuiHandler.sendMessage(msg);
				}

				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				Util.Trace("$$$GexinSdkDemo GotClientID==" + clientId);
				break;
				
			case 10005:
				String cid2 = bundle.getString("clientid");
				Util.Trace("$$$GexinSdkDemo CHECK_CLIENTID==" + clientId);
				break;

			case 10004:
				String cell = bundle.getString("cell");

				Util.Trace("$$$ GexinSdkDemo " + "BIND_CELL_STATUS:" + cell);

				break;

			default:
				break;
			}
		}
	}

	
	
	
	//////////////////////////////getui/////////////////////////////
	/**
	 * 通知显示
	 */
	private static boolean ShowNotification(int nID, String showTitle, String showContent, String eventString)
	{
		//设置事件
		Intent intent = new Intent("com.melderio.client.notificationGetui");
		// nID is both the PendingIntent request code and the notification ID, so distinct message
		// IDs give separate notifications, and a repeated ID replaces the one already shown.
		intent.putExtra("eventStr", eventString);

		// 隐藏式创建处理类
		PendingIntent pIntent = PendingIntent.getBroadcast(VenusApplication.getInstance().getApplicationContext(), nID,
				intent, 0);
		Notification m_notification = new Notification(
				com.melderio.client.R.drawable.notification, showTitle,
				System.currentTimeMillis());
		m_notification.contentIntent = pIntent;
		m_notification.contentView = new RemoteViews(VenusApplication.getInstance().getPackageName(),
				com.melderio.client.R.layout.notification_view);
		// Lights and sound use the system defaults, and FLAG_AUTO_CANCEL removes the notification
		// once it is tapped.
		m_notification.defaults = Notification.DEFAULT_LIGHTS;
		m_notification.defaults |= Notification.DEFAULT_SOUND;
		m_notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 设置时间当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String strTime = formatter.format(new Date());
		m_notification.contentView.setTextViewText(com.melderio.client.R.id.notification_Time, strTime);

		m_notification.contentView.setTextViewText(com.melderio.client.R.id.notification_title, showTitle);
		m_notification.contentView.setTextViewText(com.melderio.client.R.id.notification_text, showContent);

		m_notification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (m_NotificationManager == null)
		{
			// The manager is fetched on the first notification and reused from the static field
			// after that.
			m_NotificationManager = (NotificationManager) VenusApplication
					.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		m_NotificationManager.notify(nID, m_notification);// 显示通知栏
		return true;
	}

	public static final int MSG_ID_NOTIFICATION_GeTui = 0;
	public static Handler getuiHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			Util.Trace("appointmentHandler::handleMessage ");
			switch (msg.what)
			{
			case MSG_ID_NOTIFICATION_GeTui: {
				String msgId = msg.getData().getString("msgId");
				int nID;
				try
				{
					// A numeric msgId is used directly, so "42" gives ID 42. A non-numeric one
					// such as "abc" falls back to its hashCode, and String.valueOf turns a null
					// into the text "null" before hashing.
					nID = Integer.parseInt(msgId);
				}
				catch (NumberFormatException e)
				{
					nID = String.valueOf(msgId).hashCode();
				}
				String showTitle = msg.getData().getString("title");
				String showContent = msg.getData().getString("summary");
				String eventString = msg.getData().getString("data");

				ShowNotification(nID, showTitle, showContent, eventString);
				break;

}
				
			default:
			{
				break;			
		
			}
			}
			
		}
	};

	//////////////////// getui///////////////////////////////
	private void writeToFile(String data) {
		// Any existing file is deleted and recreated, so the append-mode writer leaves only the
		// latest event in it; I/O failures are only printed.
		File updateFile=new File(VenusApplication.appAbsPath,"getuipush.txt");
	
		Util.Trace("getuipush write: "+updateFile.getAbsolutePath());
		Util.Trace(data);
	
		try {
			// 保存文件
			if (updateFile.exists())
				updateFile.delete();
			updateFile.createNewFile();

			FileWriter fw = new FileWriter(updateFile, true);
			fw.write(data);
			fw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
