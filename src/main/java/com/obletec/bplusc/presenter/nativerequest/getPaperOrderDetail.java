/*
 * Has one parameter, orderId, the same key getLogisticsInfo uses for an order.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The details of one order.
 */
public class getPaperOrderDetail extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "orderId" };
	}
}
