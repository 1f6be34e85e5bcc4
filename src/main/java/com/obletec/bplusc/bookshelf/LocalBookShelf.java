package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.melderio.client.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocalBookShelf extends CMActivity {

	public static int currentGroupId = -1;
	public static String currentBookId = null;
	private static LocalBookShelf instance;
	private final int noPosition = -1;

	public Context context;

	Activity activity;
	GridView gridView;
	LinearLayout pullDownContainer;
	
	
	boolean editMode;

	LocalPullDownLayout pullDownLayout;

	LocalBookStore dataCache;
	List bookList;
	
	private List localBookList;
	
	List pendingEntries; // 暂存要更新状态的 记录

	BookShelfEditor bookShelfEditor;
	BookShelfLoader bookShelfLoader;
	BookShelfAdapter bookShelfAdapter;

	private LocalBookSearcher recordStore;
	private SoftReference recordStoreRef = null;
	private SoftReference adapterRef = null;


	BookMenuDialog bookMenuDialog;
	ShelfProgressDialog progressDialog;
	LoadingDialog loadingDialog;

	ShelfDownloadManager downloadManager;  //下载管理器
	ShelfDownloadService downloadService;
	DownloadDatabase localBookDatabase;

	private CenterMenuItem menuItem;
	private CenterMenuPanel centerMenuPanel;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	
	private ShelfStatusReceiver statusReceiverHelper;

	
	int totalRecordCount = 0;
	private int pageOffset = 0;
	private int pageSize = 9;
	
	
	private RelativeLayout titleBarLayout;
	private TextView titleTextView;
	private ImageButton backButton;
	private ImageButton filterButton;
	private ImageButton searchButton;
	private ImageButton sortButton;
	private ImageButton importButton;
	private ImageButton deleteButton;
	
	
	protected View.OnClickListener onFilterClickListener = new ShelfTitleClickListener(this);
	protected View.OnClickListener onSearchClickListener = new ShelfFilterClickListener(this);
	protected View.OnClickListener onSortClickListener = new ShelfSearchClickListener(this);
	protected View.OnClickListener onImportClickListener = new ShelfSortClickListener(this);
	protected View.OnClickListener onDeleteClickListener = new ShelfDeleteClickListener(this);
	protected AdapterView.OnItemClickListener onItemClickListener = new ShelfItemClickListener(this);
	protected AdapterView.OnItemLongClickListener onItemLongClickListener = new ShelfItemLongClickListener(this);
	private BroadcastReceiver statusReceiver = new ShelfStatusBroadcastReceiver(this);
	private LoginCallback loginListener = new ShelfLoginListener(this);
	protected View.OnClickListener onMenuClickListener = new ShelfMenuClickListener(this);
	private LoginCallback loginChangeListener = new ShelfLoginChangeListener(this);
	ShelfSortComparator dataChangeListener = new ShelfDataChangeListener(this);
	ShelfSortComparator menuClickListener = new ShelfStateChangeListener(this);
	private LoginCallback loginStateListener = new ShelfLoginStateListener(this);
	private BroadcastReceiver updateReceiver = new ShelfUpdateReceiver(this);
	Handler mainHandler = new ShelfMainHandler(this);
	Handler refreshHandler = new ShelfRefreshHandler(this);
	private ShelfSyncListener syncListener = new ShelfDownloadHandler(this);
	private Comparator timeComparator = new ShelfTimeComparator(this);
	private Comparator nameComparator = new ShelfNameComparator(this);
	
	/**
	 * Highlights the matching tool button and resets the others; any other id, such as -1, resets
	 * all four. The import button is never changed.
	 */
	private void setSelectedToolButton(int viewId)
	{
		switch(viewId)
		{
		case R.id.btn_filter:
			filterButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_filter_icon_selected));
			searchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_icon_background));
			sortButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_sort_icon_background));
			deleteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_del_icon_background));
			break;
		case R.id.btn_search:
			filterButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_filter_icon_background));
			searchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_icon_selected));
			sortButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_sort_icon_background));
			deleteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_del_icon_background));
			break;
		case R.id.btn_sort:
			filterButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_filter_icon_background));
			searchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_icon_background));
			sortButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_sort_icon_selected));
			deleteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_del_icon_background));
			break;
		case R.id.btn_del:
			filterButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_filter_icon_background));
			searchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_icon_background));
			sortButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_sort_icon_background));
			deleteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_del_icon_selected));
			break;
		default:
			filterButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_filter_icon_background));
			searchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_icon_background));
			sortButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_sort_icon_background));
			deleteButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_del_icon_background));
			break;
		}
	}

	/** Leaves edit mode and refreshes the grid. */
	static void closeEditMode(LocalBookShelf shelf) {
		// Does nothing outside edit mode.
		if (shelf.editMode) {
			shelf.editMode = false;
			shelf.bookShelfEditor.hide();
			shelf.bookShelfEditor.clearSelection();
			shelf.refreshGrid();
		}
	}

	/** Marks the entry as starting and hands it to the download service again. */
	static void restartDownload(LocalBookShelf shelf, DownloadData entry, int position) {
		// The state is set and the grid notified before the service is called, so the item shows
		// as starting straight away.
		entry.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
		shelf.getAdapter().notifyDataSetChanged();
		shelf.downloadService.download(entry, position);
	}

	private void reportClickEvent(String value, String position) {
        HashMap event = new HashMap();
        event.put(value, position);
        ResourceInitializer.getInstance();
        ResourceInitializer.init(context);
    }

	/** Copies the download state to the pending entry with the same book id; returns whether one was found. */
	static boolean updatePendingEntry(LocalBookShelf shelf, DownloadData entry) {
		boolean found = false;
		// Only the first pending entry with the same non-null book id is updated.
		for (int i = 0; i < shelf.pendingEntries.size(); i++) {
			DownloadData pending = (DownloadData) shelf.pendingEntries.get(i);
			if (pending.bookId != null && pending.bookId.equals(entry.bookId)) {
				found = true;
				pending.downloadState = entry.downloadState;
				break;
			}
		}
		return found;
	}

	/** Removes the pending entry with the same book id. */
	static void removePendingEntry(LocalBookShelf shelf, DownloadData entry) {
		// Stops after the first removal, so the index never runs past an entry shifted by
		// remove().
		for (int i = 0; i < shelf.pendingEntries.size(); i++) {
			DownloadData pending = (DownloadData) shelf.pendingEntries.get(i);
			if (pending.bookId != null && pending.bookId.equals(entry.bookId)) {
				shelf.pendingEntries.remove(i);
				break;
			}
		}
	}

	/**
	 * True when no part is selected (partIndex -1) but the entry has parts.
	 */
	static boolean hasPendingParts(DownloadData entry) {
		return entry.partIndex == -1 && entry.partList.size() > 0;
	}

	/** 从数据库加载书籍数据 */
	final void initData() {

		Logger.debug("LocalBookShelf", "initData");

		recordStore = LocalBookSearcher.getInstance(context);
		recordStoreRef = new SoftReference(recordStore);
		
		recordStore.open();
		if (bookList != null)
		{
			bookList.clear();
			// Index 0 is always a blank entry ahead of the books, so totalRecordCount below counts
			// it too and real books start at index 1.
			bookList.add(0, new DownloadData());
		}
		localBookList.clear();
		int orderBy = AppSettings.getSortOrder();
		List tempRecList = recordStore.getRecords();
		localBookList = recordStore.getLocalBooks(orderBy);
		
		recordStore  = null;
		
		// Must run after localBookList is loaded and before it is merged with the records, so
		// pending download states reach the merged list. It only touches localBookList, not the
		// records from getRecords.
		mergePendingEntries();
		
		List tmpList = new ArrayList();
		tmpList.addAll(tempRecList);
		tmpList.addAll(localBookList);
		
		// Sort order 1 sorts by name; any other value sorts by time.
		if(orderBy == 1)
		{
			Collections.sort(tmpList, nameComparator);
		}
		else
		{
			Collections.sort(tmpList, timeComparator);
		}
		
		if(tmpList.size() > 0)
		{
			int listSize = tmpList.size();
			for(int i = 0 ; i < listSize ; i++)
			{
				DownloadData tmpEntry = (DownloadData)tmpList.get(i);
				// Only category "5" entries reach the grid; everything else from both sources is
				// dropped.
				if(tmpEntry.category.equals("5"))
				{
					bookList.add(tmpEntry);
				}
			}
		}
		
		// Taken before the hidden fillers are appended, so it covers the placeholder plus the
		// category "5" books but no padding.
		totalRecordCount = bookList.size();
		Logger.info("LocalBookShelf", "mTotalRecordCount =" + totalRecordCount);

		// 补空占位Data
		if ((bookList.size() % 3) == 1) {
			for (int k = 0; k < 2; k++) {
				DownloadData nullData = new DownloadData();
				nullData.visible = false;
				bookList.add(nullData);
			}
		} else if ((bookList.size() % 3) == 2) {
			DownloadData nullData = new DownloadData();
			nullData.visible = false;
			bookList.add(nullData);
		}

		// Then fill up to one page. With pageSize 9 and 6 items, 3 more fillers are added; a list
		// already longer than pageSize gives a negative count and adds nothing.
		int nullDataCount = pageSize - bookList.size();
		for (int i = 0; i < nullDataCount; i++) {
			DownloadData nullData = new DownloadData();
			nullData.visible = false;
			bookList.add(nullData);
		}

		
	}

	/**
	 * For each pending entry, copies its download state onto the first local book with the same
	 * non-null book id. Pending entries are always cleared afterwards, matched or not.
	 */
	private void mergePendingEntries() {
		int entryCount = pendingEntries.size();
		int count2 = localBookList.size();
		
		for (int i = 0; i < entryCount; i++) {
			DownloadData entry1 = (DownloadData) pendingEntries.get(i);
			for (int j = 0; j < count2; j++) {
				DownloadData entry2 = (DownloadData) localBookList.get(j);
				if (entry1.bookId != null && entry1.bookId.equals(entry2.bookId)) {
					entry2.downloadState = entry1.downloadState;
					break;
				}
			}

		}
		pendingEntries.clear();
	}

	final void loadData() {
		initData();
		gridView.setAdapter( getAdapter() );
		gridView.setVisibility( View.VISIBLE );
		refreshGrid();
	}

	/** Enters edit mode and refreshes the grid. */
	static void enterEditMode(LocalBookShelf shelf) {
		shelf.editMode = true;
		shelf.bookShelfEditor.show(shelf.bookList, shelf.totalRecordCount);
		shelf.refreshGrid();
	}

	// 取消编辑
	private void exitEditMode() {
		// The pull-down header is repositioned only when edit mode was already off.
		if (!editMode)
		{
			pullDownLayout.updateHeaderPosition();
		}
		// The loader is cancelled before the reload, so its results cannot land on the rebuilt
		// list.
		bookShelfLoader.cancel();
		editMode = false;
		bookShelfEditor.hide();
		setSelectedToolButton(-1);
		loadData();	
	}

	/** Opens the subscription page in the web view. */
	static void openSubscriptionPage(LocalBookShelf shelf) {
		Intent intent = new Intent(shelf.context, CommonWebPage.class);
		intent.putExtra("URL",
				"http://wap.reader.example/rbc/t/ts_baoyue.jsp?f=116022&t1=16199&pg=9459&2131296257&fraSeq=0&vt=3&ftl_isTab=1");
		// With a network the page opens online; without one it goes through the offline path.
		if (NetworkChecker.getInstance(shelf.activity).isNetworkAvailable()) {
			ShelfPageLauncher.getInstance(shelf.activity).openOnline(intent);
		} else {
			ShelfPageLauncher.getInstance(shelf.context).openOffline(shelf.context, intent);
		}
	}

	/** For a logged-in user, shows the loading dialog and starts the request, or reports a missing network. */
	static void startRemoteRequest(LocalBookShelf shelf) {
		LoginManager.init(shelf.context);
		// Not logged in: nothing is shown and no request starts.
		if (LoginManager.isLoggedIn()) {
			if (!NetworkChecker.getInstance(shelf.context).isNetworkAvailable()) {
				Toast.makeText(shelf.activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			} else {
				shelf.loadingDialog = new LoadingDialog(shelf.activity, false);
				shelf.loadingDialog.setOnCancelListener(new ShelfLoadingCancelListener(shelf));
				shelf.loadingDialog.show();
				shelf.progressDialog = new ShelfProgressDialog(shelf.context);
				shelf.progressDialog.start(2);
			}
		}
	}

	static void dismissLoadingDialog(LocalBookShelf shelf) {
		// The dialog references are cleared only when the dialog was showing.
		if (shelf.loadingDialog != null && shelf.loadingDialog.isShowing()) {
			shelf.loadingDialog.dismiss();
			shelf.loadingDialog = null;
			shelf.progressDialog = null;
		}
	}

	/**
	 * getAdapter() assigns bookShelfAdapter, so it must run before the notify call. The field is
	 * then nulled, so the adapter stays reachable only through the grid and the soft reference.
	 */
	protected final void refreshGrid() {
		gridView.setVisibility(View.VISIBLE);
		getAdapter().setData(bookList, totalRecordCount, editMode);
		bookShelfAdapter.notifyDataSetChanged();
		bookShelfAdapter = null;
	}

	public final void showBookMenu(DownloadData entry) {
		bookMenuDialog = null;
		bookMenuDialog = new BookMenuDialog(context, entry, new ShelfMenuActionListener(this, entry));
		bookMenuDialog.show();
	}

	
	public final void showDownloadLostDialog(final DownloadData entry, final int position)
	{
		final View shouChangView;
		TextView shouChang_Dialog;
		LinearLayout linearLayout_line;
		LinearLayout linearLayout_checkbox;
		shouChangView = LayoutInflater.from(context).inflate(
				R.layout.bookstore_dialog, null);

		shouChang_Dialog = (TextView) shouChangView.findViewById(R.id.DialogText);
		shouChang_Dialog.setTextColor(ThemeResources.getColor(R.color.white));
		linearLayout_line = (LinearLayout) shouChangView.findViewById(R.id.line_layout);
		linearLayout_checkbox = (LinearLayout) shouChangView.findViewById(R.id.DialogLinearLayout_checkbox);
		shouChang_Dialog.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));
		// The shared dialog layout's divider and checkbox rows are hidden for this message.
		linearLayout_line.setVisibility(View.GONE);
		linearLayout_checkbox.setVisibility(View.GONE);
				
		final ConfirmDialog fileLostDialog = new ConfirmDialog(
				context, 2);
		fileLostDialog.setCustomView(shouChangView).setPositiveButton(R.string.button_download, new ShelfRetryDownloadListener(this, fileLostDialog, entry, position))
				.setNegativeButton(R.string.button_cancel, new ShelfCancelDownloadListener(this, fileLostDialog));
		fileLostDialog.show();
	}
	
	public final void reloadBooks() {

		editMode = false;

		initData();
		refreshGrid();
		setSelectedToolButton(-1);
	}

	/** 下载状态变更监听 */
	public final void updateBookState(DownloadData entry) {
		if (entry == null)
			return;

		// bookList is null after onDestroy, so late broadcasts end here.
		if (bookList == null)
			return;

		// Updates are dropped while the editor is busy, so the list is not changed under it.
		if (bookShelfEditor != null && bookShelfEditor.isBusy())
			return;

		// Only the first matching item is updated. Items in currentGroupId are skipped, the file
		// path must match, and if the entry carries extraInfo that must match too.
		Iterator i = bookList.iterator();
		while (i.hasNext()) {
			DownloadData data = (DownloadData) i.next();
			if ((data.groupId != currentGroupId) && entry.filePath.equals(data.filePath)
					&& !(entry.extraInfo != null && !entry.extraInfo.equals(data.extraInfo))) {
				data.progress = entry.progress;
				data.totalSize = entry.totalSize;
				data.downloadState = entry.downloadState;
				data.bookId = entry.bookId;
				data.localPath = entry.localPath;
				break;
			}
		}

		// In state 3 the whole list is rebuilt from the database, and the editor is refreshed so
		// its selection follows the new list.
		if (entry.downloadState == 3) {
			initData();
			if (editMode)
				bookShelfEditor.refresh();

		}
			
			// Same order as refreshGrid: getAdapter() fills bookShelfAdapter before it is notified
			// and released.
			getAdapter().setData(bookList, totalRecordCount, editMode);
			bookShelfAdapter.notifyDataSetChanged();
			bookShelfAdapter = null;
			
		
	}

	/**
	 * Reuses the adapter held by the soft reference; if it has been cleared, builds a new one over
	 * the current bookList. adapterRef must be set first, which onCreate does before the first
	 * loadData.
	 */
	public final BookShelfAdapter getAdapter() {

		bookShelfAdapter = (BookShelfAdapter) adapterRef.get();
		if (bookShelfAdapter != null) {
			return bookShelfAdapter;
		}
		bookShelfAdapter = new BookShelfAdapter(context, bookList);
		adapterRef = new SoftReference( bookShelfAdapter );
		return bookShelfAdapter;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
		    reportClickEvent("bs_click_menu", "bscm_click_menu");
			// The menu key is consumed in edit mode without showing the panel.
			if (editMode) {
				return true;
			} 
			
			if(!editMode)
			{
				if (centerMenuPanel != null) {
					centerMenuPanel = null;
				}
				
				// A new panel is built on every menu press. Item 1 is enabled only for a logged-in
				// user; items 0, 2 and 3 need at least one book.
				if(centerMenuPanel == null)
				{
					menuItem = new CenterMenuItem();
					menuItem.setMenuType(31);
					Context context = this.context;
					Integer[] menuItemResId = menuItem.getItemIds();
					Integer[] menuItemImageResId = menuItem.getItemIds();
					Integer[] labelResId = menuItem.getItemIds();
					
					centerMenuPanel = new CenterMenuPanel(context, menuItemResId, menuItemImageResId, labelResId);
					
					menuItem = null;
					
					LoginManager.init( this.context );
					if( LoginManager.isLoggedIn() )
					{
						centerMenuPanel.enableItem( 1 );
					}
					else
					{
						centerMenuPanel.disableItem( 1 );
					}
					
					// totalRecordCount includes the leading placeholder, so this is true only when
					// there is at least one real book.
					if ((totalRecordCount - 1) > 0) {
						centerMenuPanel.enableItem(0);
						centerMenuPanel.enableItem(2);
						centerMenuPanel.enableItem(3);
					} else {
						centerMenuPanel.disableItem(0);
						centerMenuPanel.disableItem(2);
						centerMenuPanel.disableItem(3);
					}
					
					centerMenuPanel.setVisibility(View.VISIBLE);
					windowManager = this.activity.getWindowManager();
					centerMenuPanel.setWindowManager(windowManager);
					int width = CenterMenuPanel.getPanelWidth(context);
					layoutParams = new WindowManager.LayoutParams(width, 
							WindowManager.LayoutParams.WRAP_CONTENT, 
							0, 
							0, 
							WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM|
							WindowManager.LayoutParams.FLAG_DITHER,
							PixelFormat.TRANSPARENT);
					layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER;
					centerMenuPanel.setOnMenuClickListener(this.onMenuClickListener);
				}
				
				// Adds the panel to the window only when it has no parent, so it is never added
				// twice.
				if(centerMenuPanel.getParent() == null)
				{
					windowManager.addView(centerMenuPanel, layoutParams);
				}
				
			}
			
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Back first leaves edit mode; only outside edit mode does it close the screen.
			if (editMode)
			{
				exitEditMode();
				return true;
			}
			else 
			{
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		activity = this;
		AppSettings.init(context);

		instance = this;

		statusReceiverHelper = new ShelfStatusReceiver(context);

		dataCache = new LocalBookStore(context);

		// The lists must exist before the editor and adapter are created, since both are given
		// bookList.
		bookList = new ArrayList<>();
		localBookList = new ArrayList<>();
		
		pendingEntries = new ArrayList<>();
		bookShelfEditor = new BookShelfEditor( instance );
		// The helper's page size replaces the default of 9 before the first load uses it.
		pageSize = new BookshelfHelper(context).getPageSize();
		AppSettings.init(context);

		bookShelfLoader = new BookShelfLoader( new ShelfSyncCallback(this) );
		downloadManager = new ShelfDownloadManager( context );
		downloadManager.setSyncListener(syncListener);
		downloadService = new ShelfDownloadService( context );
		localBookDatabase = new DownloadDatabase( context );

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.localbookshelf_main, null);

		Button button = (Button) view.findViewById(R.id.local_delete_button);
		button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		button = (Button) view.findViewById(R.id.local_selectAll_button);
		button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		button = (Button) view.findViewById(R.id.local_cancelSelect_button);
		button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.local_bottom_layout);
		relativeLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bottom_bar));
		
		setContentView(view);
		
		titleBarLayout = (RelativeLayout)findViewById(R.id.title_bar_layout);
		titleTextView = (TextView)titleBarLayout.findViewById(R.id.title_textview);
		titleTextView.setText(getString(R.string.book_store));
		backButton = (ImageButton)titleBarLayout.findViewById(R.id.top_title_go_back);
		backButton.setOnClickListener(new ShelfBackClickListener(this));
		pullDownLayout = (LocalPullDownLayout)this.findViewById(R.id.local_book_shelf_layout);
		pullDownLayout.setPullListener(new ShelfPullDownListener(this));
		
		pullDownContainer = (LinearLayout)this.findViewById(R.id.local_pull_down_layout);
		
		filterButton = (ImageButton)this.findViewById(R.id.btn_filter);
		searchButton = (ImageButton)this.findViewById(R.id.btn_search);
		sortButton = (ImageButton)this.findViewById(R.id.btn_sort);
		importButton = (ImageButton)this.findViewById(R.id.btn_import);
		deleteButton = (ImageButton)this.findViewById(R.id.btn_del);
		
		bookShelfEditor.init(view);
		bookShelfAdapter = new BookShelfAdapter(context, bookList);
		// The soft reference has to be set before loadData, because getAdapter reads it without a
		// null check.
		adapterRef = new SoftReference( bookShelfAdapter );
		gridView = (GridView)findViewById(R.id.local_gridview);
		gridView.setFocusable(false);
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setOnItemLongClickListener(onItemLongClickListener);
		
		filterButton.setOnClickListener(onFilterClickListener);
		searchButton.setOnClickListener(onSearchClickListener);
		sortButton.setOnClickListener(onSortClickListener);
		importButton.setOnClickListener(onImportClickListener);
		deleteButton.setOnClickListener(onDeleteClickListener);
		loadData();
		
		// Receivers are registered after the first load, so broadcasts only reach a filled list;
		// onDestroy unregisters both.
		IntentFilter downloadFilter = new IntentFilter("CLIENT_DOWNLOAD_BROADCAST_com.melderio.client");
		activity.registerReceiver(statusReceiver, downloadFilter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_localbookmark_update_data_com.melderio.client");
		filter.addAction("action_localbookmark_update_image_com.melderio.client");
		filter.addAction("action_memberZoneImage_update_com.melderio.client");
		activity.registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (bookList != null) {
			bookList.clear();
			bookList = null;
		}
		
		if (localBookList != null)
		{
			localBookList.clear();
			localBookList = null;
		}
		if (pendingEntries != null) {
			pendingEntries.clear();
			pendingEntries = null;
		}
		if (recordStore != null) {
			recordStore.close();
			recordStore = null;
		}
		gridView = null;
		dataCache = null;
		bookShelfEditor = null;
		bookShelfAdapter = null;
		currentBookId = null;
		bookShelfLoader = null;
		pullDownLayout = null;
		bookMenuDialog = null;
		progressDialog = null;
		loadingDialog = null;
		downloadManager = null;
		downloadService = null;
		if (statusReceiverHelper != null) {
			statusReceiverHelper.release();
			statusReceiverHelper = null;
		}
			
		// Both receivers are unregistered here, matching their registration in onCreate.
		if(activity != null)
		{
			activity.unregisterReceiver(statusReceiver);
			activity.unregisterReceiver(updateReceiver);
		}

		super.onDestroy();
		Logger.info("LocalBookShelf", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("LocalBookShelf", "onPause");
	}

	@Override
	protected void onResume() {
		Logger.info("LocalBookShelf", "onResume");
		super.onResume();
		// Outside edit mode every resume reloads the shelf; in edit mode the current list and
		// selection are kept.
		if (!editMode)
			exitEditMode();

		if (statusReceiverHelper != null)
			statusReceiverHelper.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
	}
}
