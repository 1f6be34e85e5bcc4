/*
 * Two actions a button implementation invokes: begin a test and stop one.
 */
package com.chinamobile.ots.engine.auto.view.button;

/**
 * 悬浮按钮的开始/停止操作
 */
public interface AutoEngineButtonCallBack {

	public void startTest();

	public void stopTest();
}
