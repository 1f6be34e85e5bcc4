/*
 * Lists five parameters; the last three match recommendApp, while contentID and chapterID use a
 * capital ID.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A recommendation of a content to the phone numbers in msisdn (comma separated).
 */
public class recommendContent extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID", "chapterID", "msisdn", "message", "weiboList" };
	}
}
