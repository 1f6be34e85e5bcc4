package com.melderio.client.httpservice.aidl;

import android.os.IInterface;

/**
 * RemoteService接口类
 */
public interface RemoteService extends IInterface {

	/**
	 * 执行一个请求
	 * @param remoteRequest 远程请求
	 * @param respBinder 远程回复服务
	 */
	void send(RemoteRequest remoteRequest, IRemoteCallBack respBinder);
	
	/**
	 * 登录接口
	 * @param callBack 登录回调
	 */
	public boolean registerLoginCallBack(IRemoteLoginCallBack callBack);
	
	/**
	 * isConnected
	 */
	public boolean isConnected();


	/**
	 * invoke the another process method
	 */
	public String invoke(String className, String methodName);

}
