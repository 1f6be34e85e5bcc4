/*
 * Lists bookId, productId and chapterId; chapterId holds the whole list in one string rather than
 * in repeated keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Buys a list of recommended chapters of a book (chapterId: the list).
 */
public class subscribeChapters extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "bookId", "productId", "chapterId" };
	}
}
