/*
 * Lists eleven parameters ending with counter, simsi, stoken and verifyCode, which subscribeComic
 * also sends; fascicleId and count are the keys it adds beyond subscribeComic's.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Buys a content's product (a chapter, volume or the whole book) for the signed-in account.
 */
public class subscribeContent extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "productId", "contentId", "chapterId", "fascicleId", "catalogId", "version", "count", "counter", "simsi", "stoken", "verifyCode" };
	}
}
