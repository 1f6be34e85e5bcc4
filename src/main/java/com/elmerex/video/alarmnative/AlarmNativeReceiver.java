/*
 * Receives the alarm broadcasts that AlarmNativeObserver schedules. A setAlarm broadcast reads the
 * time extras and launches an activity of another package by explicit component, passing the time
 * as text; a cancel broadcast is only logged. writeToFile is not on the receive path and replaces
 * a text file under the application's path.
 */
package com.elmerex.video.alarmnative;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;

public class AlarmNativeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getStringExtra("action");
    	Log.d("abc", "action===AlarmNativeReceiver====="+action);
		if (action.equals("javaSetAlarm")) {
			 int  hourOfDay= intent.getIntExtra("hourOfDay",0); 
			 int  minute= intent.getIntExtra("minute",0); 
			 String musicPath= intent.getStringExtra("musicPath"); 
			 Log.d("abc", "AlarmNativeReceiver=="
					 + "hourOfDay==="+hourOfDay
					 + "=minute=="+minute
					+"=musicPath=="+musicPath);


		    Intent intentB = new Intent();    
		    ComponentName cn=new ComponentName("com.melderio.client", "com.melderio.client.SubActivity");    
		    intentB.setComponent(cn);
		    // Hour and minute are joined with a semicolon and no padding, so 7:05 is sent as
		    // "7;5".
		    intentB.putExtra("alarmNativeStr", (hourOfDay+";"+minute));   
		    // NEW_TASK is needed because a receiver's context is not an activity, and starting an
		    // activity from it requires a new task.
		    intentB.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		    context.startActivity(intentB);  
	}else if(action.equals("javaCancelAlarm")){
		Log.d("abc", "action===cancelAlarm=====");
	}
  }
  // 写文件 
  public void writeToFile(String text) { 
	  File f = new File( VenusApplication.appAbsPath, "alarmNative.txt"); 
	  Log.d("abc", "write: " + f.getAbsolutePath());
	  Log.d("abc", text);
	  try { 
	   // The file is deleted and recreated before writing, so the append flag only ever appends to
	   // an empty file and each call leaves just the given text.
	   if(f.exists()) f.delete();
	 f.createNewFile();
	   FileWriter out = new FileWriter(f, true); 
	   out.write(text); 
	   out.close(); 
	  } catch (Exception e) { 
	   e.printStackTrace(); 
	  } 
	 }
}
