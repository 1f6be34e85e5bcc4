/*
 * Lists cpId, provinceId and cityId; the same area keys name the address in addUserAddress.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The provinces, cities and areas a cp delivers to.
 */
public class getRecepterInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "cpId", "provinceId", "cityId" };
	}
}
