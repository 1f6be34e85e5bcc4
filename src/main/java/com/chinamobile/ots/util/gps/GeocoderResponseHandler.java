/*
 * Adapts the async HTTP client's callbacks to an InverseGeocoderListener, passing on the response
 * body on success and a combined message on failure. With a null listener, both callbacks do
 * nothing.
 */
package com.chinamobile.ots.util.gps;

import com.chinamobile.ots.util.gps.BDWebServiceUtil.InverseGeocoderListener;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

class GeocoderResponseHandler extends AsyncHttpResponseHandler {

	private final InverseGeocoderListener listener;

	GeocoderResponseHandler(InverseGeocoderListener listener) {
		this.listener = listener;
	}

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		status.getStatusCode();
		// Delegating to the base class keeps its normal dispatch to onSuccess and onFailure.
		super.sendResponseMessage(response);
	}

	@Override
	public void onSuccess(String content) {
		if (null != listener) {
			listener.onSuccess(content);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Either part may be null and then appears as "null", for example "failure: null, content:
		// null".
		String errorInfo = "failure: " + error.getMessage() + ", content: "
				+ content;
		if (null != listener) {
			listener.onFailure(errorInfo);
		}
	}
}
