/*
 * Has one parameter, cpId; the same key scopes cart edits in modifyCartItem and deleteCartItem.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The cart of the account (x-obletec-msisdn), at one cp or at all.
 */
public class getCartInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "cpId" };
	}
}
