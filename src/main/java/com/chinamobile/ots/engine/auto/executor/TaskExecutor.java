/*
 * Runs plan tasks one after another on a background thread. startRemoteCases turns each zipped
 * plan file into a TaskObject through CaseFileParser and gives it a CaseExecutor over the scripts
 * found; run then walks that map, sending status 101 before a task, an optional 102 heartbeat
 * while it runs and 103 after it, and notifying listeners at the start and end. stopTasks shares
 * the stopRequested and taskFinished flags with that loop to halt it and wait.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskExecutor implements Runnable {
	private WeakReference contextRef;
	private List remoteFiles;

	private List taskObjects;
	private CaseFileParser caseFileParser;
	private TaskStatusRepoter statusReporter;
	/**
	 * True while idle; executeTasks clears it on entry and sets it again only after its loop ends.
	 */
	private boolean taskFinished = true;
	/**
	 * Only init clears it, so after stopTasks every later executeTasks loop ends before its first
	 * task.
	 */
	private boolean stopRequested = false;

	private List caseExecutors;
	private Map executorTaskMap = null;

	private AutoEngineManager engineManager = null;

	public TaskExecutor(Context c) {
		init(c);
	}

	public TaskExecutor(Context c,AutoEngineManager engineManager) {
		this.engineManager = engineManager;
		init(c);
	}

	@Override
	public void run() {
		// Reads the executorTaskMap field when the thread runs, so it uses whichever map the
		// latest startRemoteCases stored.
		executeTasks(executorTaskMap);
	}

	/**
	 * Each call adds to caseExecutors and puts its own tasks in a new map, then starts another
	 * thread over that map. A task whose items all lack a script still gets an executor.
	 */
	public void startRemoteCases(List remoteFiles) {
		this.remoteFiles = remoteFiles;
		taskObjects = caseFileParser.parseFilesToTaskObjects(this.remoteFiles);
		executorTaskMap = new HashMap();

		// 取出每个任务的脚本，每个任务的脚本交由一个CaseExecutor来执行处理
		for (TaskObject taskObject : (List<TaskObject>) taskObjects) {
			List caseScripts = new ArrayList();
			for (TaskObject.TaskItem taskItem : (List<TaskObject.TaskItem>) taskObject.taskItemList) {
				if (taskItem.scriptFile != null) {
					caseScripts.add(taskItem.scriptFile);
				}
			}
			CaseExecutor executor = new CaseExecutor((Context) contextRef.get(), true, caseScripts, taskObject,engineManager);
			caseExecutors.add(executor);

			executorTaskMap.put(executor, taskObject);
		}

		(new Thread(this)).start();
	}

	public void stopTasks() {
		stopRequested = true;
		// Each executor is asked to stop first; the loop below then polls every 50 ms until
		// executeTasks sets taskFinished, and returns at once if no run is in progress.
		Iterator iterator = caseExecutors.iterator();
		while (iterator.hasNext()) {
			CaseExecutor executor = (CaseExecutor) iterator.next();
			executor.stopLocalCases();
		}

		while (!isTaskFinish()) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	synchronized public boolean isTaskFinish() {
		return taskFinished;
	}

	private void init(Context c) {
		contextRef = new WeakReference(c);
		caseFileParser = new CaseFileParser(c,engineManager);
		// Plan directories replace the parser's case defaults, so unpacked plans and reports land
		// under the plan roots.
		caseFileParser.setExecutePath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		caseFileParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
		statusReporter = new TaskStatusRepoter(c);
		taskFinished = true;// 开始时是空闲状态
		stopRequested = false;// 是否停止执行任务标志
		caseExecutors = new ArrayList();
		executorTaskMap = new HashMap();
	}

	private void executeTasks(Map executorTask) {
		taskFinished = false;

		AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskStart(engineManager, executorTask.size());// task list count

		int index = 1;
		Iterator iter = executorTask.entrySet().iterator();

		// Order follows HashMap iteration, not the order of remoteFiles; stopRequested is checked
		// before each task and again before its cases start.
		while (iter.hasNext() && !stopRequested) {
			Map.Entry entry = (Map.Entry) iter.next();
			CaseExecutor executor = (CaseExecutor) entry.getKey();
			TaskObject taskObject = (TaskObject) entry.getValue();
			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskStart(engineManager, taskObject, index, executorTask.size());// task list index/count

			String scriptname = "";
			if (taskObject.taskItemList != null && !taskObject.taskItemList.isEmpty()) {
				// Status messages name only the first item's script.
				scriptname = ((TaskObject.TaskItem) taskObject.taskItemList.get(0)).scriptitem;
			}
			statusReporter.sendExecuteStatus(taskObject.getTaskname(), taskObject.getExcuteid() + "", "101",
					taskObject.getTaskID() + "", scriptname);

			if (!stopRequested) {
				executor.startRemoteCases();
			} else {
				break;
			}

			try {
				// A one-second pause after starting the cases comes before any heartbeat begins.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (taskObject.getHeartbeat() == 1) {
				String statusString = statusReporter.getStatusString(taskObject.getTaskname(), taskObject.getExcuteid() + "", "102",
						taskObject.getTaskID() + "", scriptname);
				// The heartbeat repeats the 102 status at the task's interval while the cases run
				// and is stopped once they end.
				statusReporter.startReportStatusTask(statusString, taskObject.getInterval());
			}

			executor.waitForAllCaseExecuteManagerThreadsEnd();

			if (taskObject.getHeartbeat() == 1) {
				statusReporter.stopReportStatusTask();
			}

			statusReporter.sendExecuteStatus(taskObject.getTaskname(), taskObject.getExcuteid() + "", "103",
					taskObject.getTaskID() + "", scriptname);
			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskFinish(engineManager, taskObject);// task finish

			index++;
			if (taskObject.getHeartbeat() == 1)
				;

			try {
				// The same interval is then a pause in milliseconds before the next task, 1 by
				// default.
				Thread.sleep(taskObject.getInterval());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Set both when the loop ends normally and when it is stopped, which is what stopTasks
		// waits for.
		taskFinished = true;
		AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskFinish(engineManager);// all task finish
	}
}
