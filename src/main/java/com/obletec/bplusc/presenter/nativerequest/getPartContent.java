/*
 * Lists eight parameters; parameters, version and versionCartoon also appear under the same names
 * in subscribeComic's list.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Fetches a part of a picture content (a comic chapter or a magazine issue) with its ChapterInfo;
 * parameters carries the chapter number (and, for magazines, whether the content info is wanted).
 */
public class getPartContent extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "contentId", "chapterId", "parameters", "version", "versionCartoon", "pageId", "blockId" };
	}
}
