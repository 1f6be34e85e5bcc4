/*
 * Declares no parameters, so the empty array leaves the request without fields of its own.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The addresses of the personal pages (type, description, url each) of the signed-in user.
 */
public class getPersonalLink extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
