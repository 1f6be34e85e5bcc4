/*
 * Unbounded FIFO of executors backed by LinkedBlockingQueue; enqueue does not block, and dequeue
 * blocks the calling worker until an executor arrives or the thread is interrupted.
 */
package com.chinamobile.ots.engine.executor.control;

import com.chinamobile.ots.engine.executor.model.IExecutor;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 执行器队列
 */
public class ExecutorQueue {

    private LinkedBlockingQueue queue = null;

    public ExecutorQueue() {
        this.queue = new LinkedBlockingQueue();
    }

    public void enqueue(IExecutor executor) {
        queue.add(executor);
    }

    public IExecutor dequeue() throws InterruptedException {
        return (IExecutor) queue.take();
    }

    public synchronized void clear() {
        queue.clear();
    }
}
