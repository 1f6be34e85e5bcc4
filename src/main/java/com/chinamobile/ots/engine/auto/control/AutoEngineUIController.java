/*
 * Drives the on-screen side of a run. createEngineUI registers this controller with the UI,
 * execution-UI and button notifiers and installs a forwarder that relays every engine execution
 * event to the execution-UI notifier. It then either starts the run at once, if the engine view is
 * already on top, or launches the view. The view's lifecycle binds, shows, hides and unbinds the
 * floating control button, and connect starts the run with the stored title and settings.
 * Execution-UI events update the system notification and button face, while taskRunning keeps case
 * events quiet during a task run.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineButtonObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineButtonStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineUIObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineUIStateNotifier;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;
import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonServiceManager;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.util.OTSSystemNotificationUtil;
import com.chinamobile.ots.util.common.ComponentUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoEngineUIController implements AutoEngineButtonObserver,AutoEngineExecutionUIObserver
,AutoEngineUIObserver{

	/**
	 * Owns the floating control button service; its callback routes button presses back to the
	 * manager.
	 */
	private AutoEngineButtonServiceManager buttonServiceManager;

	private WeakReference<Context> contextRef;

	private UiExecutionForwarder executionForwarder = null;
	/**
	 * True between onTaskStart and onTaskFinish; while it is set, case start and finish events
	 * leave the notification and button alone, so a task run shows one start and one finish.
	 */
	private boolean taskRunning = false;
	private AutoEngineViewContainer viewContainer;
	private AutoEngineManager manager;
	
	/**
	 * Package-private so the button callback can restart with the same title; set by showEngineUi.
	 */
	String title;

	public AutoEngineUIController(Context context, AutoEngineManager manager) {

		this.contextRef = new WeakReference<Context>(context);
		this.manager = manager;

		// creating notification and button
		buttonServiceManager = new AutoEngineButtonServiceManager(context);
		buttonServiceManager.setCallback(new AutoEngineButtonCallbackAdapter(this, manager));
	}

	/**
	 * Registers the state observers and shows the test engine view.
	 * 
	 * @param title
	 *            the title shown on the executing view
	 */
	public void createEngineUI(String title) {
	    registerStateObservers();
		showEngineUi(title);
	
	}



	private void registerStateObservers() {
		AutoEngineUIStateNotifier.getInstance().register(this);
		// Drops the forwarder from an earlier createEngineUI first, so repeated calls never leave
		// two forwarders relaying each event twice.
		if (executionForwarder != null) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(manager,
					executionForwarder);
		}
		executionForwarder = new UiExecutionForwarder(manager);
		AutoEngineExecutionStateNotifier.getInstance().register(manager, executionForwarder);
		AutoEngineExecutionUIStateNotifier.getInstance().register(this);
		AutoEngineButtonStateNotifier.getInstance().register(this);
	}

	private void unregisterStateObservers() {
		AutoEngineUIStateNotifier.getInstance().unregister(this);
		if (executionForwarder != null) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(manager,
					executionForwarder);
		}
		AutoEngineExecutionUIStateNotifier.getInstance().unregister(this);
		AutoEngineButtonStateNotifier.getInstance().unregister(this);
	}

	/**
	 * Starts the test directly if the engine view is already on top,
	 * otherwise launches the engine view.
	 * 
	 * @param title
	 *            the title shown on the executing view
	 */
	private void showEngineUi(String title) {
		this.title = title;
		String currentActivityName = ComponentUtil.getTopActivityName(contextRef.get());
		// If the engine view is already in front, the run starts here; passing false as the
		// float-config flag sends the manager straight to execution instead of back into
		// createEngineUI.
		if (currentActivityName.equals(AutoEngineViewContainer.class.getName())) {
			manager.startTestEngine(this.title, manager.getCasePaths(), false,
			        manager.ismIsExecuteConcurrently(), manager.isRemoteTask());
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			// NEW_TASK lets the activity start from a context that need not be an Activity;
			// CLEAR_TOP brings an existing engine view forward instead of stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(contextRef.get(), AutoEngineViewContainer.class);
			contextRef.get().startActivity(intent);
		}
	}

	@Override
	public void onCreate(AutoEngineViewContainer container) {
		
		buttonServiceManager.bindSuspensionControlBtnService();
		// Kept so onResume can update the executing fragment's title.
		this.viewContainer = container;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		
		buttonServiceManager.showSuspensionControlButton();
		
		try {
			// Any failure here, including a missing container or fragment, is logged and ignored,
			// so resuming still shows the button.
			viewContainer.getExecutingFragment().updateTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPause() {
		buttonServiceManager.hideSuspensionControlButton();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestory() {
		buttonServiceManager.unBindSuspensionControlBtnService();
		// Undoes everything createEngineUI registered, including the current forwarder.
		unregisterStateObservers();
	}

	@Override
	public void connect() {
		buttonServiceManager.showSuspensionControlButton();
		// Float config is false, so the manager executes with the stored case paths and flags
		// rather than reopening this UI.
		manager.startTestEngine(title, manager.getCasePaths(), false,
		        manager.ismIsExecuteConcurrently(), manager.isRemoteTask());
	}

	@Override
	public void disconnect() {
		
	}

	@Override
	public void onCaseStart(List<String> paramList) {
		// A case run outside a task shows the start notification here; inside a task run,
		// onTaskStart has already shown it.
		if (!taskRunning) {
			showTaskStartNotification();
		}
	}

	@Override
    public void onSingleCasePreStart(CaseExecuteStatusObject paramCaseExecuteStatusObject) {
		
		
	}

	@Override
	public void onSingleCaseProgress(CaseObject paramCaseObject,
			ArrayList paramList) {
	}

	@Override
	public void onSingleCaseFinish(String... paramVarArgs) {
	}

	@Override
	public void onCaseProgress() {
	}

	@Override
	public void onCaseInterrupt() {
	}

	@Override
	public void onCaseFinish() {
		if (!taskRunning) {
			showTaskFinishNotification();
		}
	}

	@Override
	public void onTaskStart(int paramInt) {
		// Set before notifying, so the case events that follow inside this task skip their own
		// notifications.
		taskRunning = true;
		showTaskStartNotification();
	}

	@Override
	public void onSingleTaskStart(TaskObject paramTaskObject, int paramInt1,
			int paramInt2) {
	}

	@Override
	public void onSingleTaskFinish(TaskObject paramTaskObject) {
	}

	@Override
	public void onTaskInterrupt() {
	}

	@Override
	public void onTaskFinish() {
		// Only a task run that set the flag shows the finish notification and resets it, so a
		// finish without a matching start does nothing.
		if (taskRunning) {
			showTaskFinishNotification();
			taskRunning = false;
		}
	}
	
	/**
	 * Switches the system notification to the executing state, then sets the button to its stop
	 * face; a notification failure is logged and the button still changes.
	 */
	private void showTaskStartNotification() {
		try {
			OTSSystemNotificationUtil.getInstance().updateNotification(
					contextRef.get().getString(R.string.start_case_task),
					contextRef.get().getString(R.string.task_executing),
					R.drawable.ots_notification_execution);
		} catch (Exception e) {
			e.printStackTrace();
		}

		buttonServiceManager.setSuspensionControlButtonStop();
	}

	/**
	 * Sets the button back to start, then changes the notification ticker to the finished text;
	 * failures are only logged.
	 */
	private void showTaskFinishNotification() {
		buttonServiceManager.setSuspensionControlButtonStart();

		try {
			OTSSystemNotificationUtil.getInstance().updateNotificationTicker(
					contextRef.get().getString(R.string.task_finish));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered on the execution notifier under the manager. Each callback re-posts the same
	 * event to the execution-UI notifier, so this controller and any other execution-UI observers
	 * receive engine events.
	 */
	private class UiExecutionForwarder implements
			AutoEngineExecutionObserver {
		private AutoEngineManager manager;

		public UiExecutionForwarder(
				AutoEngineManager mManager) {
			this.manager = mManager;
		}

		@Override
		public void onCaseStart(List<String> caseIDList) {

			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnCaseStart(
					caseIDList);
		}

		@Override
		public void onSingleCasePreStart(CaseExecuteStatusObject caseExecStatus) {

			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleCasePreStart(caseExecStatus);
			
            StringBuilder info = new StringBuilder();
            info.append("caseID: ");
            info.append(caseExecStatus.getExecute_case_id());
            info.append(", caseType: ");
            info.append(caseExecStatus.getExecute_case_type());
		}

		@Override
		public void onSingleCaseProgress(CaseObject caseObj,
				ArrayList kpiConfigList) {
			AutoEngineExecutionUIStateNotifier
					.getInstance()
					.notifyOnSingleCaseProgress(
							caseObj, kpiConfigList);
		}

		@Override
		public void onSingleCaseFinish(String... msgs) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleCaseFinish(msgs);
		}

		@Override
		public void onCaseProgress() {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnProgress();
		}

		@Override
		public void onCaseInterrupt() {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnCaseInterrupt();
		}

		@Override
		public void onCaseFinish() {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnCaseFinish();
			// 直接将接口注销
			manager.unregisterObserver();
		}

		@Override
		public void onTaskStart(int total) {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnTaskStart(
					total);
		}

		@Override
		public void onSingleTaskStart(TaskObject task, int currentIndex,
				int total) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleTaskStart(task, currentIndex, total);
		}

		@Override
		public void onSingleTaskFinish(TaskObject task) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleTaskFinish(task);
		}

		@Override
		public void onTaskInterrupt() {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnTaskInterrupt();
		}

		@Override
		public void onTaskFinish() {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnTaskFinish();
		}
	}
}
