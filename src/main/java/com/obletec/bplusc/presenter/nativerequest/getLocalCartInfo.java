/*
 * Has one parameter, content, which carries the whole id and count list as a single string rather
 * than as separate keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Prices the carts of a signed-out user from the content ids and counts sent (contentId:count;...).
 */
public class getLocalCartInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "content" };
	}
}
