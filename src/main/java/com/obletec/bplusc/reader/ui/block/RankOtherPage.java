/*
 * Shows one catalog as a pull-to-refresh list of block views, fetched over the network by the
 * catalog id from the launching intent. onCreate builds the view tree and registers a refresh
 * receiver. onResume, pull-to-refresh, the menu's non-account item and the refresh broadcast each
 * reach loadCatalog, which sends a CatalogRequest whose reply arrives at RankHandler. On success
 * the handler rebuilds items with BlockListBuilder and puts their views in the container. On
 * failure, or with no network, the page closes if nothing has loaded yet. The shared fields
 * hasLoaded, shouldRefresh and loadingView decide whether a spinner shows and whether a failure
 * finishes the activity.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.CatalogRequest;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.nativerequest.getCatalogInfo;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class RankOtherPage extends CMActivity implements
		PullRefreshListener {
	
	/**
	 * Passed as the first argument to BlockListBuilder.build on every parse.
	 */
	private final String tag = "BookOtherPage";

	public String otherId;
	/**
	 * Set in both onCreate and onResume, so it points at the most recently created or resumed
	 * page.
	 */
	static RankOtherPage instance = null;
	String catalogId;
	private String catalogName = "";
	private PullRefreshView contentPage;
	private CommonSecondaryPageLayout pageLayout;
	private Button backButton;
	private TextView titleText;
	private WindowManager windowManager;
	private WindowManager.LayoutParams popupLayoutParams;
	private LayoutInflater inflater;
	ScrollView scrollView;
	LinearLayout itemContainer;
	private boolean isAdvertising;

	/**
	 * Holds BlockView objects, as showItems and onDestroy cast each entry; null entries are
	 * skipped. parseCatalogData replaces the whole list, and onDestroy sets it to null, which
	 * showItems tolerates.
	 */
	ArrayList items = new ArrayList();
	// 记录栏目已加载标志
	boolean hasLoaded = false;
	// 记录刷新标志
	boolean shouldRefresh;
	// 表示首次打开栏目是否初始化了
	boolean initialized;
	// 记录管理状态
	private int activeState = 0;
	/**
	 * Chosen from the login option and passed to CenterMenuItem.setMenuType; if the option matches
	 * neither case it keeps its previous value.
	 */
	private int menuMode;
	private CenterMenuItem menuOptions;
	CenterMenuPanel menuView;
	/**
	 * Static, so it is shared by every instance; loadCatalog appends the id each time it sends a
	 * request, so an id appears once per load.
	 */
	static LinkedList visitedCatalogIds = new LinkedList();
	LoadingDialog loadingView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the reference exists even while the base class is
		// still setting up.
		instance = this;
		// A window feature must be requested before any content view is set, so this comes ahead
		// of super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		getWindow().setBackgroundDrawableResource(R.color.background_color_oct);
	
		// Makes the first onResume call loadCatalog(true); loadCatalog clears it again once a
		// request goes out.
		shouldRefresh = true;
		initialized = false;
		
		// Any of these extras may be absent; only catalogName is null-checked below, before it
		// becomes the title.
		catalogId = this.getIntent().getStringExtra("catalogID");
		otherId = this.getIntent().getStringExtra("mOtherID");
		isAdvertising = this.getIntent().getBooleanExtra("isAdvertsing", false);
		catalogName = this.getIntent().getStringExtra("catalogName");

		// One dialog is reused for every load; loadCatalog reads isShowing to tell whether a load
		// is already under way.
		loadingView = new LoadingDialog(this, false);
		loadingView.prepare();
		//添加监听
		loadingView.setOnCancelListener(new LoadingDialogListener(this));
	
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		scrollView = (ScrollView) inflater.inflate(
				R.layout.rank_other_page, null);
		itemContainer = (LinearLayout) scrollView
				.findViewById(R.id.rank_other_page_layout);

		// Wraps scrollView and reports a pull back to this page through pullRefreshStart.
		contentPage = new PullRefreshView(this, scrollView, this);
		pageLayout = new CommonSecondaryPageLayout(this);
		pageLayout.addView(contentPage);
		// The title views below are looked up on the activity, so the content view must be set
		// first.
		setContentView(pageLayout);
	
		titleText = (TextView) findViewById(R.id.secondary_title_text);
		if (null != catalogName) {
			titleText.setText(catalogName);
		}
		
		backButton = (Button) findViewById(R.id.secondary_title_back_button);
		backButton.setOnClickListener(new RankBackClickListener(this));
		
		activeState = 1;

		// Paired with unregisterReceiver in onDestroy. The same action string is handed to
		// BlockListBuilder in parseCatalogData.
		IntentFilter filter = new IntentFilter();
		filter.addAction("rankotherpage.action.refresh");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activeState = 0;
		scrollView = null;
		itemContainer = null;
		// Each non-null block is released before the list is dropped.
		if (null != items && !items.isEmpty()) {			
			for ( int i = 0 ; i < items.size() ; i++ ) {
				if ( items.get(i) != null ) {
					((BlockView)items.get(i)).release();
				}
			}
			
			items.clear();
			items = null;
		}
		if (loadingView != null) {
			if (loadingView.isShowing()) {
				loadingView.dismiss();
			}

			loadingView = null;
		}

		// Still safe to call here: it only touches contentPage, which onDestroy does not clear.
		setContentLoading(false);
		
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// For every SearchHeader block with an input field, the field is made unfocusable and the
		// soft keyboard is hidden through both window-token calls.
		if ( null != items )
		{
			for ( int i = 0; i < items.size() ; i++ )
			{
				// 搜索框主动隐藏输入法
				if ( items.get(i) != null && items.get(i) instanceof SearchHeader && ((SearchHeader)items.get(i)).getSearchInput() != null)
				{

					//主动更失去焦点
					((SearchHeader)items.get(i)).getSearchInput().setFocusable(false);
					//隐藏输入法
					InputMethodManager imm = (InputMethodManager) ((SearchHeader)items.get(i)).getSearchInput().getContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((SearchHeader)items.get(i)).getSearchInput().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromInputMethod(((SearchHeader)items.get(i)).getSearchInput().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (scrollView != null) {
			scrollView.requestLayout();
		}

		instance = this;

		// With the first resume, shouldRefresh is true, so loadCatalog(true) runs and sets it
		// false. Later resumes take the first branch only while hasLoaded is still false. Once a
		// reply succeeds, resuming loads nothing.
		if (!this.shouldRefresh && !this.hasLoaded) {
			// 此处进行栏目的自动刷新与数据加载
			loadCatalog(false);

		}

		if (this.shouldRefresh) {
			// 此处进行栏目的自动刷新与数据加载
			loadCatalog(true);

		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key is consumed on both down and up, but the panel is built only on
		// ACTION_DOWN. Any previous panel is dismissed first.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (this.menuView != null)
					this.menuView.dismiss();
				this.menuView = null;
				switch (LoginHelper.getLoginOption()) {
				case OPTION_LOGIN:
					menuMode = 42;
					break;
				case OPTION_LOGOUT:
					menuMode = 43;
					break;
				}
				menuOptions = new CenterMenuItem();
				menuOptions.setMenuType(menuMode);

				Integer[] menuIcons = menuOptions.getIconIds();
				Integer[] menuTexts = menuOptions.getLabelIds();
				Integer[] menuTags = menuOptions.getItemIds();
				menuView = new CenterMenuPanel(this, menuIcons, menuTexts,
						menuTags);
				menuView.setVisibility(View.VISIBLE);

				switch (LoginHelper.getLoginOption()) {
				case OPTION_LOGIN:
					menuView
							.showLoginItem(0);
					break;
				case OPTION_LOGOUT:
					menuView
							.showLogoutItem(0);
					break;
				}
				windowManager = getWindowManager();
				
				menuView.setWindowManager(windowManager);

				int popWidth = CenterMenuPanel
						.getPanelWidth(this);
				popupLayoutParams = new WindowManager.LayoutParams(popWidth,
						WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
						135168,
						-2);
				// Places the panel at the bottom centre of the window, with the width from
				// CenterMenuPanel.getPanelWidth.
				popupLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
						| Gravity.BOTTOM;
				menuView.setOnMenuClickListener(this.menuClickListener);
				// The panel is attached to the window only if it has no parent yet.
				if (null == menuView.getParent()) {
					windowManager
							.addView(menuView, popupLayoutParams);
				}
			}

			// Returning true stops the menu key from reaching super.dispatchKeyEvent.
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	protected View.OnClickListener menuClickListener = new MenuItemClickListener(
			this);

	/**
	 * A non-forced load, so the loading dialog shows unless one is already showing.
	 */
	public final void refreshData() {
		loadCatalog(false);

	}

	// 加载栏目信息与数据
	private void loadCatalog(boolean force) {

		// 检查源数据是否存在
		boolean exist = ChannelConfig.getCachedData(
				getCatalogInfo.class, catalogId) != null;
		// 判断当前数据是否在加载中
		boolean loading = ((LoadingDialog) loadingView).isShowing();

		// With no network the spinner and pull indicator are stopped, and a page that never loaded
		// closes instead of staying empty.
		if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
			// 网络不通
			Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT)
					.show();
			if (loadingView != null && loadingView.isShowing())
				loadingView.dismiss();

			setContentLoading(false);

			if ( !hasLoaded ) {
				finish();
			}
			
		} else {

			// The dialog shows when it is not already showing and either no cached data exists or
			// the load is not forced. For example, a forced first load with cached data shows no
			// dialog, while a pull-to-refresh (force false) does.
			if (!loading && !exist) {
				// 不存在源数据，显示加载框
				loadingView.show();

			} else if (!force && !loading) {
				// 存在源数据，但是非强制刷新
				loadingView.show();

			}

			// 下次启动栏目时才刷新
			shouldRefresh = false;
			
			// The request goes out even if a load is already showing the dialog; the reply comes
			// back to handler.
			CatalogRequest catalog = new CatalogRequest(this,handler);
			Bundle bundle = new Bundle();
			bundle.putString("catalogId", catalogId);
			bundle.putString("pageId", AppSettings.getPageId());
			catalog.sendRequest(bundle);
		
		
			
			visitedCatalogIds.add(catalogId);
		}
	}

	// 解析栏目数据，生成区块列表
	void parseCatalogData(ResponseTree tree, Boolean refresh) {
		// The refresh flag is hasLoaded as passed by RankHandler: false for the first parse and
		// true afterwards.
		items = new BlockListBuilder(this, tree, catalogId, otherId,
				"rankotherpage.action.refresh", handler).build(tag, refresh);
	}

	// 将区块视图添加到布局中
	void showItems() {
		// Old block views are removed first, so a reload replaces the content rather than
		// appending to it.
		itemContainer.removeAllViews();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) != null) {
					itemContainer.addView(((BlockView) items.get(i)).getView());
				}
			}
		}
	}

	@Override
	public void pullRefreshStart() {
		// Same non-forced path as refreshData.
		loadCatalog(false);

	}

	/**
	 * contentPage is null before onCreate builds it, hence the guard.
	 */
	public final void setContentLoading(boolean isLoading) {
		if (contentPage != null)
			contentPage.setRefreshing(isLoading);
	}

	/**
	 * Created with the activity object, before onCreate, so CatalogRequest replies always have a
	 * target.
	 */
	Handler handler = new RankHandler(this);
	
	/**
	 * 刷新广播接收器 
	 */
	private BroadcastReceiver refreshReceiver = new RefreshBroadcastReceiver(this);

	/**
	 * Receives the catalog: its blocks replace the page's.
	 */
	static final class RankHandler extends Handler {
		private final RankOtherPage page;

		RankHandler(RankOtherPage page) {
			this.page = page;
		}

		@Override
		public void handleMessage(Message msg) {
			// Ignores other message codes, and replies that arrive after onDestroy has cleared
			// loadingView.
			if (msg.what != CatalogRequest.REQUEST_CODE || page.loadingView == null) {
				return;
			}
			if (page.loadingView.isShowing()) {
				page.loadingView.dismiss();
			}
			page.setContentLoading(false);
			String status = msg.getData().getString("status");
			// Status "0" means success; any other status is turned into a toast through
			// ErrorMessages.
			if ("0".equals(status)) {
				// hasLoaded is read before it is set below, so the first successful parse gets
				// false.
				page.parseCatalogData((ResponseTree) msg.obj, page.hasLoaded);
				page.showItems();
				page.hasLoaded = true;
				page.initialized = true;
			} else {
				Toast.makeText(page, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
				// A failed reload leaves the content already shown in place.
				if (!page.hasLoaded) {
					page.finish();
				}
			}
		}
	}

	/**
	 * Cancelling the first load closes the page.
	 */
	static final class LoadingDialogListener implements DialogInterface.OnCancelListener {
		private final RankOtherPage page;

		LoadingDialogListener(RankOtherPage page) {
			this.page = page;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			page.setContentLoading(false);
			if (!page.hasLoaded) {
				page.finish();
			}
		}
	}

	static final class RankBackClickListener implements View.OnClickListener {
		private final RankOtherPage page;

		RankBackClickListener(RankOtherPage page) {
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			page.finish();
		}
	}

	/**
	 * The menu items, told apart by their tag: 1 the account item, any other refreshes.
	 */
	static final class MenuItemClickListener implements View.OnClickListener {
		private final RankOtherPage page;

		MenuItemClickListener(RankOtherPage page) {
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			if (page.menuView != null) {
				page.menuView.dismiss();
			}
			// Calling equals on the boxed constant also covers a null or non-Integer tag, which
			// falls through to a refresh.
			if (Integer.valueOf(1).equals(v.getTag())) {
				LoginHelper.handleLoginMenu(page);
			} else {
				page.refreshData();
			}
		}
	}

	/**
	 * The refresh broadcast reloads the catalog.
	 */
	static final class RefreshBroadcastReceiver extends BroadcastReceiver {
		private final RankOtherPage page;

		RefreshBroadcastReceiver(RankOtherPage page) {
			this.page = page;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs a non-forced reload on any broadcast matching the filter registered in
			// onCreate.
			page.refreshData();
		}
	}
}
