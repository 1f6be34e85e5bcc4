/*
 * Lists password and verifyCode; the number being registered is not among the parameters.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Registers the account named by the x-obletec-msisdn header.
 */
public class register extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "password", "verifyCode" };
	}
}
