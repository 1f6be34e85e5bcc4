/*
 * Lists eleven parameters; contentId through versionCartoon follow getPartContent's naming, and
 * counter, simsi, stoken and verifyCode match subscribeContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Subscribes a comic or magazine product.
 */
public class subscribeComic extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "productId", "contentId", "chapterId", "parameters", "version", "versionCartoon", "catalogId", "counter", "simsi", "stoken", "verifyCode" };
	}
}
