/*
 * Declares two parameter names, account and password; the base request reads both from params
 * under these exact keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Signs in with an account (msisdn or user name) and its password; the reply carries the session token.
 */
public class authenticate4 extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "account", "password" };
	}
}
