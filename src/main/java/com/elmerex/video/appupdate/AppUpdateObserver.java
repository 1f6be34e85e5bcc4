/*
 * Starts the app-update download. startAppUpdate records the URL in a static field, looks up the
 * app name string resource by name, and starts UpdateService with both as extras. The context is
 * the activity captured when the singleton is first built.
 */
package com.elmerex.video.appupdate;

import android.content.Context;
import android.content.Intent;

import com.elmerex.video.VenusActivity;

public class AppUpdateObserver {
    private static AppUpdateObserver instance = null;
    public static Intent mUpdateIntent = null;
    public static String mUrl = null;
    private Context mContext = null;
    public static final int Imessage_id = 0x101;

    public AppUpdateObserver() {
        mContext = VenusActivity.appActivity;
    }

    public static AppUpdateObserver getInstance() {
        if (instance == null) {
            instance = new AppUpdateObserver();
        }

        return instance;
    }
    
        public void startAppUpdate(String url) {		
		mUrl = url;
		Intent updateIntent = new Intent(mContext, UpdateService.class);
        // The resource is resolved by name at runtime, so a missing "app_name" string throws here
        // rather than being caught at build time.
        updateIntent.putExtra("app_name", mContext.getResources().getString(mContext.getResources().getIdentifier("app_name", "string", mContext.getPackageName())));
		updateIntent.putExtra("app_url", url);
		mContext.startService(updateIntent);
	}
}
