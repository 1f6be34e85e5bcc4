package com.chinamobile.ots.saga.login;

/**
 * 登录结果回调
 */
public interface LoginListener {

	/**
	 * 服务器有响应
	 * @param response 响应内容
	 */
	public void onSuccess(String response);

	/**
	 * 请求失败
	 * @param response 失败说明
	 */
	public void onFailuer(String response);
}
