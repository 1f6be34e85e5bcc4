/*
 * Success carries no data; failure carries the response text.
 */
package com.chinamobile.ots.saga.synccases;

/**
 * 获取用例列表结果回调
 */
public interface SyncCaseGetListener {

	public void onSuccess();

	public void onFailure(String response);
}
