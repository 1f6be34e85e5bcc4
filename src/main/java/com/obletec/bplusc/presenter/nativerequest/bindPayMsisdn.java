/*
 * Lists payMsisdn and verifyCode, sharing the payMsisdn key with getSMSVerifyCode, which asks for
 * the code.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Binds a payment number with the SMS code sent to it: "0" bound, 7110 the code is wrong.
 */
public class bindPayMsisdn extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "payMsisdn", "verifyCode" };
	}
}
