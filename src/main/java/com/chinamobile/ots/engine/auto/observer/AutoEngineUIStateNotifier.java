/*
 * Relays screen lifecycle events (create, start, resume, pause, stop and destroy) to a global list
 * of UI observers, and on create also hands each observer the view container. Each notify method
 * loops over the observers in registration order and invokes the callback of the same name. The
 * code itself enforces no order between these calls.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AutoEngineUI与Activity声明周期之间的对应
 */
public class AutoEngineUIStateNotifier
{
    /**
     * Copy-on-write, so an observer may unregister itself inside a callback such as onDestory
     * without disturbing the loop that is calling it.
     */
    private CopyOnWriteArrayList observers = new CopyOnWriteArrayList();

    private AutoEngineUIStateNotifier()
    {

    }

    private static class InstanceHolder
    {
        private static final AutoEngineUIStateNotifier instance = new AutoEngineUIStateNotifier();
    }

    public static AutoEngineUIStateNotifier getInstance()
    {
        return AutoEngineUIStateNotifier.InstanceHolder.instance;
    }

    /**
     * Skips an observer already present by equals, so each observer gets one callback per
     * lifecycle event.
     */
    public void register(AutoEngineUIObserver observer)
    {
        if (!AutoEngineUIStateNotifier.getInstance().getObservers().contains(observer))
        {
            AutoEngineUIStateNotifier.getInstance().getObservers().add(observer);
        }
    }

    public void unregister(AutoEngineUIObserver observer)
    {
        if (AutoEngineUIStateNotifier.getInstance().getObservers().contains(observer))
        {
            AutoEngineUIStateNotifier.getInstance().getObservers().remove(observer);
        }
    }

    public void unregisterAll()
    {
        AutoEngineUIStateNotifier.getInstance().getObservers().clear();
    }

    /**
     * The same container reference goes to every observer.
     */
    public void notifyOnCreate(AutoEngineViewContainer autoEngineViewContainer)
    {
        for (AutoEngineUIObserver observer : (CopyOnWriteArrayList<AutoEngineUIObserver>) AutoEngineUIStateNotifier.getInstance().getObservers())
        {
            observer.onCreate(autoEngineViewContainer);
        }
    }

    public void notifyOnResume()
    {
        for (AutoEngineUIObserver observer : (CopyOnWriteArrayList<AutoEngineUIObserver>) AutoEngineUIStateNotifier.getInstance().getObservers())
        {
            observer.onResume();
        }
    }

    public void notifyOnPause()
    {
        for (AutoEngineUIObserver observer : (CopyOnWriteArrayList<AutoEngineUIObserver>) AutoEngineUIStateNotifier.getInstance().getObservers())
        {
            observer.onPause();
        }
    }

    public void notifyOnStart()
    {
        for (AutoEngineUIObserver observer : (CopyOnWriteArrayList<AutoEngineUIObserver>) AutoEngineUIStateNotifier.getInstance().getObservers())
        {
            observer.onStart();
        }
    }

    public void notifyOnStop()
    {
        for (AutoEngineUIObserver observer : (CopyOnWriteArrayList<AutoEngineUIObserver>) AutoEngineUIStateNotifier.getInstance().getObservers())
        {
            observer.onStop();
        }
    }

    /**
     * Calls onDestory but does not unregister anyone; observers stay registered until unregister
     * or unregisterAll removes them.
     */
    public void notifyOnDestory()
    {
        for (AutoEngineUIObserver observer : (CopyOnWriteArrayList<AutoEngineUIObserver>) AutoEngineUIStateNotifier.getInstance().getObservers())
        {
            observer.onDestory();
        }
    }

    /**
     * Returns the live list used by all the methods above.
     */
    private CopyOnWriteArrayList getObservers()
    {
        return observers;
    }

}
