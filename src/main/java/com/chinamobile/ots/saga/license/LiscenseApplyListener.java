/*
 * Either callback receives the raw response text as a string.
 */
package com.chinamobile.ots.saga.license;

/**
 * license申请（注册）结果回调
 */
public interface LiscenseApplyListener {

	public void onSuccess(String response);

	public void onFailure(String response);
}
