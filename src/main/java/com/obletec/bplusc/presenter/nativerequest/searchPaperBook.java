/*
 * Lists nine parameters; catalogID, catID and cpID use a capital ID, so the params keys must match
 * that spelling exactly.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Searches the paper books by keyword.
 */
public class searchPaperBook extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogID", "start", "count", "searchType", "searchContent", "catID", "cpID", "available", "sortRuleID" };
	}
}
