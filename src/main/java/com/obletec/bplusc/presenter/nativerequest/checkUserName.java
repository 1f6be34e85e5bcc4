/*
 * Lists one parameter, accountName, the same key getVerifyCode sends alongside its type parameter.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Asks whether a user name is free to register.
 */
public class checkUserName extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "accountName" };
	}
}
