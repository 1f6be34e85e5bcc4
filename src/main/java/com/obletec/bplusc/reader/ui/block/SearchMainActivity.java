package com.obletec.bplusc.reader.ui.block;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.melderio.client.R;

import java.util.HashMap;

/**
 * 搜索主页
 * 
 */
public class SearchMainActivity extends SuperAbstractActivity {
	private static SearchMainActivity instance = null;
	private Button backButton;
	private TextView titleText;
	private View titleView;
	private FrameLayout contentFrame;
	private SearchPage searchPage;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before super.onCreate adds any content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;

		inflater = LayoutInflater.from(this);
		titleView = inflater.inflate(R.layout.single_title, null);

		titleText = (TextView) titleView.findViewById(R.id.secondary_title_text);
		titleText.setText(getResources().getText(R.string.search_tab_entity_book_name));

		backButton = (Button) titleView.findViewById(R.id.secondary_title_back_button);
		backButton.setOnClickListener(new SearchBackClickListener(this));

		// getContentContainer returns this frame, so it is set before switchPage runs.
		contentFrame = (FrameLayout) titleView.findViewById(R.id.activity_content);
		this.setContentView(titleView);

		// 加载首页内容
		HashMap launcherMap = new HashMap();
		// The empty map is the key of the home page; loadPage stores searchPage under it in
		// pages.
		switchPage(launcherMap);
		// searchPage is assigned in loadPage, so this call must come after switchPage.
		this.registerSkinView(searchPage);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected final void loadPage(HashMap map) {
		searchPage = new SearchPage(this);
		pages.put(map, searchPage);
		currentPage = searchPage;
	}

	@Override
	protected final ViewGroup getContentContainer() {
		return this.contentFrame;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes loadPage has run; searchPage is null otherwise.
		searchPage.onDestroy();
		searchPage = null;
		inflater = null;
		titleView = null;
		titleText = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		searchPage.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The title bar's back button closes the search.
	 */
	static final class SearchBackClickListener implements View.OnClickListener {
		private final SearchMainActivity activity;

		SearchBackClickListener(SearchMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
