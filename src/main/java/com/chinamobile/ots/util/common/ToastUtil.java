/*
 * Shows toast messages through a worker run by HandlerWorkingManager, either on the calling thread
 * or on a new one. The context, last message and last show time are static and package-visible, so
 * every caller shares them.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;

import com.chinamobile.ots.util.handler.HandlerWorkingManager;

public class ToastUtil{
	static String lastMessage = ""; 
	static long lastShowTime = 0L;
	static Context appContext = null;
	/**内容显示间隔，单位毫秒**/
	private static final long interval = 3 * 1000;
	
	private static ToastUtil instance = null;
	
    /**
     * The first context passed wins. Later calls return the same instance and ignore their
     * argument until clear() resets it.
     */
    public static ToastUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ToastUtil(context);
		}
		return instance;
	}
    
    public static void clear() {
    	lastMessage = null;
    	lastShowTime = 0L;
    	appContext = null;
    	instance = null;
    }
	
	private ToastUtil(Context context) {
		appContext = context;
	}
	
	public void showToast(final String message, final int time, final boolean inNewThread) {		
		 // Shows the message when more than interval ms have passed since lastShowTime or the text
		 // differs; this method itself updates neither field.
		 if (System.currentTimeMillis() - lastShowTime > interval
				|| !lastMessage.equals(message)) {
		
			 HandlerWorkingManager manager = new HandlerWorkingManager(new ToastDisplayWorker(this, time, message));
			 if (inNewThread) {
				 manager.workInNewThread(10000L);
			 } else {
				 manager.work(10000L, false, null);
			 }
		}
	}
 
	/**
	 * display the message on Toast
	 */
	public void showToast(final String message,final int time) {
		showToast(message, time, false);
	}

}
