/*
 * Declares no parameters, so the request carries no fields of its own.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Drops the payment number bound to the account of the x-obletec-msisdn header.
 */
public class unbindPaymentNumber extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
