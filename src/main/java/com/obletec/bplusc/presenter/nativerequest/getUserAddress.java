/*
 * Has one parameter, addressId, read from params under that exact key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * One recipient address.
 */
public class getUserAddress extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "addressId" };
	}
}
