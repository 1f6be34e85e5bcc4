package com.melderio.client.httpservice.aidl;

import android.os.Bundle;

/**
 * Receives a request's result content together with its extras bundle.
 */
public interface ICallBack {

	/**
	 *  notifier
	 * @param content 内容
	 */
	void onResult(String content, Bundle extras);
}
