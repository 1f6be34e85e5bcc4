/*
 * Lifecycle callbacks for one executor: before start, while running, on success or failure, and at
 * finish.
 */
package com.chinamobile.ots.engine.executor.data;

/**
 * 执行单元各阶段的回调
 */
public interface ExecutorListener {

	public void onPreStart();

	public void onSuccess(ExecutorResponse response);

	public void onFailure(ExecutorResponse response);

	public void onRunning(ExecutorResponse response);

	public void onFinish();
}
