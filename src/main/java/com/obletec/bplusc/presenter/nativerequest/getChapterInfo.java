package com.obletec.bplusc.presenter.nativerequest;

/**
 * Fetches a text chapter: its ChapterInfo with the text of the page asked for (pageOrder, or the page holding offset when pageOrder is -2); 2016 with the ProductInfo when the chapter must be bought.
 */
public class getChapterInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "chapterId", "catalogID", "pageOrder", "offset", "fetchRemaining", "pageId", "blockId", "catalogId" };
	}
}
