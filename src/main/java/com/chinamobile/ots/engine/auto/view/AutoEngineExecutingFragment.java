/*
 * Shows the running state of an automated test. It inflates the layout and hands its widgets to
 * AutoEngineExecutingFragmentController through the getters. It registers with
 * AutoEngineExecutionUIStateNotifier so engine callbacks reach it. Case-level callbacks clear the
 * view, show the case count, show the current case type and id with its index, list progress rows,
 * and switch the status text to stopping or finished; task-level callbacks are ignored.
 * Registration lasts from onCreateView to onDestroyView, so callbacks arrive only while the
 * widgets exist.
 */
package com.chinamobile.ots.engine.auto.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.engine.auto.view.control.AutoEngineExecutingFragmentController;
import com.chinamobile.ots.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行中的用例界面：标题、用例总数、当前用例及其序号，明细和概要两个列表。
 * 收到AutoEngineExecutionUIStateNotifier的执行状态后交给AutoEngineExecutingFragmentController刷新
 */
public class AutoEngineExecutingFragment extends Fragment implements AutoEngineExecutionUIObserver {

	private ListView detail_listView;
	private ListView summary_listView;
	private TextView case_current_title_tv;
	private TextView caseCount_total_tv;
	private TextView case_current_executing_text_tv;
	private TextView case_current_executing_index_tv;

	/**
	 * Null until onCreateView runs. updateTitle checks for null, but the observer callbacks use it
	 * directly, which works only because they start after registration in onCreateView.
	 */
	private AutoEngineExecutingFragmentController controller = null;
	/**
	 * Keeps the last title passed to updateTitle, so a title set before the view exists is still
	 * shown once onCreateView creates the controller.
	 */
	private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ots_auto_engine_executing_fragment, container, false);
		detail_listView = (ListView) view.findViewById(R.id.ots_detail_listview);
		summary_listView = (ListView) view.findViewById(R.id.ots_summary_listview);
		case_current_title_tv = (TextView) view.findViewById(R.id.ots_case_title_tv);
		caseCount_total_tv = (TextView) view.findViewById(R.id.ots_case_total_tv);
		case_current_executing_text_tv = (TextView) view.findViewById(R.id.ots_case_executing_text_tv);
		case_current_executing_index_tv = (TextView) view.findViewById(R.id.ots_case_executing_index_tv);
		// The controller must exist before registering, since every callback from the notifier
		// goes straight to it.
		controller = new AutoEngineExecutingFragmentController(this);
		controller.updateCase_current_title_tv(title);
		AutoEngineExecutionUIStateNotifier.getInstance().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregistering before the view is torn down stops callbacks from touching widgets of a
		// view that is no longer shown.
		AutoEngineExecutionUIStateNotifier.getInstance().unregister(this);
		super.onDestroyView();
	}

	public void updateTitle(String title) {
		this.title = title;
		if (controller != null) {
			controller.updateCase_current_title_tv(title);
		}
	}

	public ListView getDetail_listView() {
		return detail_listView;
	}

	public ListView getSummary_listView() {
		return summary_listView;
	}

	public TextView getCase_current_title_tv() {
		return case_current_title_tv;
	}

	public TextView getCaseCount_total_tv() {
		return caseCount_total_tv;
	}

	public TextView getCase_current_executing_text_tv() {
		return case_current_executing_text_tv;
	}

	public TextView getCase_current_executing_index_tv() {
		return case_current_executing_index_tv;
	}

	@Override
	public void onCaseStart(List<String> executeCaseItemList) {
		controller.clearViewContent();
		// A null list counts as zero cases, so the total text still shows 0 instead of failing.
		int total = executeCaseItemList == null ? 0 : executeCaseItemList.size();
		controller.updateCaseCount_total_tv(getString(R.string.ots_engine_total, total));
	}

	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatusObject) {
		if (caseExecuteStatusObject == null) {
			return;
		}
		// The status text reads type then id, separated by a space. The index text reads index
		// over total, so case 3 of 10 shows 3/10.
		controller.updateCase_current_executing_text_tv(caseExecuteStatusObject.getExecute_case_type() + " "
				+ caseExecuteStatusObject.getExecute_case_id());
		controller.updateCase_current_executing_index_tv(caseExecuteStatusObject.getExecute_case_index() + "/"
				+ caseExecuteStatusObject.getTotal_case_count());
	}

	@Override
	public void onSingleCaseProgress(CaseObject caseObject, ArrayList testItems) {
		// testItems is passed on unchanged; the controller decides how the detail and summary
		// lists use it.
		controller.updateListView(caseObject, testItems);
	}

	@Override
	public void onSingleCaseFinish(String... infoStrings) {
	}

	@Override
	public void onCaseProgress() {
	}

	@Override
	public void onCaseInterrupt() {
		controller.updateCase_current_executing_text_tv(getString(R.string.stopping_test));
	}

	@Override
	public void onCaseFinish() {
		controller.updateCase_current_executing_text_tv(getString(R.string.task_finish));
	}

	@Override
	public void onTaskStart(int taskNum) {
	}

	@Override
	public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int taskNum) {
	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObject) {
	}

	@Override
	public void onTaskInterrupt() {
	}

	@Override
	public void onTaskFinish() {
	}
}
