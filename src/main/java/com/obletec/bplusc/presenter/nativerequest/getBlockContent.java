/*
 * Pages through a block with start and count after blockId, the same paging pair getChapterList
 * uses.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * One page of a block's items.
 */
public class getBlockContent extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "blockId", "start", "count" };
	}
}
