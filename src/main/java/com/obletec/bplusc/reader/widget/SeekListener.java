/*
 * The callback carrying the page and the offset that the user dragged the indicator bar to.
 */
package com.obletec.bplusc.reader.widget;

/**
 * Told when the user moved a scrollable indicator bar to another page.
 */
public interface SeekListener {

	void onPageChanged(int page, int offset);
}
