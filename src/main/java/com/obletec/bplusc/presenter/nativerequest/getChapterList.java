/*
 * Lists contentId, start and count, the paging pair that getBlockContent and getFascicleList also
 * use.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Fetches one page of a content's chapter list: chapters start .
 */
public class getChapterList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "start", "count" };
	}
}
