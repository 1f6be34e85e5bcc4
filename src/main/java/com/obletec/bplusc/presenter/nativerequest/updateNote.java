/*
 * Lists contentId, noteId and noteContent; addNote uses the same contentId and noteContent keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Changes the text of one of the account's notes.
 */
public class updateNote extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "noteId", "noteContent" };
	}
}
