/*
 * Abstract executor that keeps the request, response, listener and terminated flag in plain fields
 * behind the IExecutor accessors, leaving execute to subclasses. The fields are set and read
 * without synchronization, while execute itself runs on a pool worker thread.
 */
package com.chinamobile.ots.engine.executor.model;

import com.chinamobile.ots.engine.executor.data.ExecutorListener;
import com.chinamobile.ots.engine.executor.data.ExecutorRequest;
import com.chinamobile.ots.engine.executor.data.ExecutorResponse;

/**
 * 基执行器
 */
public abstract class BaseExecutor implements IExecutor {

    private ExecutorListener listener = null;

    private ExecutorRequest request = null;

    private ExecutorResponse response = null;

    /**
     * Starts false; this class only stores it, so stopping work early depends on the subclass's
     * execute reading isTerminated.
     */
    private boolean terminated = false;

    @Override
    public void setRequest(ExecutorRequest request) {
        this.request = request;
    }

    @Override
    public ExecutorRequest getRequest() {
        return this.request;
    }

    @Override
    public void setResponse(ExecutorResponse response) {
        this.response = response;
    }

    @Override
    public ExecutorResponse getResponse() {
        return this.response;
    }

    @Override
    public void setExecutorListener(ExecutorListener listener) {
        this.listener = listener;
    }

    @Override
    public ExecutorListener getExecutorListener() {
        return this.listener;
    }

    @Override
    public void setTerminated(boolean state) {
    	this.terminated = state;
    }

    @Override
    public boolean isTerminated() {
        return this.terminated;
    }

}
