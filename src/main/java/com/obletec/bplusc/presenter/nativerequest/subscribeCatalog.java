/*
 * Lists catalogId, promotionType, counter, simsi and stoken, the same extra keys that
 * getContentInfo sends.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Subscribes a catalog (a monthly package or promotion).
 */
public class subscribeCatalog extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "promotionType", "counter", "simsi", "stoken" };
	}
}
