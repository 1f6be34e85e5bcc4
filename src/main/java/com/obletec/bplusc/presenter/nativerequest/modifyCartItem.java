/*
 * Lists contentId, count, type and cpId, sharing the contentId, type and cpId keys with
 * deleteCartItem.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Adds a book to the account's cart (type 1) or sets its count (type 2).
 */
public class modifyCartItem extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "count", "type", "cpId" };
	}
}
