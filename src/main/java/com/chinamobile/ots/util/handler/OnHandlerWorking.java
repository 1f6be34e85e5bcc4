/*
 * Callback that takes an argument array and returns a single result object of any type.
 */
package com.chinamobile.ots.util.handler;

/**
 * HandlerWorkThread中执行的工作，返回值即为执行结果
 */
public interface OnHandlerWorking {

	public Object handlerWorking(Object[] params);
}
