/*
 * Turns a raw response into success or failure callbacks and decides which thread runs them.
 */
package com.chinamobile.ots.util.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 异步HTTP请求的回调。在有Looper的线程上创建时，回调在该线程执行；
 * 在没有Looper的线程（例如Timer线程）上创建时，回调直接在请求线程执行。
 */
public class AsyncHttpResponseHandler {

	private static final int SUCCESS_MESSAGE = 0;
	private static final int FAILURE_MESSAGE = 1;

	/**
	 * Null when the handler is created on a thread without a Looper, in which case sendMessage
	 * calls handleMessage directly.
	 */
	private Handler handler;

	public AsyncHttpResponseHandler() {
		if (Looper.myLooper() != null) {
			// Bound to the creating thread's Looper, so messages from the request thread are
			// queued back to that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * 请求成功（状态码小于300）
	 * @param content 响应内容
	 */
	public void onSuccess(String content) {
	}

	/**
	 * 请求失败
	 * @param error 异常
	 * @param content 已收到的响应内容，可能为null
	 */
	public void onFailure(Throwable error, String content) {
	}

	/**
	 * 请求线程收到响应后调用，读出响应内容并分发
	 */
	protected void sendResponseMessage(HttpResponse response) {
		// The body is read before the status is checked, so a failure still carries the server's
		// content. For example, status 404 with body "x" gives onFailure(HttpResponseException
		// 404, "x"). A read error reports failure with null content and stops.
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(responseBody);
		}
	}

	protected void sendSuccessMessage(String responseBody) {
		sendMessage(Message.obtain(null, SUCCESS_MESSAGE, responseBody));
	}

	protected void sendFailureMessage(Throwable error, String responseBody) {
		// The failure payload is a two-element array, error first and body second, and
		// handleMessage unpacks it in that order.
		sendMessage(Message.obtain(null, FAILURE_MESSAGE, new Object[] { error, responseBody }));
	}

	private void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			onSuccess((String) msg.obj);
			break;
		case FAILURE_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			onFailure((Throwable) response[0], (String) response[1]);
			break;
		}
	}
}
