/*
 * Lists contentID, content and weiboList; weiboList is the same key recommendApp and
 * recommendContent use.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Shares a text to the account's bound weibo platforms (weiboList): 9006 when a platform is not bound.
 */
public class shareWeibo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID", "content", "weiboList" };
	}
}
