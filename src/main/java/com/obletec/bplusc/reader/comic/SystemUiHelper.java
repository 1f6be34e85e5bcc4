/*
 * Hides the status bar and dims the navigation bar of a full-screen reader screen. One static weak
 * reference links the constructor to the static hideSystemUi, so hideSystemUi can be called
 * without holding a helper.
 */
package com.obletec.bplusc.reader.comic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Keeps the system bars out of the way of a full-screen reader: the helper made last names the
 * activity whose bars hideSystemUi dims and hides.
 */
public class SystemUiHelper {

	/**
	 * Weak, so a finished activity can be collected; hideSystemUi then finds null and does
	 * nothing.
	 */
	private static WeakReference<Activity> activity;

	public SystemUiHelper(Activity activity, Context context) {
		SystemUiHelper.activity = new WeakReference<Activity>(activity);
	}

	/** Hides the status bar and dims the navigation bar of the helper's activity. */
	public static void hideSystemUi() {
		// Null before any helper was made, or after the activity was collected; both skip the
		// call.
		Activity current = activity != null ? activity.get() : null;
		if (current != null && current.getWindow() != null) {
			current.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
}
