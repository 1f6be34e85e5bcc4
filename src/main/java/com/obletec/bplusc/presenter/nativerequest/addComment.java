/*
 * Posts a comment through XmlRequest as an addCommentReq body.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A reader's comment on a content, answering srcCommentID when one is given.
 */
public class addComment extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		// Values appear in this order, and keys missing from the bundle, such as an unset
		// srcCommentID, are left out.
		return new String[] { "contentID", "count", "comment", "commentType", "srcCommentID", "weiboList" };
	}
}
