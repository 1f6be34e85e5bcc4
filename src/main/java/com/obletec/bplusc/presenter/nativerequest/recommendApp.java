/*
 * Lists msisdn, message and weiboList; weiboList is the same key that shareWeibo and
 * recommendContent send.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A recommendation of the client to the phone numbers in msisdn (comma separated).
 */
public class recommendApp extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "msisdn", "message", "weiboList" };
	}
}
