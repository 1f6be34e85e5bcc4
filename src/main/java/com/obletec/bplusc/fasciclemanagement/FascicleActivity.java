package com.obletec.bplusc.fasciclemanagement;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.melderio.client.R;

/**
 * 期数列表
 * 
 */
public class FascicleActivity extends CMActivity {
	
	/**
	 * The adapter is also the content view. Every lifecycle call and context-menu call below is
	 * forwarded to it.
	 */
	private FascicleAdapter adapter;
	
	private DownloadData downloadData;
	
	@Override
	public void finish() {
		super.finish();
		// 页面切换退出动画设置
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		adapter.handleContextItem(item);
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is passed to the adapter as read, so it is null when the intent has no
		// "DownloadData" extra.
		downloadData = (DownloadData)getIntent().getSerializableExtra("DownloadData");
		adapter = new FascicleAdapter(this, downloadData);
		setContentView(adapter);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		adapter.buildContextMenu(menu, menuInfo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onDestroy() {
		// The adapter's resources are released before the activity itself is torn down.
		adapter.release();
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		adapter.restart();
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		adapter.resume();
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right,R.anim.in_anim_left_to_right);
	}
	
	@Override
	protected void onStop() {
		adapter.pause();
		super.onStop();
	}
}
