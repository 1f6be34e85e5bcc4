/*
 * Gives empty bodies for the pre-start, success, failure, running and finish callbacks, so a
 * listener subclass overrides only the events it needs.
 */
package com.chinamobile.ots.engine.executor.data;

/**
 * 执行器事件监听适配器
 */
public class ExecutorListenerAdapter implements ExecutorListener {

	@Override
	public void onPreStart() {

	}
	
	@Override
	public void onSuccess(ExecutorResponse response) {

	}

	@Override
	public void onFailure(ExecutorResponse response) {

	}

	@Override
	public void onRunning(ExecutorResponse response) {

	}

	@Override
	public void onFinish() {
		
	}

}
