/*
 * Shows the newspaper paging hint as a long toast at most once, by keeping a "shown" flag in a
 * private preferences file of its own.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.melderio.client.R;

/**
 * The paging hint of a downloaded newspaper: shown the first time one is read.
 */
public class PagePreloader {

	private static final String PREFS = "paper_guide";

	private final Activity activity;

	public PagePreloader(Activity activity) {
		this.activity = activity;
	}

	public final void show() {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("shown", false)) {
			return;
		}
		// The flag is committed before the toast appears, so any later call returns early and the
		// hint never shows twice.
		prefs.edit().putBoolean("shown", true).commit();
		Toast.makeText(activity, R.string.paper_page_guide, Toast.LENGTH_LONG).show();
	}
}
