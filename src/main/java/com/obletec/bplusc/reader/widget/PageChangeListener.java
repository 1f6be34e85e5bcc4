/*
 * The callback a pager uses to make its list jump to a 1-based page or step to the next or
 * previous chapter.
 */
package com.obletec.bplusc.reader.widget;

/**
 * What a paged list hears from its pager: a page was picked, or next/previous was pressed.
 */
public interface PageChangeListener {

	/** Go to page pageNum (1-based); lastNum is the page shown before. */
	void seekToPage(int pageNum, int lastNum);

	void gotoNextChapter();

	void gotoPrevChapter();
}
