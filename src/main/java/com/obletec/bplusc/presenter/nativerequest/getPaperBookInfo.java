/*
 * Lists catalogId, contentId, pageId, blockId and channelCode; of these, only channelCode is not
 * among getContentInfo's location keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * A paper book with its prices and table of contents.
 */
public class getPaperBookInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "contentId", "pageId", "blockId", "channelCode" };
	}
}
