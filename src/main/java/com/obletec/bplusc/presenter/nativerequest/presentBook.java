/*
 * Lists contentId, presentMsisdn and presentMessage; all three names are always listed, including
 * when only contentId is filled.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The offer of a book gift (contentId alone) or the gift to presentMsisdn with presentMessage.
 */
public class presentBook extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "presentMsisdn", "presentMessage" };
	}
}
