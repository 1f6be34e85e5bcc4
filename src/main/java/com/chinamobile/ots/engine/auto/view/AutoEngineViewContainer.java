/*
 * Hosts a single AutoEngineExecutingFragment and forwards each of its lifecycle steps to
 * AutoEngineUIStateNotifier, passing itself on creation so listeners can reach the fragment
 * through getExecutingFragment.
 */
package com.chinamobile.ots.engine.auto.view;

import android.app.Activity;
import android.os.Bundle;

import com.chinamobile.ots.engine.auto.observer.AutoEngineUIStateNotifier;
import com.chinamobile.ots.library.R;

/**
 * 自动化引擎界面：承载执行中的Fragment，并把自己的生命周期转给AutoEngineUIStateNotifier，
 * AutoEngineUIController据此绑定悬浮按钮服务并开始测试
 */
public class AutoEngineViewContainer extends Activity {

	private AutoEngineExecutingFragment executingFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ots_auto_engine_view_container);
		// After a recreation the fragment manager may already hold the fragment, so a new one is
		// added only when none is found.
		executingFragment = (AutoEngineExecutingFragment) getFragmentManager().findFragmentById(R.id.ots_engine_fragment);
		if (executingFragment == null) {
			executingFragment = new AutoEngineExecutingFragment();
			getFragmentManager().beginTransaction().replace(R.id.ots_engine_fragment, executingFragment).commit();
			// Running the pending transaction at once attaches the fragment before notifyOnCreate,
			// so listeners receive a container whose fragment is already in place.
			getFragmentManager().executePendingTransactions();
		}
		AutoEngineUIStateNotifier.getInstance().notifyOnCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AutoEngineUIStateNotifier.getInstance().notifyOnStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AutoEngineUIStateNotifier.getInstance().notifyOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AutoEngineUIStateNotifier.getInstance().notifyOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AutoEngineUIStateNotifier.getInstance().notifyOnStop();
	}

	@Override
	protected void onDestroy() {
		// Notifies before super.onDestroy so listeners still see the activity before it finishes
		// tearing down.
		AutoEngineUIStateNotifier.getInstance().notifyOnDestory();
		super.onDestroy();
	}

	public AutoEngineExecutingFragment getExecutingFragment() {
		return executingFragment;
	}
}
