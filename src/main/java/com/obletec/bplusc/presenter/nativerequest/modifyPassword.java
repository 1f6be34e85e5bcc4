/*
 * Lists oldPassword, newPassword and answer; all three names are always listed, whichever proof
 * the caller fills in.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Changes the account's password, proved by the old password or by the security answer.
 */
public class modifyPassword extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "oldPassword", "newPassword", "answer" };
	}
}
