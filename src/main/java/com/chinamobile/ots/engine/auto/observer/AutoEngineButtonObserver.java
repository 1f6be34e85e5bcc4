/*
 * Callback pair an implementer supplies for connect and disconnect events.
 */
package com.chinamobile.ots.engine.auto.observer;

/**
 * 悬浮按钮服务连接状态的监听
 */
public interface AutoEngineButtonObserver
{
    public void connect();

    public void disconnect();
}
