/*
 * Routes execution events from each AutoEngineManager only to the observers registered for that
 * manager, so several managers can run side by side without their observers seeing each other's
 * cases and tasks. A HashMap keyed by manager holds one copy-on-write observer list per manager,
 * and register creates that list on first use. Every notify method looks the list up and calls the
 * matching callback on each observer in registration order. Case-level events also write a debug
 * log line. A manager with no list entry is silently ignored.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AutoEngine与上层执行状态之间的对应
 */
public class AutoEngineExecutionStateNotifier
{
    /**
     * Maps a manager to its CopyOnWriteArrayList of observers. Lookups use the manager's equals
     * and hashCode, and an entry stays in place after its observers are removed until
     * unregisterAll clears the whole map.
     */
    private Map managerObservers = new HashMap<>();

    private AutoEngineExecutionStateNotifier()
    {

    }

    private static class InstanceHolder
    {
        /**
         * The JVM initializes the holder class once, on the first getInstance call, so every
         * caller shares this one notifier and its map.
         */
        private static final AutoEngineExecutionStateNotifier instance = new AutoEngineExecutionStateNotifier();
    }

    public static AutoEngineExecutionStateNotifier getInstance()
    {
        return AutoEngineExecutionStateNotifier.InstanceHolder.instance;
    }

    /**
     * Creates the manager's list on its first registration, then adds the observer only if an
     * equal one is not already in it. For example, registering observers A, B, A for manager M
     * leaves M mapped to [A, B].
     */
    public void register(AutoEngineManager autoEngineManager, AutoEngineExecutionObserver observer)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) == null)
        {
            getManagerObservers().put(autoEngineManager, new CopyOnWriteArrayList<>());
        }

        if (!((CopyOnWriteArrayList) AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager)).contains(observer))
        {
            ((CopyOnWriteArrayList) AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager)).add(observer);
        }
    }

    /**
     * Does nothing when the manager has no list or the observer is not in it. Removing the last
     * observer leaves an empty list mapped to the manager rather than deleting the entry.
     */
    public void unregister(AutoEngineManager autoEngineManager, AutoEngineExecutionObserver observer)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null &&
                ((CopyOnWriteArrayList) AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager)).contains(observer))
        {
            ((CopyOnWriteArrayList) AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager)).remove(observer);
        }
    }

    /**
     * Drops every manager's list at once, so later notifications for any manager find no entry and
     * do nothing until register is called again.
     */
    public void unregisterAll()
    {
        getInstance().getManagerObservers().clear();
    }

    /**
     * Passes the same resFiles list to each observer; the log prints its size, or null when none
     * was given.
     */
    public void notifyOnCaseStart(AutoEngineManager autoEngineManager, List resFiles)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onCaseStart(resFiles);
            }
            // The log runs after all callbacks and whenever the manager has an entry, even an
            // empty list, so a manager whose observers were all unregistered still produces this
            // line.
            OTSLog.d("", " onCaseStart--filesnum->" + (resFiles == null ? "null" : resFiles.size()) + "\r\n");
        }

    }

    public void notifyOnProgress(AutoEngineManager autoEngineManager)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onCaseProgress();
            }
            OTSLog.d("", " onCaseProgress--->\r\n");
        }

    }

    public void notifyOnCaseInterrupt(AutoEngineManager autoEngineManager)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onCaseInterrupt();
            }
            OTSLog.d("", " notifyOnCaseInterrupt--->\r\n");
        }
    }

    public void notifyOnCaseFinish(AutoEngineManager autoEngineManager)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onCaseFinish();
            }
            OTSLog.d("", " onCaseFinish--->\r\n");
        }
    }

    /**
     * Logs the status object's toString after the callbacks, printing null when the argument is
     * null.
     */
    public void notifyOnSingleCasePreStart(AutoEngineManager autoEngineManager, CaseExecuteStatusObject caseExecuteStatusObject)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onSingleCasePreStart(caseExecuteStatusObject);
            }
            OTSLog.d("", " onSingleCasePreStart--->" + (caseExecuteStatusObject == null ? "null" : caseExecuteStatusObject.toString()) + "\r\n");
        }
    }

    public void notifyOnSingleCaseProgress(AutoEngineManager autoEngineManager, CaseObject caseObject, ArrayList categoryIds)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            // Copies categoryIds once before the loop, so every observer receives this same new
            // list instead of the caller's. Later changes the caller makes to categoryIds do not
            // reach observers, but one observer's change to the copy is seen by the observers
            // called after it.
            ArrayList caseIdentifierIds = new ArrayList(categoryIds);
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onSingleCaseProgress(caseObject, caseIdentifierIds);
            }
            OTSLog.d("", " onSingleCaseProgress--->" + (categoryIds == null ? "null" : categoryIds.toString()) + "\r\n");
        }
    }

    /**
     * Forwards the whole reportUrls array to each observer, then joins the URLs into one log line.
     */
    public void notifyOnSingleCaseFinish(AutoEngineManager autoEngineManager, String... reportUrls)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onSingleCaseFinish(reportUrls);
            }
            // Each URL is followed by a comma, so reports a and b give the string a,b, with a
            // trailing comma; with no URLs the string stays empty.
            String outputStr = "";
            for (String reportUrl : reportUrls)
            {
                outputStr = outputStr + reportUrl + ",";
            }
            OTSLog.d("", " onSingleCaseFinish--report->" + outputStr + "\r\n");
        }
    }

    /**
     * This and the task-level notifications after it call their observers without writing any log
     * line.
     */
    public void notifyOnSingleTaskStart(AutoEngineManager autoEngineManager, TaskObject taskObject, int size, int step)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onSingleTaskStart(taskObject, size, step);
            }
        }
    }

    public void notifyOnSingleTaskFinish(AutoEngineManager autoEngineManager, TaskObject taskObject)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onSingleTaskFinish(taskObject);
            }
        }
    }

    public void notifyOnTaskStart(AutoEngineManager autoEngineManager, int taskSize)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onTaskStart(taskSize);
            }
        }
    }

    public void notifyOnTaskInterrupt(AutoEngineManager autoEngineManager)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onTaskInterrupt();
            }
        }
    }

    public void notifyOnTaskFinish(AutoEngineManager autoEngineManager)
    {
        if (AutoEngineExecutionStateNotifier.getInstance().getManagerObservers().get(autoEngineManager) != null)
        {
            for (AutoEngineExecutionObserver observer : (CopyOnWriteArrayList<AutoEngineExecutionObserver>) AutoEngineExecutionStateNotifier.getInstance()
                    .getManagerObservers().get(autoEngineManager))
            {
                observer.onTaskFinish();
            }
        }
    }

    /**
     * Returns the live map itself, so the public methods above read and change the shared state
     * directly.
     */
    private Map getManagerObservers()
    {
        return managerObservers;
    }

}
