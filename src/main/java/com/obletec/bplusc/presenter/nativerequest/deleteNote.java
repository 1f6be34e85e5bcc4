/*
 * Lists type, contentId and noteId in that order; noteId names the note in the same way updateNote
 * does.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Deletes one of the account's notes.
 */
public class deleteNote extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "type", "contentId", "noteId" };
	}
}
