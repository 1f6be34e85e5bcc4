/*
 * Lets a listener be attached to an overlay view's show and hide events.
 */
package com.obletec.bplusc.reader.pdf.view;

/**
 * A view laid over the pages that tells a {@link ViewListener} when it is shown or hidden.
 */
public interface ViewController {

	void setViewListener(ViewListener listener);
}
