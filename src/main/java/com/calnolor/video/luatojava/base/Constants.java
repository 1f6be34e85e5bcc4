/*
 * Holds one static table that pairs short feature keys with the fully qualified names of the
 * classes that serve them.
 */
package com.calnolor.video.luatojava.base;

public class Constants {
	/**
	 * Each entry is built from a key and a class name held as a plain string, so the compiler does
	 * not check that a renamed or moved class still matches its entry.
	 */
	public static LuaConfig[] wapFeatureList = {
		new LuaConfig("Clutter", "com.calnolor.video.luatojava.ClutterLuaContent"),
		new LuaConfig("Util",     "com.calnolor.video.luatojava.Utils"),
		new LuaConfig("Share",     "com.calnolor.video.share.ShareObserver"),
		new LuaConfig("Umpush",     "com.calnolor.video.umpush.UmpushObserver"),
		new LuaConfig("Voice",     "com.calnolor.video.ifly.VoiceInputManager"),
		 new LuaConfig("Talkingdata",     "com.calnolor.video.talkingdata.TalkingdataObserver"),
		 new LuaConfig("Guitui","com.calnolor.video.getui.GuituiObserver"),
		 new LuaConfig("backgroundPlay","com.calnolor.video.backgroundplay.BackgroundPlayObserver" ),
		new LuaConfig("Record","com.calnolor.video.record.RecordObserver" )
	};
}
