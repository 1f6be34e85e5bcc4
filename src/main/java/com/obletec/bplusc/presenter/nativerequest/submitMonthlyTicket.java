/*
 * Lists contentId, type, ticketCode, verifyCode and needSubVC, each read from params by its exact
 * key whatever the type.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Votes a monthly ticket for a content, buying the ticket first when type is 2.
 */
public class submitMonthlyTicket extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "type", "ticketCode", "verifyCode", "needSubVC" };
	}
}
