/*
 * Has one parameter, cpId, the same key that addUserAddress lists first.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The account's recipient addresses.
 */
public class getUserAddressList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "cpId" };
	}
}
