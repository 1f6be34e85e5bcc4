/*
 * Runnable that executes one prepared request with its own client and forwards the outcome to a
 * response handler.
 */
package com.chinamobile.ots.util.http;

import com.chinamobile.ots.util.log.OTSLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 在线程池中执行一次请求，并把响应或异常交给AsyncHttpResponseHandler
 */
public class AsyncHttpRequest implements Runnable {

	private final HttpClient client;
	private final HttpUriRequest request;
	private final AsyncHttpResponseHandler responseHandler;

	public AsyncHttpRequest(HttpClient client, HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
		this.client = client;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		try {
			// Any exception lands in the catch and becomes a failure callback, including one
			// thrown while the handler reads the response. With a null handler the outcome is only
			// logged.
			HttpResponse response = client.execute(request);
			if (responseHandler != null) {
				responseHandler.sendResponseMessage(response);
			}
		} catch (Exception e) {
			OTSLog.e("AsyncHttpRequest", request.getURI() + " failed: " + e.getMessage());
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(e, describeError(e));
			}
		}
	}

	/**
	 * 常见网络错误的说明文字
	 */
	public static String describeError(Exception e) {
		// Gives fixed text for unresolvable hosts and timeouts; other exceptions fall back to
		// getMessage, which may be null.
		if (e instanceof UnknownHostException) {
			return "can't resolve host";
		} else if (e instanceof SocketTimeoutException) {
			return "socket time out";
		}
		return e.getMessage();
	}
}
