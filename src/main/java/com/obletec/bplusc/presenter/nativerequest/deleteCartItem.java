/*
 * Lists contentId, type and cpId; the cpId key matches the one modifyCartItem uses when a book is
 * added.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Takes a book out of the account's cart.
 */
public class deleteCartItem extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "type", "cpId" };
	}
}
