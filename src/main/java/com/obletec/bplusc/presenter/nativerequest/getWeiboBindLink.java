/*
 * Has one parameter, type, whose values are listed above; it is read from params under that exact
 * key.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The address of the page that binds a share account (type: 1 Shuoke, 2 Sina, 3 Tencent, 4 Kaixin, 5 Renren).
 */
public class getWeiboBindLink extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "type" };
	}
}
