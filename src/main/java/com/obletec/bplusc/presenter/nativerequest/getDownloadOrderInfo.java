/*
 * Has one parameter, contentId, read from params under that exact name to build the request.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Asks for the batch download order of a content.
 */
public class getDownloadOrderInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId" };
	}
}
