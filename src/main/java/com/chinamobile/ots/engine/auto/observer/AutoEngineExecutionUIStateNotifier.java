/*
 * Broadcasts the same case and task execution events as the per-manager notifier, but to a single
 * global list of UI observers, with no manager key and no logging. Observers register once through
 * getInstance and receive every event in registration order, whichever run emits it; unregister or
 * unregisterAll removes them. Each notify method simply loops over the list and calls the callback
 * of the same name.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AutoEngineUI与上层执行状态之间的对应
 */
public class AutoEngineExecutionUIStateNotifier
{
    /**
     * Copy-on-write list shared by all callers. Notify loops iterate a snapshot taken when the
     * loop starts, so registering or unregistering inside a callback takes effect from the next
     * event.
     */
    private CopyOnWriteArrayList observers = new CopyOnWriteArrayList();

    private AutoEngineExecutionUIStateNotifier()
    {

    }

    private static class InstanceHolder
    {
        /**
         * Built once by the JVM when getInstance first loads the holder class.
         */
        private static final AutoEngineExecutionUIStateNotifier instance = new AutoEngineExecutionUIStateNotifier();
    }

    public static AutoEngineExecutionUIStateNotifier getInstance()
    {
        return AutoEngineExecutionUIStateNotifier.InstanceHolder.instance;
    }

    /**
     * The contains check keeps one entry per equal observer, so registering an equal observer
     * again does not double its callbacks.
     */
    public void register(AutoEngineExecutionUIObserver observer)
    {
        if (!AutoEngineExecutionUIStateNotifier.getInstance().getObservers().contains(observer))
        {
            AutoEngineExecutionUIStateNotifier.getInstance().getObservers().add(observer);
        }
    }

    /**
     * Removing an observer that is absent is a no-op.
     */
    public void unregister(AutoEngineExecutionUIObserver observer)
    {
        if (AutoEngineExecutionUIStateNotifier.getInstance().getObservers().contains(observer))
        {
            AutoEngineExecutionUIStateNotifier.getInstance().getObservers().remove(observer);
        }
    }

    /**
     * Empties the list for every caller of the singleton, not just the one that registered.
     */
    public void unregisterAll()
    {
        AutoEngineExecutionUIStateNotifier.getInstance().getObservers().clear();
    }

    /**
     * With no observers registered the loop runs zero times and the event is dropped, as in every
     * notify method here.
     */
    public void notifyOnCaseStart(List resFiles)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onCaseStart(resFiles);
        }
    }

    public void notifyOnProgress()
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onCaseProgress();
        }
    }

    public void notifyOnCaseInterrupt()
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onCaseInterrupt();
        }
    }

    public void notifyOnCaseFinish()
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onCaseFinish();
        }
    }

    public void notifyOnSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatusObject)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onSingleCasePreStart(caseExecuteStatusObject);
        }
    }

    /**
     * Unlike the per-manager notifier, this passes categoryIds through without copying it, so
     * every observer and the caller hold the same list.
     */
    public void notifyOnSingleCaseProgress(CaseObject caseObject, ArrayList categoryIds)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onSingleCaseProgress(caseObject, categoryIds);
        }
    }

    /**
     * The reportUrls array is handed over as-is; a call with no arguments passes a zero-length
     * array.
     */
    public void notifyOnSingleCaseFinish(String... reportUrls)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onSingleCaseFinish(reportUrls);
        }
    }

    /**
     * size and step are forwarded unchanged; their meaning and range are left to the observer.
     */
    public void notifyOnSingleTaskStart(TaskObject taskObject, int size, int step)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onSingleTaskStart(taskObject, size, step);
        }
    }

    public void notifyOnSingleTaskFinish(TaskObject taskObject)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onSingleTaskFinish(taskObject);
        }
    }

    public void notifyOnTaskStart(int taskSize)
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onTaskStart(taskSize);
        }
    }

    public void notifyOnTaskInterrupt()
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onTaskInterrupt();
        }
    }

    public void notifyOnTaskFinish()
    {
        for (AutoEngineExecutionUIObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionUIObserver>) AutoEngineExecutionUIStateNotifier.getInstance().getObservers())
        {
            observer.onTaskFinish();
        }
    }

    /**
     * Hands out the live list, not a copy, so register and unregister change the shared set
     * directly.
     */
    private CopyOnWriteArrayList getObservers()
    {
        return observers;
    }

}
