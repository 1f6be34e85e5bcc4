/*
 * Supplies one parameter name, content, which the XmlRequest base reads from params for the
 * feedback text.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The user's feedback on the client.
 */
public class addFeedback extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "content" };
	}
}
