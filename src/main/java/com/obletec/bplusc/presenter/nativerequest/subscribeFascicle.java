/*
 * Lists productId, contentId and fascicleId in that order; unlike subscribeContent2, it sends no
 * chapter or catalog keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Orders a volume (fascicle) of a content for the reader and asks where it is fetched from: 0
 * with the volume's download (fascicleID, fascicleName, url, size), 2053 the balance does not
 * cover it.
 */
public class subscribeFascicle extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "productId", "contentId", "fascicleId" };
	}
}
