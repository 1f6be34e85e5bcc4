/*
 * Persists a reading brightness and a first-time-in-reader flag sent by broadcast, ignoring
 * broadcasts with any other action.
 */
package com.obletec.bplusc.reader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.config.AppSettings;

public class OfficeBrightBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("office_bright_broadcast_receiver_com.melderio.client")) {
        	 // Missing extras fall back to brightness 0 and a first-time flag of true; both are
        	 // stored before a single save.
        	 int bright = intent.getIntExtra("BRIGHTNESS", 0);
        	 boolean firstInReader = intent.getBooleanExtra("FIRSTINREADER", true);
        	 AppSettings.setBrightness(bright);
     	     AppSettings.setFirstInReader(firstInReader);
     	     AppSettings.save();
		}
	}
}
