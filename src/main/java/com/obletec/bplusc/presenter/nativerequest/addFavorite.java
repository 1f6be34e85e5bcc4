/*
 * Sends a favourites request whose addFavoriteReq body holds only contentID.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Adds a content to the account's favourites: "0" added, 7018 the favourites are full.
 */
public class addFavorite extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID" };
	}
}
