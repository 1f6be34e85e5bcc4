/*
 * Has a single parameter, clientVersion, read from params under that exact name for the request.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Update check: the client's version.
 */
public class checkUpdate extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "clientVersion" };
	}
}
