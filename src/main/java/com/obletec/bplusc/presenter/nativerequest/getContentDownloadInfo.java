/*
 * Lists contentId and voiceCodeRate; unlike getChapterDownloadInfo it has no chapter list, and it
 * names the content contentId rather than bookId.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Where a whole content is downloaded from: "0" with DownloadInfo (contentID, url, fileSize), or
 * 2016 with the ProductInfo to buy first.
 */
public class getContentDownloadInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "voiceCodeRate" };
	}
}
