/*
 * Lists contentId, start and count; start and count page through the volumes just as they page
 * chapters in getChapterList.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The volumes (fascicles) of a content, count of them from start (1-based); each says whether
 * the account in x-obletec-msisdn has ordered it.
 */
public class getFascicleList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "start", "count" };
	}
}
