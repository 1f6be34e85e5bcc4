/*
 * Has one parameter, contentID, spelled with a capital ID, unlike the contentId key most sibling
 * requests use.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Removes a content from the account's favourites.
 */
public class deleteFavorite extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentID" };
	}
}
