/*
 * Lists the native features reachable by name from Lua, each as a LuaConfig pairing a script-side
 * feature name with the fully qualified Java class behind it.
 */
package com.elmerex.video.luatojava;

import com.elmerex.lib.luatojava.base.LuaConfig;

public class Constants {
	
	/**
	 * Every entry passes false as its third argument; the class names are plain strings, so
	 * renaming or moving a class such as GuituiObserver needs the matching string edited here too.
	 */
	public static LuaConfig wapFeatureList[] = {
		new LuaConfig("Clutter", "com.elmerex.video.luatojava.ClutterLuaContent", false),
		new LuaConfig("Util", "com.elmerex.video.luatojava.Utils", false),
		new LuaConfig("Share", "com.elmerex.video.share.ShareObserver", false),
		new LuaConfig("Umpush", "com.elmerex.video.umpush.UmpushObserver", false),
		new LuaConfig("Talkingdata", "com.elmerex.video.talkingdata.TalkingdataObserver", false),
		new LuaConfig("Guitui", "com.elmerex.video.getui.GuituiObserver", false),
		new LuaConfig("backgroundPlay", "com.elmerex.video.backgroundplay.BackgroundPlayObserver", false),
		new LuaConfig("AlarmNative", "com.elmerex.video.alarmnative.AlarmNativeObserver", false),
		new LuaConfig("OTS", "com.elmerex.video.ots.OTSObserver", false),
		new LuaConfig("MiguSDK", "com.elmerex.video.migusdksunshine.MigusdkObserver", false),
		new LuaConfig("BLMigu", "com.elmerex.video.migubl.BLMiguObserver", false),
		new LuaConfig("Record", "com.elmerex.video.record.RecordObserver", false),
		};
}
