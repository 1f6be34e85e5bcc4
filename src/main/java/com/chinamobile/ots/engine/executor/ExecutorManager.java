package com.chinamobile.ots.engine.executor;

import com.chinamobile.ots.engine.executor.control.ExecutorDispatcher;
import com.chinamobile.ots.engine.executor.data.ExecutorListener;
import com.chinamobile.ots.engine.executor.data.ExecutorRequest;
import com.chinamobile.ots.engine.executor.model.IExecutor;
import com.chinamobile.ots.util.exception.OTSNoSuchExecutorExecption;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Class ExecutorManager 执行管理类，单例类
 */
public class ExecutorManager {

    private static ExecutorManager instance = null;

    private boolean initialized = false;

    private Map executorClasses = null;

    /**
     * Starts the dispatcher queue when the single instance is created.
     */
    private ExecutorManager () {
        if (!initialized) {
            executorClasses = new HashMap();
            this.executeExecutorQueue();
            initialized = true;
        }
    }

    /**
     * Lazy singleton; the first call also starts the dispatcher queue.
     */
    public static ExecutorManager getInstance() {
        if (instance == null)
            instance = new ExecutorManager();
        return instance;
    }

    /**
     * Method <code>executeExecutorQueue</code>
     *    开启执行管理类
     */
    private void executeExecutorQueue() {
        ExecutorDispatcher.getInstance().executeExecutorQueue();
    }

    /**
     * Method <code>close</code>
     *   关闭执行分发器，线程池中的线程结束执行
     */
    public void close() {
        ExecutorDispatcher.getInstance().closeDispatcher();
    }

    /**
     * Method <code>reSizeExecotorConcurrentCapacity</code>
     *   更改线程池可并发的最大线程数量
     * @param threadCount 线程池数量
     */
    public void reSizeExecotorConcurrentCapacity(int threadCount) {
        ExecutorDispatcher.getInstance().reSizeExecutorThreadPool(threadCount);
    }

    /**
     * Method <code>register</code>
     *    注册执行单元
     * @param name 名称
     * @param clazz 执行单元
     */
    public void   register(String name, Class clazz) {
        // A null class is ignored; registering a name again replaces the earlier class.
        if (executorClasses != null && clazz != null)
            executorClasses.put(name, clazz);
    }

    /**
     * Method <code>unregister</code>
     *    注销执行单元
     * @param name 名称
     */
    public void unregister(String name) {
        if (executorClasses != null)
            executorClasses.remove(name);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行根据名称注册过的执行单元
     * @param name 名称
     * @param request 执行请求
     * @param listener 回调监听器
     */
    public void doExecutor(String name, ExecutorRequest request,
                           ExecutorListener listener) throws OTSNoSuchExecutorExecption {
        // Name-based overloads build a new instance per call and throw when the name cannot be
        // turned into an executor; the IExecutor overloads never throw this.
        IExecutor executor = createExecutor(name);
        doExecutor(executor, request, listener);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行根据名称注册过的执行单元
     * @param name 名称
     * @param listener 回调监听器
     */
    public void doExecutor(String name, ExecutorListener listener)
            throws OTSNoSuchExecutorExecption {
        IExecutor executor = createExecutor(name);
        doExecutor(executor, listener);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行根据名称注册过的执行单元
     * @param name 名称
     * @param request 执行请求
     */
    public void doExecutor(String name, ExecutorRequest request)
            throws OTSNoSuchExecutorExecption {
        IExecutor executor = createExecutor(name);
        doExecutor(executor, request);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行单元
     * @param name 名称
     */
    public void doExecutor(String name)
            throws OTSNoSuchExecutorExecption {
        IExecutor executor = createExecutor(name);
        doExecutor(executor);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行单元
     * @param executor 执行单元
     * @param request 执行请求
     * @param listener 回调监听器
     */
    public void doExecutor(IExecutor executor, ExecutorRequest request,
                           ExecutorListener listener) {
        // A null executor is ignored silently; a null request or listener is passed on as is.
        if (executor != null) {
            executor.setRequest(request);
            executor.setExecutorListener(listener);
            ExecutorDispatcher.getInstance().enqueue(executor);
        }
    }

    /**
     * Method <code>doExecutor</code>
     *    执行单元
     * @param executor 执行单元
     * @param listener 回调监听器
     */
    public void doExecutor(IExecutor executor, ExecutorListener listener) {
        doExecutor(executor, null, listener);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行单元
     * @param executor 执行单元
     * @param request 执行请求
     */
    public void doExecutor(IExecutor executor, ExecutorRequest request) {
        doExecutor(executor, request, null);
    }

    /**
     * Method <code>doExecutor</code>
     *    执行
     * @param executor 执行单元
     */
    public void doExecutor(IExecutor executor) {
        doExecutor(executor, null, null);
    }

    private IExecutor createExecutor(String name)
            throws OTSNoSuchExecutorExecption {
        // A missing name and a name mapped to null both fail as not found.
        if (!executorClasses.containsKey(name))
            throw new OTSNoSuchExecutorExecption("Executor: " + name + "未找到");

        IExecutor executor = null;
        Class clazz = (Class)executorClasses.get(name);
        if (clazz == null)
            throw new OTSNoSuchExecutorExecption("Executor: " + name + "未找到");

        // Interfaces and abstract classes are rejected as not implemented before any instantiation
        // is tried.
        int modifiers = clazz.getModifiers();
        if ((modifiers & Modifier.INTERFACE) != 0 ||
                (modifiers & Modifier.ABSTRACT) != 0)
            throw new OTSNoSuchExecutorExecption("Executor: " + name + "未实现");

        // Needs an accessible no-argument constructor. Any failure here, including a class that is
        // not an IExecutor since the cast is inside the try, is reported as not found.
        try {
            executor = (IExecutor)clazz.newInstance();
        } catch(Exception e) {
            throw new OTSNoSuchExecutorExecption("Executor: " + name + "未找到");
        }

        return executor;
    }

}
