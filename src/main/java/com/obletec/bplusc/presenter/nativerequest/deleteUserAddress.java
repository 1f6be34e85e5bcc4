/*
 * Has one parameter, addressId, the same key that getUserAddress and setDefaultUserAddress send.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Deletes one recipient address.
 */
public class deleteUserAddress extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "addressId" };
	}
}
