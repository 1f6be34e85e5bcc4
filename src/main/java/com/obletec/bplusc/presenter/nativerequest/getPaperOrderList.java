/*
 * Has one parameter, status, read from params under that exact key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The account's paper book orders.
 */
public class getPaperOrderList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "status" };
	}
}
