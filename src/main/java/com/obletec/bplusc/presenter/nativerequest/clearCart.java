/*
 * Returns an empty parameter list, so the request carries no fields of its own.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Empties the account's cart.
 */
public class clearCart extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
