/*
 * Sends three values under the names contentId, chapterId and position; no account parameter is
 * listed, because the account is not a field of the request.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Puts a content on the server shelf of the account in x-obletec-msisdn, with the reading
 * position: chapter and offset in it.
 */
public class addSystemBookmark extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "chapterId", "position" };
	}
}
