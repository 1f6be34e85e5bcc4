/*
 * Handles two broadcasts. Boot completion is only logged. The update-click action, which
 * UpdateService's download notification fires when tapped, posts MSG_START_APP to the
 * application's shared handler; any other action is ignored.
 */
package com.elmerex.video.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.elmerex.video.VenusApplication;

public class UpdateReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("abc", "UpdateReceiver::onReceive: "+intent.getAction());
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            Log.d("abc", "UpdateReceiver::onReceive: ACTION_BOOT_COMPLETED===IN");
        }else if(intent.getAction().equals("com.melderio.client.appupdateclick")){
            Log.d("abc", "UpdateReceiver::onReceive: appupdateclick===IN");
            Message msg = new Message();
            msg.what = VenusApplication.MSG_START_APP;
            VenusApplication.applicationHandler.sendMessage(msg);
        }
    }
}
