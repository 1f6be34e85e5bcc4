/*
 * Turns a start request into a fresh executor. File paths become File objects, which go to a
 * TaskExecutor for remote tasks or to a CaseExecutor for local cases, while JSON strings go
 * straight to a CaseExecutor. The context is held weakly and handed to each executor, and the
 * latest executor of each kind is kept so stopTest can halt it.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.executor.CaseExecutor;
import com.chinamobile.ots.engine.auto.executor.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoEngineExecutionController {
    private CaseExecutor caseExecutor = null;

    private TaskExecutor taskExecutor = null;
    /**
     * Held weakly so the controller does not keep the Context alive; get() returns null once it
     * has been collected.
     */
    private WeakReference<Context> contextRef = null;

    private List<File> caseFiles = null;

    private AutoEngineManager engineManager = null;

    public AutoEngineExecutionController(Context context,
            AutoEngineManager engineManager) {
        this.contextRef = new WeakReference<Context>(context);
        this.engineManager = engineManager;
        if (caseFiles == null) {
            caseFiles = new ArrayList<File>();
        }
    }

    public void startTest(ArrayList<String> caseFilePaths,
            boolean executeConcurrently, boolean isRemoteTask) {
        // The list is reused across runs, so it is emptied first; otherwise files from an earlier
        // run would be passed again.
        caseFiles.clear();
        for (String path : caseFilePaths) {
            caseFiles.add(new File(path));
        }
        if (isRemoteTask) {
            taskExecutor = new TaskExecutor(contextRef.get(), engineManager);
            taskExecutor.startRemoteCases(caseFiles);
        } else {
            caseExecutor = new CaseExecutor(contextRef.get(), engineManager);

            caseExecutor.startLocalCaseFiles(caseFiles, executeConcurrently);
        }
    }

    public void startTest(List<String> jsonStrs, boolean executeConcurrently) {
        if (jsonStrs != null && !jsonStrs.isEmpty()) {
            caseExecutor = new CaseExecutor(contextRef.get(), engineManager);
            caseExecutor.startLocalCaseJson(jsonStrs, executeConcurrently);
        }
    }

    /**
     * Stops every executor created so far, whichever kind, so a remote run and a local run started
     * one after the other are both halted.
     */
    public void stopTest() {
        if (caseExecutor != null) {
            caseExecutor.stopLocalCases();
        }
        if (taskExecutor != null) {
            taskExecutor.stopTasks();
        }
    }
}
