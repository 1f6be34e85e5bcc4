/*
 * Declares no parameters, so the request carries no fields of its own.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The addresses of the newspaper pages, one per tab tag.
 */
public class getTabUrls extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
