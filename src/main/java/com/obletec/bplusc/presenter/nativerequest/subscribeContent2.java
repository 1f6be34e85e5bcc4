/*
 * Lists seven parameters in order, fetchRemaining through pageOrder; subscribeBook sends the same
 * seven and adds linkType after them.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Buys a chapter or a volume (fascicleId) of a book for the reader and fetches it: 0 with its ChapterInfo, 2053 the balance does not cover it.
 */
public class subscribeContent2 extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "fetchRemaining", "productId", "contentId", "chapterId", "fascicleId", "catalogId", "pageOrder" };
	}
}
