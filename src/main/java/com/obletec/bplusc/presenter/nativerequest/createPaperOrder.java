/*
 * Lists fourteen parameters: the item keys type, contentId, contentCntDelta and cpId, then
 * orderId, then recipient fields from defaultUserFlag through zipCode, which share their names
 * with addUserAddress.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Creates or changes a paper book order.
 */
public class createPaperOrder extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "type", "contentId", "contentCntDelta", "cpId", "orderId", "defaultUserFlag", "name", "phone", "addrId", "provinceId", "cityId", "areaId", "address", "zipCode" };
	}
}
