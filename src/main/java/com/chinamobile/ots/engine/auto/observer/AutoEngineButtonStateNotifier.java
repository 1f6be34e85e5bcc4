/*
 * Holds one process-wide list of button observers and tells each of them, in registration order,
 * when a connect or disconnect happens. Callers get the shared notifier from getInstance, register
 * observers, fire notifyOnConnect or notifyOnDisconnect, and unregister when done.
 */
package com.chinamobile.ots.engine.auto.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AutoEngine与上层点击按钮状态之间的对应
 */
public class AutoEngineButtonStateNotifier
{
    /**
     * Copy-on-write list, so each notify loop walks a snapshot. An observer that registers or
     * unregisters during a callback changes the list only for the next notification.
     */
    private CopyOnWriteArrayList observers = new CopyOnWriteArrayList();

    private AutoEngineButtonStateNotifier()
    {

    }

    private static class InstanceHolder
    {
        private static final AutoEngineButtonStateNotifier instance = new AutoEngineButtonStateNotifier();
    }

    public static AutoEngineButtonStateNotifier getInstance()
    {
        return AutoEngineButtonStateNotifier.InstanceHolder.instance;
    }

    /**
     * Duplicates are skipped by an equals-based contains check, so registering the same observer
     * twice still yields one callback per event.
     */
    public void register(AutoEngineButtonObserver observer)
    {
        if (!AutoEngineButtonStateNotifier.getInstance().getObservers().contains(observer))
        {
            AutoEngineButtonStateNotifier.getInstance().getObservers().add(observer);
        }
    }

    public void unregister(AutoEngineButtonObserver observer)
    {
        if (AutoEngineButtonStateNotifier.getInstance().getObservers().contains(observer))
        {
            AutoEngineButtonStateNotifier.getInstance().getObservers().remove(observer);
        }
    }

    public void unregisterAll()
    {
        AutoEngineButtonStateNotifier.getInstance().getObservers().clear();
    }

    public void notifyOnConnect()
    {
        for (AutoEngineButtonObserver observer : (CopyOnWriteArrayList<AutoEngineButtonObserver>) AutoEngineButtonStateNotifier.getInstance().getObservers())
        {
            observer.connect();
        }
    }

    public void notifyOnDisconnect()
    {
        for (AutoEngineButtonObserver observer : (CopyOnWriteArrayList<AutoEngineButtonObserver>) AutoEngineButtonStateNotifier.getInstance().getObservers())
        {
            observer.disconnect();
        }
    }

    private CopyOnWriteArrayList getObservers()
    {
        return observers;
    }

}
