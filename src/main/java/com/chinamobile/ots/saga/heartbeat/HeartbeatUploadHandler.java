/*
 * Collects the reply of each asynchronous replay of a stored heartbeat into a buffer shared across
 * one upload batch.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;

/**
 * 心跳上传回调类
 */
class HeartbeatUploadHandler extends AsyncHttpResponseHandler {

	private final StringBuffer result;
	final HeartBeatManager manager;

	HeartbeatUploadHandler(HeartBeatManager manager,
			StringBuffer result) {
		this.manager = manager;
		this.result = result;
	}

	@Override
	public void onSuccess(String response) {
		// Each reply is followed by "--", so two successes give "a--b--".
		result.append(response + "--");
	}
}
