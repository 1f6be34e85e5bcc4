/*
 * Callbacks from a newspaper page to its reader. Neighbouring page addresses arrive together with
 * the page's PaperInfo, and swipe and paging gestures are passed on. The string "null", not a null
 * reference, marks a missing neighbour.
 */
package com.obletec.bplusc.reader.paper;

/**
 * What a newspaper page tells its reader: the addresses of the pages before and after it, and the
 * reader's paging and tool bar gestures.
 */
public interface PaperNavigationListener {

	/** The page at url names the page after it (nextUrl, "null" for none). */
	void onNextUrlDelivered(String url, String nextUrl, PaperInfo info);

	/** The page at url names the page before it (prevUrl, "null" for none). */
	void onPrevUrlDelivered(String url, String prevUrl, PaperInfo info);

	/** A swipe up (autoShow true: hide) or down (false: show) on the page. */
	void toggleToolbar(boolean autoShow);

	void goNextPage();

	void goPrevPage();
}
