/*
 * Sends contentId and chapterId, the same keys getChargeInfo uses, each read from params by its
 * exact name.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The volume after the one a chapter belongs to: fascicleID and fascicleName, 2002 when it is the last.
 */
public class getNextFascicle extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "chapterId" };
	}
}
