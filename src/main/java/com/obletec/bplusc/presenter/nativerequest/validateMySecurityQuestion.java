/*
 * Has one parameter, answer, the same key that setMySecurityQuestion and modifyPassword send.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Checks the answer to the account's security question.
 */
public class validateMySecurityQuestion extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "answer" };
	}
}
