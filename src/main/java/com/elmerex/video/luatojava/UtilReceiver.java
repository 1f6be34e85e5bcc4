/*
 * Handles a notification-click broadcast. If the app activity is running, the click's eventStr
 * goes to native code as event 26 and startAppActivity(0) is called. Otherwise eventStr is saved
 * to a file under appAbsPath and MSG_START_APP is sent to the application handler.
 */
package com.elmerex.video.luatojava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;

public class UtilReceiver extends BroadcastReceiver{
   
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action extra is only logged; dispatch uses the intent's own action.
		String action = intent.getStringExtra("action");
		Log.d("abc", "action====UtilReceiver====" + action);

		if (intent.getAction().equals("com.melderio.client.setNotificationByIdOnClick")) {
			String eventStr = intent.getStringExtra("eventStr");
			Log.d("abc", "$$$ click UtilReceiver eventStr == " + eventStr);
			// Both a live activity instance and the running flag are required. Otherwise the event
			// takes the file-and-start path.
			if ((VenusActivity.getInstance() != null) && (VenusApplication.bAppActivityIsRunning)) {
				Log.d("abc", "UtilReceiver bAppActivityIsRunning==true=");
				VenusActivity.getInstance().nativesendeventstring(26, eventStr);
				VenusApplication.startAppActivity(0);
			} else {
				Log.d("abc", "UtilReceiver bAppActivityIsRunning=@@@=false=");
				writeToFile(eventStr);
				Message msgStart = new	Message();
				msgStart.what = VenusApplication.MSG_START_APP;
				VenusApplication.applicationHandler.sendMessage(msgStart);

			}
		}
	
	}

	/**
	 * Any existing file is deleted first, so it holds only the latest eventStr even though the
	 * writer opens in append mode. On an exception the string is only printed, not kept.
	 */
	public void writeToFile(String eventStr) {
		File file = new File(VenusApplication.appAbsPath, "SetNotificationById.txt");
		Log.d("abc", "write: "+file.getAbsolutePath());
		
		Log.d("abc", eventStr);
		try {
			if (file.exists())	file.delete();
			file.createNewFile();
			
			FileWriter fileWritter = new FileWriter(file, true);
			fileWritter.write(eventStr);
			fileWritter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
