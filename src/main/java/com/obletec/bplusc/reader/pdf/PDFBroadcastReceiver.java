/*
 * Copies the screen brightness and the first-in-reader flag from a broadcast with one fixed action
 * into AppSettings and saves them; any other action changes nothing.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.config.AppSettings;

public class PDFBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
        // A missing brightness extra reads as 0 and a missing flag reads as true.
        int brightness = intent.getIntExtra("BRIGHTNESS", 0); // 亮度值  
        boolean isFirstInReader = intent.getBooleanExtra("FIRSTINREADER", true);
        if (action.equals("pdf_broadcast_receiver_com.melderio.client") ){  
        	AppSettings.setBrightness(brightness);
        	AppSettings.setFirstInReader(isFirstInReader);
        	AppSettings.save();
        }  
	}

}
