/*
 * Read-only page position and title that the indicator bar draws from.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

/**
 * What the PDF indicator bar shows: a title and the current (1-based) and total page.
 */
public interface PageInfo {

	int getCurrentPage();

	int getTotalPages();

	String getTitle();
}
