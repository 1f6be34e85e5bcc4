/*
 * Turns telephony broadcasts into suspend and resume events for VenusActivity. getIntentFilter
 * names the outgoing-call and phone-state actions, and onReceive maps each one to
 * nativesendevent(280, 1, flag), with flag 0 to suspend and 1 to resume.
 */
package com.elmerex.video.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elmerex.video.VenusActivity;

public class MonitorPhoneCall extends MonitorBase {
	
	private static final int NotifyEventType_Resume  = 1;
	private static final int NotifyEventType_Suspend = 0;
	
	public MonitorPhoneCall() {
		super();
	}
	
	public MonitorPhoneCall(Object h) {
		super();
		mHandle = h;
	}
	
	/**
	 * Only stores the activity as the handle; DeInit releases nothing.
	 */
	public boolean Init(VenusActivity h) {
		mHandle = h;
		return true;
	}

	public boolean DeInit(VenusActivity h) {
		return true;
	}
	
	public IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);  
        intentFilter.addAction("android.intent.action.PHONE_STATE");  
        
        return intentFilter;
	}
	
	public void onReceive(Context context,final Intent intent) {
		String action = intent.getAction();
        Log.d("abc", "WriteLogs:  ACTION::" + action);
        // An outgoing call suspends at once, before any phone-state change is seen.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            Log.d("abc", "===onReceive===ACTION_NEW_OUTGOING_CALL===");
            VenusActivity the = VenusActivity.getInstance();
            the.nativesendevent(280,1,NotifyEventType_Suspend);
        } else {
        	// Any other action reads the current call state from TelephonyManager instead of from
        	// the intent's extras.
        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
              	
            switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
            {
            	VenusActivity the = VenusActivity.getInstance(); 
            	the.nativesendevent(280,1,NotifyEventType_Suspend);
             	Log.d("abc", "===onReceive===CALL_STATE_RINGING===");
             	break;
            }
            
            // Sends no event; the suspend comes from the ringing or outgoing-call cases.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("abc", "===onReceive===CALL_STATE_OFFHOOK===");  
                break;  
            // Idle sends resume, e.g. after a call ends or a ringing call is declined.
            case TelephonyManager.CALL_STATE_IDLE:
            {
            	Log.d("abc", "===onReceive===CALL_STATE_IDLE===");
            	VenusActivity the = VenusActivity.getInstance();
            	the.nativesendevent(280,1,NotifyEventType_Resume);
            	break;
            }
            }
        }
	}
}
