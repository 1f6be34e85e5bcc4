/*
 * Builds the XML body and transport settings shared by every request subclass: a subclass only
 * lists its parameter names, and setRequestParams supplies the values and the extra headers;
 * before it is called the body holds only an empty element. getPostEntity wraps the element from
 * getXMLParam in the inherited common header and tail. The request always goes as an HTTP POST to
 * ChannelConfig.getServerUrl().
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.request.RequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the content server: POSTed to the server address of the chosen server version,
 * with the Action header naming the request class and a body
 * &lt;Request&gt;&lt;NameReq&gt;&lt;param&gt;value&lt;/param&gt;...&lt;/NameReq&gt;&lt;/Request&gt;
 * holding the bundle values that getParamNames() lists. The header map a caller puts under
 * "hesders" goes out with the request.
 */
public abstract class XmlRequest extends NativeRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not written when the request is serialized, unlike headers.
	 */
	protected transient Bundle params = new Bundle();

	private HashMap headers;

	/** The bundle keys sent in the body, in order. */
	protected abstract String[] getParamNames();

	@Override
	public void setRequestParams(Bundle bundle) {
		// A null bundle becomes an empty one, giving a body with no parameters and no extra
		// headers.
		params = bundle == null ? new Bundle() : bundle;
		headers = (HashMap) params.getSerializable("hesders");
	}

	@Override
	protected void addCustomHeaders(Map customHeaders) {
		if (headers != null) {
			customHeaders.putAll(headers);
		}
	}

	@Override
	public String getXMLParam() {
		// The element is named after the subclass, so addBookmark with contentID 12 and position
		// 30 gives
		// <addBookmarkReq><contentID>12</contentID><position>30</position></addBookmarkReq>; keys
		// missing from the bundle are skipped, and non-string values go through String.valueOf.
		String name = getClass().getSimpleName() + "Req";
		StringBuilder b = new StringBuilder("<").append(name).append(">");
		for (String key : getParamNames()) {
			Object value = params.get(key);
			if (value != null) {
				b.append('<').append(key).append('>').append(escape(String.valueOf(value)))
						.append("</").append(key).append('>');
			}
		}
		return b.append("</").append(name).append(">").toString();
	}

	@Override
	public String getPostEntity() {
		return REQUEST_COMMON_HEADER + getXMLParam() + REQUEST_COMMON_TAIL;
	}

	@Override
	public RequestType getRequestType() {
		return RequestType.HTTP_POST;
	}

	@Override
	public DownloadAction getRequestMsgType() {
		return DownloadAction.GENERALIZATION_HTTP;
	}

	@Override
	public String getRequestURL() {
		return ChannelConfig.getServerUrl();
	}

	private static String escape(String s) {
		// "&" must be replaced first: done later, it would turn the "&lt;" just produced into
		// "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
