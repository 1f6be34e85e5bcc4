/*
 * Has one parameter, bookmarkId, read from params under that exact key when the request is built.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Removes one bookmark (to make room for a new one).
 */
public class deleteBookmark extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "bookmarkId" };
	}
}
