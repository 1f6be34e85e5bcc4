/*
 * Posts one status string to the task-state upload address, resolved through SagaUrl.toServer, in
 * a single timer run. Each run builds its own client with 5-second connect and read timeouts and
 * shuts its connection manager down in finally. Failures are only printed, so the caller never
 * learns whether the upload succeeded.
 */
package com.chinamobile.ots.engine.auto.executor;

import com.chinamobile.ots.saga.url.SagaUrl;

import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

// 以POST方式上传状态信息，连接与读取超时均为5s
class StatusUploadTask extends TimerTask {
	final TaskStatusRepoter repoter;
	private final String status;

	StatusUploadTask(TaskStatusRepoter repoter, String status) {
		this.repoter = repoter;
		this.status = status;
	}

	@Override
	public void run() {
		String urlString = SagaUrl.REMOTE_TASK_STATE_UPLOAD;
		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(SagaUrl.toServer(urlString));
			// The status text is sent unchanged as the request body, for example the JSON built by
			// getStatusString.
			StringEntity entity = new StringEntity(status);
			httpPost.setEntity(entity);
			HttpResponse httpResp = httpClient.execute(httpPost);
			int code = httpResp.getStatusLine().getStatusCode();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
