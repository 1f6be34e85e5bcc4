/*
 * Sends HTTP GET and POST requests to addresses passed through SagaUrl.toServer. The asynchronous
 * client runs them on a shared thread pool and delivers results to an AsyncHttpResponseHandler.
 * The synchronous client runs them on the caller's thread and returns the body as a string. Both
 * clients build a fresh DefaultHttpClient with 15-second connect and read timeouts for every
 * request, so no connections are shared between calls. Each client is a process-wide instance held
 * in a static field.
 */
package com.chinamobile.ots.util.http.manager;

import android.content.Context;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.AsyncHttpRequest;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.log.OTSLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与CTP服务器通信的HTTP客户端：异步客户端在线程池中执行请求并通过AsyncHttpResponseHandler回调，
 * 同步客户端在调用线程中执行请求并返回响应内容
 */
public class OTSHttpClientManager {

	private static final String TAG = "OTSHttpClientManager";
	private static final int TIMEOUT = 15 * 1000;

	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private static SyncHttpClient syncHttpClient = new SyncHttpClient();

	public static AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	public static SyncHttpClient getSyncHttpClient() {
		return syncHttpClient;
	}

	private static HttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * contentType is set after the headers, so it replaces any Content-Type entry in headers; null
	 * arguments are simply skipped.
	 */
	private static HttpPost buildPost(String url, Header[] headers, HttpEntity entity, String contentType) {
		HttpPost post = new HttpPost(SagaUrl.toServer(url));
		if (headers != null) {
			post.setHeaders(headers);
		}
		if (entity != null) {
			post.setEntity(entity);
		}
		if (contentType != null) {
			post.setHeader("Content-Type", contentType);
		}
		return post;
	}

	/**
	 * 异步HTTP客户端
	 */
	public static class AsyncHttpClient {

		/**
		 * The cached pool starts a new thread whenever none is idle, so the number of concurrent
		 * requests is not capped.
		 */
		private final ExecutorService threadPool = Executors.newCachedThreadPool();

		public void get(String url, AsyncHttpResponseHandler responseHandler) {
			execute(new HttpGet(SagaUrl.toServer(url)), responseHandler);
		}

		public void post(Context context, String url, HttpEntity entity, String contentType,
				AsyncHttpResponseHandler responseHandler) {
			execute(buildPost(url, null, entity, contentType), responseHandler);
		}

		public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
				AsyncHttpResponseHandler responseHandler) {
			execute(buildPost(url, headers, entity, contentType), responseHandler);
		}

		private void execute(HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
			// The returned Future is discarded; results and errors reach the caller only through
			// the handler.
			threadPool.submit(new AsyncHttpRequest(createClient(), request, responseHandler));
		}
	}

	/**
	 * 同步HTTP客户端。请求失败时返回以"error"开头的说明文字
	 */
	public static class SyncHttpClient {

		/**
		 * Holds the status of the last request. It is reset to 0 when each request starts, so it
		 * stays 0 if the request failed before any response.
		 */
		private int responseCode = 0;

		public int getResponseCode() {
			return responseCode;
		}

		public String get(String url) {
			return execute(new HttpGet(SagaUrl.toServer(url)));
		}

		public String post(Context context, String url, Header[] headers, HttpEntity entity, String contentType) {
			return execute(buildPost(url, headers, entity, contentType));
		}

		/**
		 * Synchronized, so one request at a time updates responseCode. The body is returned for
		 * any status, including error statuses, so callers must check getResponseCode; a missing
		 * entity gives an empty string. For example, a SocketTimeoutException with message "timed
		 * out" gives "error: timed out, content: socket time out".
		 */
		private synchronized String execute(HttpUriRequest request) {
			responseCode = 0;
			try {
				HttpResponse response = createClient().execute(request);
				responseCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			} catch (Exception e) {
				OTSLog.e(TAG, request.getURI() + " failed: " + e.getMessage());
				return "error: " + e.getMessage() + ", content: " + AsyncHttpRequest.describeError(e);
			}
		}

		/**
		 * 下载文件到savePath
		 * @return 成功时为"200"，否则为状态码或错误说明
		 */
		public synchronized String download(String url, String savePath) {
			responseCode = 0;
			FileOutputStream fos = null;
			try {
				HttpResponse response = createClient().execute(new HttpGet(SagaUrl.toServer(url)));
				responseCode = response.getStatusLine().getStatusCode();
				// A non-200 status returns the code itself, for example "404", and writes nothing;
				// a 200 with no entity returns "200" the same way.
				if (responseCode != 200 || response.getEntity() == null) {
					return String.valueOf(responseCode);
				}
				File file = new File(savePath);
				// Missing parent directories are created, and an existing file at savePath is
				// overwritten.
				if (file.getParentFile() != null && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				InputStream is = response.getEntity().getContent();
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				return "200";
			} catch (Exception e) {
				OTSLog.e(TAG, url + " download failed: " + e.getMessage());
				return "error: " + e.getMessage();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
