/*
 * Returns an empty name array, so the request adds no fields of its own beyond the header.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Which share accounts the user (x-obletec-msisdn header) has bound.
 */
public class getBindInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] {  };
	}
}
