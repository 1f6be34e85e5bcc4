/*
 * Lists ten parameter names, among them both catalogID and catalogId as separate keys; each is
 * read by its exact name, so params must hold whichever spelling the caller means.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Fetches one chapter of a content (ChapterInfoPresenter, ChapterListPresenter): chapterId, or
 * catalogId when the caller names the chapter so.
 */
public class getChapterInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "chapterId", "pageId", "blockId", "catalogID", "fetchRemaining", "pageOrder", "offset",
				"catalogId", "versionCartoon" };
	}
}
