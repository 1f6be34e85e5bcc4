/*
 * Lists two parameter names, contentId then noteContent, which the XmlRequest base reads from
 * params under those exact keys.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Publishes a note on a content: "0" with its noteId.
 */
public class addNote extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "contentId", "noteContent" };
	}
}
