/*
 * Registers itself for card broadcasts when built and checks at once, then checks again on each
 * broadcast and on resume(); release() unregisters it. lastMounted is static, so every instance
 * shares it and a new receiver compares against what an earlier one saw.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.Toast;

import com.melderio.client.R;

/**
 * Watches the storage card for the shelf: imported and downloaded books live there, so the shelf
 * tells the user when the card has gone since it last looked (on a mount broadcast or when the
 * shelf comes back to the front). The state last seen is kept for the whole run and dropped by
 * clear() when the app exits.
 */
public class ShelfStatusReceiver extends BroadcastReceiver {

	/** Whether the card was mounted when the shelf last looked; null before the first look. */
	private static Boolean lastMounted;

	/**
	 * Null after release(), which stops check() from toasting and makes a second release() do
	 * nothing.
	 */
	private Context context;

	public ShelfStatusReceiver(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file URI, so without this scheme the filter would match none of
		// them.
		filter.addDataScheme("file");
		context.registerReceiver(this, filter);
		check();
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		check();
	}

	/** Called when the shelf is shown again. */
	public void resume() {
		check();
	}

	private void check() {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// Toasts only on a change to unmounted: unknown or mounted before, unmounted now. Two
		// unmounted checks in a row give one toast, and the state is still recorded when no toast
		// shows.
		if (!mounted && (lastMounted == null || lastMounted.booleanValue()) && context != null) {
			Toast.makeText(context, R.string.toast_no_sdcard, Toast.LENGTH_SHORT).show();
		}
		lastMounted = Boolean.valueOf(mounted);
	}

	/** Stops watching (the shelf is closing). */
	public void release() {
		if (context != null) {
			context.unregisterReceiver(this);
			context = null;
		}
	}

	/** Forgets the state last seen (the app exits). */
	public static void clear() {
		lastMounted = null;
	}
}
