/*
 * Worker that, on its own thread, takes the next executor from the dispatcher's shared queue and
 * runs it, repeating until stop is called or the blocking take is interrupted. stop sets the stop
 * flag and interrupts the thread, so a worker waiting on an empty queue wakes up and leaves the
 * loop; running is cleared once the loop ends.
 */
package com.chinamobile.ots.engine.executor.thread;

import com.chinamobile.ots.engine.executor.control.ExecutorDispatcher;
import com.chinamobile.ots.engine.executor.model.IExecutor;

/**
 * 执行器线程
 */
public class ExecutorThread implements Runnable {
    private Thread thread = null;

    private boolean running = false;

    private boolean stopRequested = true;
    
    private int threadID;

    public ExecutorThread(int threadID) {
    	this.threadID = threadID;
        this.thread = new Thread(this);
    }
    
    public boolean isRunning() {
    	return this.running;
    }
    
    public int getThreadID() {
    	return this.threadID;
    }

    public void start() {
        // flags are set before the thread starts so run() never sees the initial stop state
        this.running = true;
        this.stopRequested = false;
        this.thread.start();
    }

    public void stop() {
        this.stopRequested = true;
        this.thread.interrupt();
    }

    @Override
    public void run() {
        boolean isInterruptedException = false;
        while (!stopRequested) {
            IExecutor executor = null;
            try {
                executor = ExecutorDispatcher.getInstance().dequeue();
            } catch (InterruptedException e) {
            	isInterruptedException = true;
            }
            // Restores the interrupt status and exits, so an interrupt during the wait ends this
            // worker even when stopRequested was never set.
            if (isInterruptedException) {
            	Thread.currentThread().interrupt();
 				break;
            }
            if (executor != null) {
                // A RuntimeException from one executor is printed and the loop continues with the
                // next executor instead of ending the worker.
                try {
                    executor.execute();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        this.running = false;
    }
}
