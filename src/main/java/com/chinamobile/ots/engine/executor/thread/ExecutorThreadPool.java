/*
 * Singleton holder of a fixed array of worker threads: open sizes the array, start creates and
 * starts one ExecutorThread per slot, and shutdown stops them all and drops the array. open must
 * come before start, and start does nothing while started is true.
 */
package com.chinamobile.ots.engine.executor.thread;

/**
 * 执行器线程池
 */
public class ExecutorThreadPool {

    private static ExecutorThreadPool instance = null;

    private int size = 1;

    private ExecutorThread[] threads = null;

    private boolean started = false;

    private ExecutorThreadPool() {
    }

    public static ExecutorThreadPool getInstance() {
        if (instance == null) {
            instance = new ExecutorThreadPool();
        }
        return instance;
    }

    public void open(int size) {
        this.size = size;
        this.threads = new ExecutorThread[this.size];
    }

    public void start() {
        if (!started) {
            for (int i = 0; i < this.threads.length; i++) {
                this.threads[i] = new ExecutorThread(i);
                this.threads[i].start();
            }
            started = true;
        }
    }

    public void shutdown() {
        if (started) {
            for (ExecutorThread thread : this.threads) {
            	thread.stop();
            }
            // With the array now null, start needs another open first; reOpen calls shutdown, open
            // and start in that order.
            this.threads = null;
            started = false;
        }
    }
    
    public void reOpen(int size) {
    	this.shutdown();
    	this.open(size);
    	this.start();
    }
}
