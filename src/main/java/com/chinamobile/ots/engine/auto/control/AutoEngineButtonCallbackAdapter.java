/*
 * Bridges the floating control button to the engine. A stop press stops the running executors. A
 * start press reruns the stored case paths with the manager's stored concurrency and remote flags,
 * going straight to execution rather than reopening the engine view.
 */
package com.chinamobile.ots.engine.auto.control;

import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonCallBack;

class AutoEngineButtonCallbackAdapter implements AutoEngineButtonCallBack {

	private final AutoEngineManager manager;
	final AutoEngineUIController uiController;

	AutoEngineButtonCallbackAdapter(AutoEngineUIController uiController, AutoEngineManager manager) {
		this.uiController = uiController;
		this.manager = manager;
	}

	@Override
	public void stopTest() {
		manager.stopTestEngine();
	}

	@Override
	public void startTest() {
		manager.startTestEngine(uiController.title, manager.getCasePaths(), false,
		        manager.ismIsExecuteConcurrently(), manager.isRemoteTask());
	}
}
