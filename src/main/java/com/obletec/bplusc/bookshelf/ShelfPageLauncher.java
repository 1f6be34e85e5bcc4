/*
 * Caches one launcher per Context: getInstance returns it while the same Context comes in and
 * replaces it when another does. openOnline starts intents on that stored Context.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melderio.client.R;

/**
 * Opens the web pages the shelf links to: online they open; offline the user is told the page
 * needs the network and nothing opens.
 */
public class ShelfPageLauncher {

	private static ShelfPageLauncher instance;

	private final Context context;

	private ShelfPageLauncher(Context context) {
		this.context = context;
	}

	public static synchronized ShelfPageLauncher getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new ShelfPageLauncher(context);
		}
		return instance;
	}

	public void openOnline(Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * Takes the intent but never starts it; the toast uses from, not the stored Context.
	 */
	public void openOffline(Context from, Intent intent) {
		Toast.makeText(from, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
	}
}
