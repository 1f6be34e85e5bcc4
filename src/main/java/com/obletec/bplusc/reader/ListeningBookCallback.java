package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * A reader that hosts the chapter list (ChapterListView) as a side panel.
 */
public interface ListeningBookCallback {

	/** Back was pressed in the chapter list: close it. */
	void goBack();

	/** A chapter or bookmark was picked: hide the list. */
	void hideChapterList();

	/** Open what the list picked, as the reader's own launch intent would. */
	void handleIntent(Intent intent);
}
