/*
 * Lists five parameters in order: orderId, type, isNeedReceipt, receiptName and channelId, each
 * read from params by that exact name.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Confirms an order with its receipt wish and returns what was confirmed.
 */
public class confirmPaperOrder extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "orderId", "type", "isNeedReceipt", "receiptName", "channelId" };
	}
}
