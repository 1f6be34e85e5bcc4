/*
 * Has one parameter, payMsisdn, the number that bindPayMsisdn later sends together with the
 * received verifyCode.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Asks for an SMS verification code sent to a payment number: "0" sent, 2010 not a phone number.
 */
public class getSMSVerifyCode extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "payMsisdn" };
	}
}
