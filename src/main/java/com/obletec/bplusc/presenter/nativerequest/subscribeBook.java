/*
 * Lists eight parameters; fetchRemaining through pageOrder match subscribeContent2, and linkType
 * is the one key it adds.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Subscribes a book or audio book product while reading (linkType: YDConfig).
 */
public class subscribeBook extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "fetchRemaining", "productId", "contentId", "chapterId", "fascicleId", "catalogId", "pageOrder", "linkType" };
	}
}
