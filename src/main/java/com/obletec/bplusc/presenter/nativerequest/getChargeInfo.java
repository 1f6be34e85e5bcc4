/*
 * Sends contentId and chapterId, the same two keys getNextFascicle sends, each read from params by
 * its exact name.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Asks for the purchase offer of a content or chapter again; a "0" answer carries the offer, handed on as ChapterProductInfoData.
 */
public class getChargeInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "chapterId" };
	}
}
