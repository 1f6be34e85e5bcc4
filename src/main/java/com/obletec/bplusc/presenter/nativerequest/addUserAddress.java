/*
 * Lists nine address parameters in a fixed order, from cpId through zipCode, each read from params
 * by that exact name.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Adds a recipient address.
 */
public class addUserAddress extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "cpId", "name", "phone", "email", "provinceId", "cityId", "areaId", "address", "zipCode" };
	}
}
