/*
 * Contract for a unit of work that carries its own request, response and listener. An executor is
 * configured through the setters and then run with execute. A terminated flag can be set and
 * queried from outside while it runs.
 */
package com.chinamobile.ots.engine.executor.model;

import com.chinamobile.ots.engine.executor.data.ExecutorListener;
import com.chinamobile.ots.engine.executor.data.ExecutorRequest;
import com.chinamobile.ots.engine.executor.data.ExecutorResponse;

/**
 * 执行单元，由ExecutorThread从队列取出后执行
 */
public interface IExecutor {

    public void execute();

    public void setRequest(ExecutorRequest request);

    public ExecutorRequest getRequest();

    public void setResponse(ExecutorResponse response);

    public ExecutorResponse getResponse();

    public void setExecutorListener(ExecutorListener listener);

    public ExecutorListener getExecutorListener();

    public void setTerminated(boolean state);

    public boolean isTerminated();
}
