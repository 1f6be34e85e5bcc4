/*
 * Lists catalogId and contentId in that order, each read from params by its exact key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Reserves the updates of a content for the account.
 */
public class reserveUpdate extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "contentId" };
	}
}
