/*
 * Does all its work in the constructor. It asks the callback for the entry on the calling thread,
 * then hands the entry to RecentlyReadHelper on a new thread with the READ type, using the entry's
 * contentName as its name.
 */
package com.obletec.bplusc.reader;

import android.content.Context;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadHelper;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadType;

/**
 * Puts the content a reader opens at the head of the reading history, off the main thread. The
 * reader's callback names the entry.
 */
public class RecentlyReadTask {

	/** What a reader keeps in the reading history. */
	public interface Callback {
		/**
		 * The entry (content id and name, content type, chapter, cover); null keeps none. Asked on
		 * the thread that makes the task.
		 */
		DownloadData getRecord();
	}

	public RecentlyReadTask(Context context, Callback callback) {
		final DownloadData record = callback.getRecord();
		// An entry without a content id is dropped, as is a null entry.
		if (record == null || record.contentId == null) {
			return;
		}
		// The thread keeps only the application context, never the activity that was passed in.
		final Context appContext = context.getApplicationContext();
		new Thread("RecentlyReadTask") {
			@Override
			public void run() {
				RecentlyReadHelper.addRecord(appContext, record, record.contentName, RecentlyReadType.READ);
			}
		}.start();
	}
}
