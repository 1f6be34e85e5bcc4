/*
 * Drives a Gallery's selection one page at a time and reports its 0-based position as a 1-based
 * page with the title given at construction. hasNext and hasPrevious guard next and previous, so
 * stepping past either end does nothing.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.widget.Gallery;

/**
 * Moves the PDF pages for the indicator bar's buttons and tells the bar where they are.
 */
public class IndicatorController implements PageInfo {

	private final Gallery gallery;
	private final String title;

	public IndicatorController(Gallery gallery, String title) {
		this.gallery = gallery;
		this.title = title;
	}

	public final boolean hasNext() {
		return gallery.getSelectedItemPosition() < gallery.getCount() - 1;
	}

	public final boolean hasPrevious() {
		return gallery.getSelectedItemPosition() > 0;
	}

	public final void next() {
		if (hasNext()) {
			gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		}
	}

	public final void previous() {
		if (hasPrevious()) {
			gallery.setSelection(gallery.getSelectedItemPosition() - 1);
		}
	}

	/** Back to the given page (1-based). */
	public final void reset(int page) {
		// Takes a 1-based page: with 10 pages, reset(10) selects position 9, and reset(0) or
		// reset(11) changes nothing.
		if (page >= 1 && page <= gallery.getCount()) {
			gallery.setSelection(page - 1);
		}
	}

	@Override
	public int getCurrentPage() {
		// Position 0 is page 1; with nothing selected the Gallery reports -1, which gives 0.
		return gallery.getSelectedItemPosition() + 1;
	}

	@Override
	public int getTotalPages() {
		return gallery.getCount();
	}

	@Override
	public String getTitle() {
		return title;
	}
}
