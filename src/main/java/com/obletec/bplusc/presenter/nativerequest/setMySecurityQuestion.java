/*
 * Lists question then answer; validateMySecurityQuestion and modifyPassword send the answer under
 * the same key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Sets the account's security question and answer.
 */
public class setMySecurityQuestion extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "question", "answer" };
	}
}
