/*
 * Has one parameter, channelID, whose capital ID the params key must match exactly.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * The ranks a channel offers.
 */
public class getRankChannelInfo extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "channelID" };
	}
}
