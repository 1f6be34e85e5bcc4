/*
 * Lists type then accountName; accountName is the same key checkUserName uses.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Asks for a picture verification code for registration.
 */
public class getVerifyCode extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "type", "accountName" };
	}
}
