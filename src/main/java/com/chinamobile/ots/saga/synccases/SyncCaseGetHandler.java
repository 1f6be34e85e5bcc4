/*
 * Receives the asynchronous reply to a case-sync request and feeds its decoded body through the
 * manager: parse the XML, group the cases by type, then start the download thread. The optional
 * listener hears onSuccess once that thread has been started, not when the downloads finish; on
 * failure it gets the error text instead.
 */
package com.chinamobile.ots.saga.synccases;

import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

class SyncCaseGetHandler extends AsyncHttpResponseHandler{

	final SyncCaseManager manager;
	/**
	 * The unencoded request URL, not the encoded one actually requested; onSuccess passes it to
	 * OTSCTPEncryptionUtil.decode along with the response.
	 */
	private final String url;
	private final SyncCaseGetListener listener;
	
	SyncCaseGetHandler(SyncCaseManager manager, String url, SyncCaseGetListener listener){
		this.manager = manager;
		this.url = url;
		this.listener = listener;
	}
	
	@Override
	protected void sendResponseMessage(HttpResponse response) {
		OTSLog.d(
				"",
				"111--SyncCaseUtil-responseCode-->"
						+ response.getStatusLine().getStatusCode());
		super.sendResponseMessage(response);
	}

	@Override
	public void onSuccess(String response) {
		String decodeUrl = OTSCTPEncryptionUtil.decode(url, response);

		OTSLog.d("", "111--SyncCaseUtil-onSuccess-response-->" + decodeUrl);
		// 1.解析XML
		List caseBeans = manager.parseXML2CaseBean(decodeUrl);
		// 2.按类型归类用例
		HashMap caseMap = manager.groupCasesByType(caseBeans);
		
		//3.启动线程开始下载用例
		manager.startDownload(caseMap);
		
		// Null when the caller used the two-argument doSyncCase.
		if (listener != null) {
			listener.onSuccess();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// getMessage() can be null, which string concatenation renders as "null".
		String res = "failure: " + error.getMessage() + ", content: " + content;
		OTSLog.e("", "111--SyncCaseUtil-onFailure-response-->" + res);
		if (listener != null) {
			listener.onFailure(res);
		}
	}
	
}
