package com.obletec.bplusc.presenter.nativerequest;

/**
 * One chapter of a content (ChapterInfo element of the reply): chapterId, or catalogId when the
 * caller names the chapter so.
 */
public class getChapterInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "contentId", "chapterId", "versionCartoon", "pageId", "blockId" };
	}
}
