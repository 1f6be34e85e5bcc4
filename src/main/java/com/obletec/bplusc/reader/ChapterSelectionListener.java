package com.obletec.bplusc.reader;

/**
 * What a chapter list hears from its chapter blocks while chapters are picked for batch download.
 */
public interface ChapterSelectionListener {

	/** A chapter's box was checked or cleared. */
	void onChapterChecked(DownloadChapterItem item, boolean checked);

	/** The blocks were rebuilt or left: nothing is picked any more. */
	void onSelectionReset();
}
