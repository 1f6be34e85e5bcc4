/*
 * Singleton front end that owns a blocking queue of executors and the shared thread pool: callers
 * enqueue executors, executeExecutorQueue starts the pool's workers, and each worker pulls its
 * next executor through this dispatcher's dequeue. The constructor opens the pool with two threads
 * but does not start them, so queued work waits until executeExecutorQueue is called.
 */
package com.chinamobile.ots.engine.executor.control;

import com.chinamobile.ots.engine.executor.model.IExecutor;
import com.chinamobile.ots.engine.executor.thread.ExecutorThreadPool;

/**
 * 执行器调度者
 */
public class ExecutorDispatcher {

    private static ExecutorDispatcher instance = null;

    private ExecutorQueue queue = null;

    private ExecutorThreadPool threadPool = null;
    
    private boolean opened = false;

    private ExecutorDispatcher() {
    	if (!opened) {
    		this.queue = new ExecutorQueue();
    		this.threadPool = ExecutorThreadPool.getInstance();
    		this.threadPool.open(2);
    		opened = true;
    	}
    }

    public static ExecutorDispatcher getInstance() {
        if (instance == null) {
            instance = new ExecutorDispatcher();
        }
        return instance;
    }

    public void executeExecutorQueue() {
    	if (this.threadPool != null) {
    		this.threadPool.start();
    	}
    }

    public void enqueue(IExecutor executor) {
        this.queue.enqueue(executor);
    }

    public IExecutor dequeue() throws InterruptedException {
        return this.queue.dequeue();
    }

    public void clear() {
        this.queue.clear();
    }

    public void closeDispatcher() {
    	if (opened) {
    		this.queue.clear();
    		this.threadPool.shutdown();
    		opened = false;
    	}
    }
    
    /**
     * Stops the current workers and starts a new set of initSize threads; executors already in the
     * queue are kept and taken by the new threads.
     */
    public void reSizeExecutorThreadPool(int initSize) {
    	if (this.threadPool != null) {
    		this.threadPool.reOpen(initSize);
    	}
    }
}
