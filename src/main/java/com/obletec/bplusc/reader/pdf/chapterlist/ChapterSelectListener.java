package com.obletec.bplusc.reader.pdf.chapterlist;

import com.obletec.bplusc.reader.catalog.model.ChapterInfo;

/**
 * Told when an entry of a local book's chapter list is picked.
 */
public interface ChapterSelectListener {

	void onChapterSelected(ChapterInfo chapterInfo);
}
