/*
 * Has one parameter, addressId, shared with getUserAddress and deleteUserAddress.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Makes one address the default.
 */
public class setDefaultUserAddress extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "addressId" };
	}
}
