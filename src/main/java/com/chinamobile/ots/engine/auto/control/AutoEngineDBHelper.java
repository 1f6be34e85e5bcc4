/*
 * Records case execution in the user-behaviour database by listening to per-case UI events. A
 * case's start is logged under its trimmed ID, KPI progress is stored through a filter, and its
 * end is logged with the finish messages. The monitor is cleared when the whole case run finishes,
 * and task-level and aggregate progress events are ignored.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIObserver;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;

import java.util.ArrayList;
import java.util.List;

public class AutoEngineDBHelper implements AutoEngineExecutionUIObserver {

    /**
     * Set only by the Context constructor, and used by every callback that records data.
     */
    private UserBehaviorMonitor behaviorMonitor = null;

    public AutoEngineDBHelper(Context context) {
        behaviorMonitor = new UserBehaviorMonitor(context);
    }

    public AutoEngineDBHelper() {
    }

    @Override
    public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteObj) {
        String fullName = caseExecuteObj.getExecute_case_id();
        // keep only the part before the first dot, if any
        String name = fullName.contains(".") ? fullName.split("\\.")[0] : fullName;
        // An ID such as "http.2" is recorded as "http", together with the OTS package name taken
        // from the environment info.
        behaviorMonitor.recordBeginningAction(
                name, 3, EnvironmentInfo.getInstance().getOtsInfo()
                        .getOtsPackageName());
    }

    @Override
    public void onSingleCaseProgress(CaseObject caseobj, ArrayList paramList) {
        behaviorMonitor.insertKpiToDBWithFilter(caseobj, paramList);
    }

    @Override
    public void onSingleCaseFinish(String... msgs) {
        behaviorMonitor.recordEndingActionIntoDB(msgs);
    }

    @Override
    public void onCaseFinish() {
        // Resets the monitor when the whole case run ends, as distinct from the per-case finish
        // above.
        behaviorMonitor.clear();
    }

    @Override
    public void onCaseProgress() {
    }

    @Override
    public void onCaseInterrupt() {
    }

    @Override
    public void onCaseStart(List<String> caseParameterList) {
    }

    @Override
    public void onTaskStart(int total) {
    }

    @Override
    public void onSingleTaskStart(TaskObject task, int start, int total) {
    }

    @Override
    public void onSingleTaskFinish(TaskObject task) {
    }

    @Override
    public void onTaskInterrupt() {
    }

    @Override
    public void onTaskFinish() {
    }
}
