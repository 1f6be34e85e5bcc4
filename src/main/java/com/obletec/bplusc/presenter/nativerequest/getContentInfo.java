/*
 * Lists nine parameters: the location keys catalogId, contentId, chapterId, blockId and pageId,
 * then counter, simsi, stoken and promotionType, which subscribeCatalog also sends.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The description of a content with its chapters (ContentInfo element of the reply); catalogId
 * names a catalog of it ("-99" none).
 */
public class getContentInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "contentId", "chapterId", "blockId", "pageId", "counter", "simsi",
				"stoken", "promotionType" };
	}
}
