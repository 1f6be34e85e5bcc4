/*
 * Requests one page of a catalog by catalogId and pageId; getCustomSuffix reads the same catalogId
 * from params, so each catalog id gets its own suffix.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The blocks of a catalog page.
 */
public class getCatalogInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "catalogId", "pageId" };
	}

	/** Each catalog keeps its own cached reply (ChannelConfig.getCachedData(getCatalogInfo.class, catalogId)). */
	@Override
	public String getCustomSuffix() {
		return params.getString("catalogId");
	}
}
