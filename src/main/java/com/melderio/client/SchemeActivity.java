/*
 * Hands an incoming intent's data URI to the app. If a VenusActivity instance exists, the URI
 * string is sent to it as event 19. Otherwise the string is saved to webAppScheme.txt under
 * appAbsPath, and an MSG_START_APP message is posted to the application handler.
 */
package com.melderio.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;

public class SchemeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("abc", "SchemeActivity===@@@==onCreate===");

		Intent intent = getIntent();
        Uri uri = intent.getData();
        
        String str = uri.toString();
        
        // A URI equal to "check", ignoring case, returns before either branch runs and before
        // finish() is reached.
        if(str.equalsIgnoreCase("check"))
        {
        	return;
        }
    	
        Log.d("abc","str=onCreate=@@@=="+str);
        Log.d("abc","VenusActivity=getInstance()=@@@=="+VenusActivity.getInstance());
        Log.d("abc","VenusApplication===bAppActivityIsRunning=@@@=="+VenusApplication.bAppActivityIsRunning);
        Log.d("abc","VenusApplication=getInstance()=@@@=="+VenusApplication.getInstance());
        
        // The static bAppActivityIsRunning flag is set in both branches to match whether the
        // activity instance exists.
        if( VenusActivity.getInstance() != null )
        {
        	Log.d("abc", "bAppActivityIsRunning=@@@=true=");
        	VenusApplication.bAppActivityIsRunning = true;
        	VenusApplication.startAppActivity( 0 );
        	VenusActivity.getInstance().nativesendeventstring(19,str);
        }
        else
        {
        	Log.d("abc", "bAppActivityIsRunning=@@@=false=");
        	VenusApplication.bAppActivityIsRunning = false;
        	
        	// writeToFile runs before the message is sent, so the string is already on disk when
        	// the start message is queued.
        	writeToFile(str);
        	
            //start Application
        	Message msg_start = new Message();
            msg_start.what = VenusApplication.MSG_START_APP;
            VenusApplication.applicationHandler.sendMessage( msg_start );
        }
        
        this.finish();
	}
	
    /**
     * Replaces the file with msg. Any old file is deleted and an empty one is created, so the
     * append-mode writer leaves only msg in it. Exceptions are printed and swallowed, so onCreate
     * still posts the start message.
     */
    public void writeToFile(String msg)
    {
    	File f = new File( VenusApplication.appAbsPath,"webAppScheme.txt");
    	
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
