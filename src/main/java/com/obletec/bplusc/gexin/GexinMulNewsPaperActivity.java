/*
 * Shows the list from the "GexinItemData" intent extra in a NewsPaperView, and closes at once when
 * that list is missing or empty.
 */
package com.obletec.bplusc.gexin;

import android.os.Bundle;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

import java.util.List;

public  class GexinMulNewsPaperActivity extends CMActivity
{
	private NewsPaperView newsPaperView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cast is unchecked; an extra that is not a List throws here.
		List gexList = (List)getIntent().getSerializableExtra("GexinItemData");
		if(gexList != null && gexList.size() != 0)
		{
			newsPaperView = new NewsPaperView(this,gexList);
			setContentView(newsPaperView);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// 没有数据时页面在创建视图前已关闭
		if (newsPaperView != null)
		{
			newsPaperView.release();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
