package com.melderio.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public interface NativeService {

	/**
	 *  执行一个请求
	 * @param nativeRequest 本地请求
	 * @param iCallBack 回调
	 */
	void execute(NativeRequest nativeRequest, ICallBack iCallBack);

}
