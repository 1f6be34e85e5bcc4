/*
 * Carries the state of one file transfer rather than an XML call: the DownloadData being fetched,
 * extra HTTP headers, the action to perform and an expected byte count. It sends no body and
 * always uses GET. Headers set through setmHeaders are merged into the outgoing ones, and the
 * action defaults to GENERALIZATION_HTTP until setmDownloadType sets one.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.request.RequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the download requests (start, pause, delete, plugin and client update downloads). They
 * carry the DownloadData they act on and the headers of the transfer (Range...); MainService hands
 * them to DownloadContentService, which fetches the file with a GET of getRequestURL().
 */
public abstract class downloadContent extends NativeRequest {

	private static final long serialVersionUID = 1L;

	protected DownloadData mDownloadData;

	protected HashMap mHeaders;

	private DownloadAction mDownloadType;

	private int mDownloadContentLength;

	public void setmHeaders(HashMap headers) {
		this.mHeaders = headers;
	}

	public DownloadData getmDownloadData() {
		return mDownloadData;
	}

	public void setmDownloadData(DownloadData downloadData) {
		this.mDownloadData = downloadData;
	}

	/** Bytes the Range header asks for; 0 when it names none. */
	public int getmDownloadContentLength() {
		return mDownloadContentLength;
	}

	public void setmDownloadContentLength(int downloadContentLength) {
		this.mDownloadContentLength = downloadContentLength;
	}

	/** What the service is to do with this request. */
	public void setmDownloadType(DownloadAction downloadType) {
		this.mDownloadType = downloadType;
	}

	@Override
	protected void addCustomHeaders(Map customHeaders) {
		// When no headers were set, the map is left untouched instead of failing on a null putAll.
		if (mHeaders != null) {
			customHeaders.putAll(mHeaders);
		}
	}

	@Override
	public String getXMLParam() {
		return null;
	}

	@Override
	public RequestType getRequestType() {
		return RequestType.HTTP_GET;
	}

	@Override
	public DownloadAction getRequestMsgType() {
		// Returns the generic HTTP action when setmDownloadType was never called or was given
		// null.
		return mDownloadType == null ? DownloadAction.GENERALIZATION_HTTP : mDownloadType;
	}
}
