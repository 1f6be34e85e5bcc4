/*
 * Holds one untyped payload; readers must cast what getData returns.
 */
package com.chinamobile.ots.engine.executor.data;

/**
 * 执行单元回调时带出的数据
 */
public class ExecutorResponse {

	private Object data = null;

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
