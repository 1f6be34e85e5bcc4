/*
 * Returns a zero-length array, the same as the empty lists of the other parameterless requests.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The plugins the server offers.
 */
public class getPluginList extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[0];
	}
}
