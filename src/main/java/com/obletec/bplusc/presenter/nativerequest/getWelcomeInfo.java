/*
 * Returns an empty name array, so no values from params are named for this request and it carries
 * no fields of its own.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The welcome pages the client shows at start: polling type and time, and the pages (show type,
 * image, detail, share text, online address).
 */
public class getWelcomeInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
