/*
 * Declares the callbacks for execution events at two levels: cases, whose start, progress,
 * interrupt and finish each have a hook, and tasks, with the matching task hooks. Implementers
 * must provide all twelve, even if some are left empty.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoEngineManager执行状态的监听，由AutoEngineExecutionStateNotifier按manager分发
 */
public interface AutoEngineExecutionObserver
{
    public void onCaseStart(List<String> executeCaseItemList);

    public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatusObject);

    /**
     * testItems is a raw ArrayList, so implementers receive elements as Object and must cast them.
     */
    public void onSingleCaseProgress(CaseObject caseObject, ArrayList testItems);

    /**
     * The varargs parameter may arrive as an empty array when no info strings are passed.
     */
    public void onSingleCaseFinish(String... infoStrings);

    public void onCaseProgress();

    public void onCaseInterrupt();

    public void onCaseFinish();

    public void onTaskStart(int taskNum);

    /**
     * currentTaskIndex and taskNum come together, so an implementer can report progress such as
     * index against total.
     */
    public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int taskNum);

    public void onSingleTaskFinish(TaskObject taskObject);

    public void onTaskInterrupt();

    public void onTaskFinish();
}
