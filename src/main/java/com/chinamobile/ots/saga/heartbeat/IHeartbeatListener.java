/*
 * Gets the heartbeat bean back with either the server result or an error message.
 */
package com.chinamobile.ots.saga.heartbeat;

/**
 * 心跳结果回调
 */
public interface IHeartbeatListener {

	public void onHeartbeatSuccess(HeartbeatBean hb, String result);

	public void onHeartbeatFailure(HeartbeatBean hb, String errorMsg);
}
