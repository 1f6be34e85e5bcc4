/*
 * Entry point of the automatic test engine: it stores the run's settings (case paths, concurrency,
 * remote flag) and routes each start through the engine UI or directly to the execution
 * controller. The three- and four-argument startTestEngine overloads funnel into the five-argument
 * one, which records the settings so later restarts from the UI or the control button can read
 * them back through the getters. Stopping and observer registration are handed to the execution
 * controller and to the shared execution notifier, keyed by this manager.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.util.common.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AutoEngineManager {

	private WeakReference<Context> contextRef = null;

	private AutoEngineUIController uiController;

	private AutoEngineExecutionController executionController = null;

	private AutoEngineExecutionObserver executionObserver;

	private boolean executeConcurrently = false;

	private boolean remoteTask = false;

	private ArrayList selectedTasks;

	private ArrayList casePaths;

	private String language = "";

	private String appID = "";
	
	private String downloadFolder = "";

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
	
	public String getDownloadFolder() {
		return downloadFolder;
	}

	public void setDownloadFolder(String downloadFolder) {
		this.downloadFolder = downloadFolder;
	}

	public AutoEngineManager(Context context) {
		this.contextRef = new WeakReference<Context>(context);
		// Both controllers receive this manager, and the UI controller's button callback calls
		// back into it to start and stop.
		executionController = new AutoEngineExecutionController(context, this);
		uiController = new AutoEngineUIController(context, this);
	}

	public AutoEngineManager(Context context, boolean concurrent) {
		this(context);
		this.executeConcurrently = concurrent;
	}

	public boolean ismIsExecuteConcurrently() {
		return executeConcurrently;
	}

	public boolean isRemoteTask() {
		return remoteTask;
	}
	
	public ArrayList getCasePaths(){
		return casePaths;
	}

	/**
	 * Stores the paths but keeps the current concurrency setting and forces a local run; for
	 * example, a manager built with concurrent=true runs these paths concurrently.
	 */
	public void startTestEngine(String title, ArrayList casePaths, boolean isFloatConfigRequired) {
	    this.casePaths = casePaths;
		startTestEngine(title, casePaths, isFloatConfigRequired,
				executeConcurrently, false);

	}
	
	public void startTestEngine(String title, ArrayList casePaths, boolean isFloatConfigRequired, boolean isRemoteTask) {
	    this.casePaths = casePaths;
	    this.remoteTask = isRemoteTask;
		startTestEngine(title, casePaths, isFloatConfigRequired,
				executeConcurrently, isRemoteTask);
	}

	public void startTestEngine(String title, ArrayList casePaths,
			boolean isFloatConfigRequired, boolean isExecuteConcurrently,
            boolean isRemoteTask) {
	    this.casePaths = casePaths;
		this.executeConcurrently = isExecuteConcurrently;
		this.remoteTask = isRemoteTask;
		// When the engine view is required, the UI controller later starts the run by calling back
		// here with false and the stored settings; otherwise the run starts now.
		if (isFloatConfigRequired) {
			uiController.createEngineUI(title);
		} else {
			startSelectedTests(casePaths, isExecuteConcurrently,isRemoteTask);
		}
	}

	/**
	 * The list goes to the execution controller's two-argument startTest, which treats each string
	 * as case JSON; casePaths is cleared, so getCasePaths returns null afterwards.
	 */
	public void startTestEngine(ArrayList<String> caseFilePaths,
			boolean isExecuteConcurrently) {
	    this.casePaths = null;
        this.executeConcurrently = isExecuteConcurrently;
        this.remoteTask = false;
        executionController.startTest(caseFilePaths, isExecuteConcurrently);
	}

	public void stopTestEngine() {
		if (executionController != null) {
			executionController.stopTest();
		}
	}

	public void registerObserver(AutoEngineExecutionObserver observer) {
		// Only the latest observer is remembered, so unregisterObserver removes just that one from
		// the notifier.
		this.executionObserver = observer;
		AutoEngineExecutionStateNotifier.getInstance().register(this, observer);
	}

	public void unregisterObserver() {
		if (executionObserver != null) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(this,
					executionObserver);
		}
	}

	private void startSelectedTests(ArrayList casePaths,
			boolean isExecuteConcurrently, boolean isRemoteTask) {
		this.executeConcurrently = isExecuteConcurrently;
		// With no task selection the given paths run; an empty selection shows a toast and starts
		// nothing; otherwise the selected tasks run in place of the paths.
		if (selectedTasks == null) {
			executionController.startTest(casePaths, isExecuteConcurrently, isRemoteTask);
		} else {
			if (selectedTasks.isEmpty()) {
				ToastUtil.getInstance(contextRef.get()).showToast(
						contextRef.get().getString(
								R.string.plz_select_at_least_one_task), 0);
			} else {
				executionController
						.startTest(selectedTasks, isExecuteConcurrently, isRemoteTask);
			}
		}
	}
}
