/*
 * Downloads an update package in the background and shows its progress in a single notification.
 * onStartCommand reads the URL extra, prepares the target file through FileUtil, posts the initial
 * notification, and then starts a worker thread. The worker streams the file and sends progress,
 * success or error messages to a Handler on the service's thread; that Handler rewrites the
 * notification and stops the service once the download ends. The handler relies on notification,
 * notificationManager and pendingIntent, which createNotification sets, and the call order in
 * onStartCommand makes sure they exist before any message arrives.
 */
package com.elmerex.video.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.elmerex.video.VenusApplication;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private static String down_url = null;
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_ING = 2;

	private static final String TAG = "UpdateService";
	private static final int TIMEOUT = 10 * 1000;// 超时

	private String app_name;

	private RemoteViews contentView;
	private NotificationManager notificationManager;
	private Notification notification;
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private int notification_id = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app_name = getResources().getString(
				getResources().getIdentifier("app_name", "string",
						getPackageName()));
		// Without a URL extra nothing is started and 0 is returned, which is the
		// START_STICKY_COMPATIBILITY value.
		if (intent != null
				&& intent.getStringExtra("app_url") != null) {
			down_url = intent.getStringExtra("app_url");
			Log.d("abc", "UpdateService=onStartCommand==down_url===@@@=" + down_url);
			FileUtil.createFile(app_name);
			createNotification();
			createThread();
			return super.onStartCommand(intent, flags, startId);
		} else {
			return 0;
		}
	}

	/***** 更新notification ****/
	public void createThread() {
		// new Handler() binds to the looper of the calling thread. Called from onStartCommand,
		// that is the main thread, so the notification updates below run there while the download
		// runs on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					Log.d("abc", "UpdateService=handleMessage==DOWN_OK===@@@=");
					Uri uri = Uri.fromFile(FileUtil.updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");

					// On success, the tap action is swapped for a view intent on the downloaded
					// file with the package-archive MIME type, which opens the installer.
					pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
					
					notification.flags |= Notification.FLAG_AUTO_CANCEL; 
					notification.setLatestEventInfo(UpdateService.this, app_name, "下载成功，点击安装",
							pendingIntent);
					notificationManager.notify(notification_id, notification);

					stopSelf();
					break;
				case DOWN_ERROR:
					// On failure, the tap action stays the update-click broadcast set up in
					// createNotification.
					notification.setLatestEventInfo(UpdateService.this, app_name, "下载失败",
							pendingIntent);
					notificationManager.notify(notification_id, notification);

					stopSelf();
					break;
				case DOWN_ING:
					// msg.obj is the boxed updateCount from downloadUpdateFile, which is always a
					// multiple of 5.
					String count = msg.obj.toString();
					notification.setLatestEventInfo(UpdateService.this, app_name, "已下载"
							+ count + "%", pendingIntent);
					notificationManager.notify(notification_id, notification);
					break;
				default:
					stopSelf();
					break;
				}

			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try { 
					long downloadSize = downloadUpdateFile(down_url,
							FileUtil.updateFile.toString(), handler);
					Log.d("abc", "UpdateService=Thread==downloadSize=@@@=" + downloadSize);
					// downloadUpdateFile returns 100 whenever it finishes reading, so this check
					// passes on every normal return; failures arrive only as exceptions.
					if (downloadSize == 100L) {
						Log.d("abc", "UpdateService=Thread==downloadSize=100=@@@=");
						Message message = new Message();
						message.what = DOWN_OK;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Message message = new Message();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/***** 创建notification ****/
	public void createNotification() {
		Log.d("abc", "UpdateService===createNotification333==@@@=" );
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = getResources().getIdentifier("notification",
				"drawable", getPackageName());
		notification.tickerText = "示例资讯客户端下载";
		// notification_id stays 0, so every notify call in this service replaces this one
		// notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		updateIntent = new Intent("com.melderio.client.appupdateclick");
		// The tap broadcast carries the update-click action that UpdateReceiver handles.
		pendingIntent = PendingIntent.getBroadcast(VenusApplication.getInstance().getApplicationContext(),0, updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(this, app_name, "已下载0%", pendingIntent);
		notificationManager.notify(notification_id, notification);
	}

	/*****
	 * 下载更新文件，每前进down_step个百分点发送一次进度消息
	 * 
	 * @param down_url
	 * @param file
	 * @param handler
	 * @return 最后上报的进度百分比，完整下载时为100
	 * @throws Exception
	 */
	public long downloadUpdateFile(String down_url, String file,
			Handler handler) throws Exception {

		int down_step = 5;
		int totalSize;
		int downloadCount = 0;
		int updateCount = 0;

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		// 设置超时为10秒
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// getContentLength returns -1 when the server sends no length. In that case only the first
		// progress message is ever sent.
		totalSize = httpURLConnection.getContentLength();
		// 文件不存在时失败
		if (httpURLConnection.getResponseCode() == 404) {
			// Only 404 is checked here. For other error codes, getInputStream throws an
			// IOException, which also ends in DOWN_ERROR.
			throw new Exception("fail!");
		}
		// 获得文件数据流
		InputStream inputStream = httpURLConnection.getInputStream();
		OutputStream outputStream = new FileOutputStream(file, false);
		byte buffer[] = new byte[1024];
		int readsize = 0;
		
		while ((readsize = inputStream.read(buffer)) != -1) {

			outputStream.write(buffer, 0, readsize);
			
			downloadCount += readsize;

			// Progress is throttled to steps of down_step percent. The first chunk always reports
			// 5, and later chunks report only once the real percentage reaches updateCount plus 5.
			// With totalSize 100000 and 1024-byte reads, the next report (10) comes once
			// downloadCount reaches 10000, so the shown value trails the real one by up to five
			// points. The 100L keeps downloadCount times 100 in long arithmetic, which avoids int
			// overflow for files above about 21 MB.
			if (updateCount == 0
					|| (totalSize > 0 && (downloadCount * 100L / totalSize - down_step) >= updateCount)) {
				updateCount += down_step;

				Log.d("abc", "UpdateService=downloadUpdateFile==updateCount=@@@=" + updateCount);
				Message message = new Message();
				message.what = DOWN_ING;
				message.obj = updateCount;

				handler.sendMessage(message);
			}
		}
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		inputStream.close();
		outputStream.close();
		
		// The byte count is overwritten with 100, so the return value signals completion rather
		// than size.
		downloadCount=100;

		Log.d("abc", "UpdateService=downloadUpdateFile==downloadCount=@@@=" + downloadCount);
		
		return downloadCount;
	}

}
