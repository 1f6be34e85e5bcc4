/*
 * Lists contentID, chapterID and position, the same capitalised keys getBookmarkList sends with
 * its position.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Sends a reading position as the account's bookmark of a content.
 */
public class submitBookmark extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID", "chapterID", "position" };
	}
}
