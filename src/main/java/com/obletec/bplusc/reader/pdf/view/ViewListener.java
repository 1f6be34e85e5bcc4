/*
 * Two callbacks, one for each change in an overlay view's visibility.
 */
package com.obletec.bplusc.reader.pdf.view;

/**
 * Told when a view laid over the pages (the chapter list) is shown or hidden.
 */
public interface ViewListener {

	void onViewShown();

	void onViewHidden();
}
