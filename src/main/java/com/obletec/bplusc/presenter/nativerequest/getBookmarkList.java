/*
 * Lists contentID, chapterID, position and isResponse; the ID keys are capitalised, as in
 * submitBookmark, so params must use that spelling.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Fetches the account's bookmarks of a content (Response.GetBookmarkListRsp.BookmarkList.Bookmark).
 */
public class getBookmarkList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID", "chapterID", "position", "isResponse" };
	}
}
