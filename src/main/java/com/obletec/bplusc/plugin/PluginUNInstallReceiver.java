/*
 * Handles package broadcasts. When the package named in the intent data is the night skin, it
 * deletes that skin's cached file, recorded under plugin id 0101. On a removal while the bookshelf
 * activity exists and the night skin is selected, it tries to reload the skin; if that fails, it
 * restores the default skin, announces the switch, clears night mode and saves the settings.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.UrlChecker;

/**
 * <p>
 * Title: PluginUNInstallReceiver
 * </p>
 * <p>
 * Description: 夜间皮肤包被移除时的处理
 * </p>
 */
public class PluginUNInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        try{
        	// The data string of a package broadcast has the form "package:<name>". "package:" is
        	// 8 characters, so for "package:com.renvilia.reader.skin.night" this yields the bare
        	// package name.
        	String packageName =intent.getDataString().substring(8);
        	if("com.renvilia.reader.skin.night".equals(packageName)){
        		PluginInfoData data = PluginCacheHelper.getPluginInfo(context,"0101");
        		// A stored local path is deleted directly. Otherwise the path is rebuilt from the
        		// encoded download URL and also written back onto the record.
        		if(data.localPath!=null){ 
        			PluginCacheHelper.remove(data.localPath);
        		}else if(data.downloadUrl!=null){
        			data.localPath="/sdcard/com.melderio.client/Books/"+UrlChecker.encode(data.downloadUrl)+".apk";
        			PluginCacheHelper.remove(data.localPath);
        		}
        	}
         }catch (Exception e) {
        	 // 忽略异常
        }
        	
		// This runs even when the block above failed, for example on a missing data string.
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			LocalMainActivity lmActivity = LocalMainActivity.getInstance(); 
		    if(lmActivity != null){
		    	if("com.renvilia.reader.skin.night".equals(AppSettings.getSkinName())){//当前使用的是夜间皮肤
		    		//夜间皮肤无法加载时恢复默认皮肤
		    		if(!ThemeResources.loadSkin("com.renvilia.reader.skin.night")){ 
		    			ThemeResources.loadSkin("");
		    			AppSettings.setSkinName("default");
		    			// This broadcast lets an open PluginManagement recolour its rows.
		    			context.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client")); 
		    			AppSettings.setNightMode(false); 
		    			AppSettings.save();
		    		}
		    		 
		    	}  
		    }		    
		}
	}

}
