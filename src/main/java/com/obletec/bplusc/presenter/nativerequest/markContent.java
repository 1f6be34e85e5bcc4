/*
 * Lists contentId and mark; the mark is sent as given, and its 1 to 5 range is not checked here.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A reader's score (mark, 1 to 5) of a content.
 */
public class markContent extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "mark" };
	}
}
