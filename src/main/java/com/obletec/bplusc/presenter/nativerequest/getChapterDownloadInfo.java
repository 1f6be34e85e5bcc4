/*
 * Lists bookId, chapterIds and voiceCodeRate; voiceCodeRate is also sent by
 * getContentDownloadInfo, which asks for the whole content instead of chosen chapters.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Where chapters of a book are downloaded from (chapterIds: comma-separated): "0" with a
 * DownloadInfo (chapterID, chapterName, url, fileSize) per chapter, or 2016 with the ProductInfo to
 * buy first.
 */
public class getChapterDownloadInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "bookId", "chapterIds", "voiceCodeRate" };
	}
}
