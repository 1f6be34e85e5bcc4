/*
 * Passes the alarmNativeStr extra to the app. A live VenusActivity instance gets it as event 14.
 * Otherwise it is stored in alarmNative.txt and an MSG_START_APP message is posted to the
 * application handler. Unlike the scheme path, startAppActivity is not called here, and the
 * activity finishes in every case.
 */
package com.melderio.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;

public class SubActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("abc", "SubActivity==1008=@@@==onCreate===");

		Intent intent = getIntent();
        // A missing extra gives null. In the stored branch, fw.write(null) then throws, the
        // exception is printed, and an empty alarmNative.txt is left behind.
        String str = intent.getStringExtra("alarmNativeStr");
        
        Log.d("abc","alarmNativeStr=onCreate=@@@=="+str);
        Log.d("abc","VenusActivity=getInstance()=@@@=="+VenusActivity.getInstance());
        Log.d("abc","VenusApplication===bAppActivityIsRunning=@@@=="+VenusApplication.bAppActivityIsRunning);
        Log.d("abc","VenusApplication=getInstance()=@@@=="+VenusApplication.getInstance());
        
        if( VenusActivity.getInstance() != null )
        {
        	Log.d("abc", "bAppActivityIsRunning=@@@=true=");
        	VenusApplication.bAppActivityIsRunning = true;
        	VenusActivity.getInstance().nativesendeventstring(14,str);
        }
        else
        {
        	Log.d("abc", "bAppActivityIsRunning=@@@=false=");
        	VenusApplication.bAppActivityIsRunning = false;
        	
        	// The value is written before the start message is queued.
        	writeToFile(str);
        	
            //start Application
        	Message msg_start = new Message();
            msg_start.what = VenusApplication.MSG_START_APP;
            VenusApplication.applicationHandler.sendMessage( msg_start );
        }
        
        this.finish();
	}
	
    /**
     * Deletes and recreates alarmNative.txt so that it holds only msg after the append-mode write.
     * Any exception is printed and not rethrown.
     */
    public void writeToFile(String msg)
    {
    	File f = new File( VenusApplication.appAbsPath,"alarmNative.txt");
    	
    	Log.d("abc", "write: " + f.getAbsolutePath());
    	Log.d("abc", msg);
    	
    	try 
    	{
    		//delete file first
    		if(f.exists()) 
    			f.delete();
    		//create and write
			f.createNewFile();
			FileWriter fw = new FileWriter(f, true);
			fw.write(msg);
			fw.close();							
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }

}
