/*
 * Sends a bookmark through XmlRequest, which builds the addBookmarkReq body.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Adds a bookmark: "0" added, 3125 a bookmark stands there already, 3124 the bookmarks are full.
 */
public class addBookmark extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		// The body lists the parameters in this order, and any key missing from the bundle is left
		// out.
		return new String[] { "contentID", "chapterID", "position", "isResponse" };
	}
}
