/*
 * Has one parameter, contentId, read from params under that exact key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The publishing details of a paper book.
 */
public class getPublishInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId" };
	}
}
