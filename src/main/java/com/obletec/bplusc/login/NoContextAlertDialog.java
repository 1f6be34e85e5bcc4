/*
 * Activity that hosts a ConfirmDialog offering retry or cancel after a login failure, so it can be
 * started from a Context that is not an Activity. Callers set the static custom view, dismiss
 * callback and result handler, then call launch; onCreate reads them when it builds the dialog.
 * The static current points at the live instance: launch starts nothing while it is set, and
 * onDestroy clears it and runs the dismiss callback. Each button dismisses the dialog, sends RETRY
 * or CANCEL to resultHandler and finishes.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

public class NoContextAlertDialog extends CMActivity {
	/** what of the message resultHandler gets when the user asks to try again. */
	static final int RETRY = 1;
	/** what of the message resultHandler gets when the user gives up. */
	static final int CANCEL = 0;
	/**
	 * Set only in onCreate, and only when it is null, then cleared in onDestroy.
	 */
	public static NoContextAlertDialog current = null;
	private static String message = null;
	private static View   customView = null;
	/**
	 * Runs on every destroy, whether the activity closed through a button, Back, dismiss() or a
	 * setup failure.
	 */
	private static Runnable dismissCallback = null;
	static Handler resultHandler = null;
	ConfirmDialog dialog = null;

	/**
	 * Does nothing when no instance is live; finishing leads to onDestroy, which clears current.
	 */
	public static void dismiss(){
		if(current != null){
			current.finish();
		}
	}
	
	/**
	 * current is set only in onCreate, so until the started activity is created, another call here
	 * starts another activity too.
	 */
	public static void launch(Context context){
		if(current == null){
			Intent intent = new Intent(context, NoContextAlertDialog.class);
			// The context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		Logger.debug("cc" , new StringBuilder("NoContextAlertDialog==null").append(current == null).toString());
	}
	public static void setHandler(Handler handler){
		resultHandler = handler;
	}
	public static void setCustomView(View view){
		customView = view;
	}
	public static void setDismissCallback(Runnable impl){
		dismissCallback = impl;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug("cc" , new StringBuilder("dispatchKeyEvent event: ").append(event.getAction()).append("#KEYCODE_BACK: ").append(KeyEvent.KEYCODE_BACK).append("#KeyCode: ").append(event.getKeyCode()).toString());
		
		// Back finishes the activity on both the down and the up event, and the event is still
		// passed on afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.dispatchKeyEvent(event);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("cc" , "onCreate");
		
		// An instance created while another is current shows nothing and leaves current pointing
		// at the first one.
		if(current == null){
			current = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
			// No setContentView is called; the ConfirmDialog is all that is shown.
			dialog = new ConfirmDialog(this, 2);
			dialog.setTitleText(R.string.login_failed);
			try{
				if(customView != null){
					dialog.setCustomView(customView);
				}
				if(message != null){
					dialog.setMessage(message);
				}
				dialog.setPositiveButton(R.string.button_retry, new NoContextRetryListener(
						this));
				dialog.setNegativeButton(R.string.button_cancel, new NoContextCancelListener(
						this));
				// Back presses and taps outside cannot close the dialog, so the buttons are the
				// way to answer it.
				dialog.setCancelable(false);
				dialog.show();		
			}catch(Exception e){
				// Any failure while building the dialog closes the activity, which still runs
				// onDestroy and the dismiss callback.
				finish();
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		current = null;
		if(dismissCallback != null){
			dismissCallback.run();
		}
		Logger.debug("cc" , "onDestroy");
	}

	/**
	 * "Retry": tells resultHandler to try again and closes the prompt.
	 */
	static class NoContextRetryListener implements View.OnClickListener {
		private final NoContextAlertDialog activity;

		NoContextRetryListener(NoContextAlertDialog activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the activity finishes, so its window is closed first.
			activity.dialog.dismiss();
			if (resultHandler != null) {
				resultHandler.sendEmptyMessage(RETRY);
			}
			activity.finish();
		}
	}

	/**
	 * "Cancel": tells resultHandler the user gave up and closes the prompt.
	 */
	static class NoContextCancelListener implements View.OnClickListener {
		private final NoContextAlertDialog activity;

		NoContextCancelListener(NoContextAlertDialog activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			if (resultHandler != null) {
				resultHandler.sendEmptyMessage(CANCEL);
			}
			activity.finish();
		}
	}
}
