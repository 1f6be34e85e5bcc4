/*
 * Lists catalogId, rankType, rankTime, start and count; start and count page through the rank's
 * entries.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * One page of a rank.
 */
public class getSpecifiedRank extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "rankType", "rankTime", "start", "count" };
	}
}
