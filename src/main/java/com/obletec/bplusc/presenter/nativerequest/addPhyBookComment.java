/*
 * Lists contentID and content as its parameters; contentID has a capital ID, unlike the contentId
 * key most sibling requests use.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A reader's comment on a paper book.
 */
public class addPhyBookComment extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID", "content" };
	}
}
