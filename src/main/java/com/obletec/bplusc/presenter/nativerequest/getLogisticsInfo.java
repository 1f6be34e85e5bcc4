/*
 * Has one parameter, orderId, the key that getPaperOrderDetail and confirmPaperOrder also use.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The delivery records of one order.
 */
public class getLogisticsInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "orderId" };
	}
}
