package com.chinamobile.ots.engine.executor.data;

/**
 * 执行单元的请求
 */
public class ExecutorRequest {
}
