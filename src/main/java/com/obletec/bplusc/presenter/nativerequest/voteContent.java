/*
 * Lists contentID and vote; the capital ID must match the params key exactly.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A reader's vote for a content.
 */
public class voteContent extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID", "vote" };
	}
}
