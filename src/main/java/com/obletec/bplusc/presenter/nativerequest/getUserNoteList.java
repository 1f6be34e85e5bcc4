/*
 * Declares no parameters; deleteNote and updateNote name single notes by noteId.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The notes of the account named by the x-obletec-msisdn header.
 */
public class getUserNoteList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
