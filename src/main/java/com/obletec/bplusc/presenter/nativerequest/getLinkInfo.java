/*
 * Lists two parameter names, type then objectId, each read from params under that exact key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The address of a page of the web store: type 4 is the charge (pay) page, others the page of the
 * object objectId.
 */
public class getLinkInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "type", "objectId" };
	}
}
