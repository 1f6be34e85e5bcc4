/*
 * Shows the local book shelf as a grid: position 0 is a card that opens the subscription page,
 * then the books that initData loads from the record store and sorts by name or read time, then
 * invisible fillers that complete the rows. Download state changes arrive as broadcasts and pass
 * through ShelfDownloadManager to ShelfDownloadHandler. From there they either update a grid cell
 * at once or wait in pendingEntries until the next load. BookShelfEditor runs the pick-and-delete
 * edit mode. The menu key opens a floating panel whose sync item uploads reading positions through
 * BookShelfLoader behind a loading dialog. Many callbacks reach back into the activity's fields,
 * and after onDestroy a null bookList tells them to do nothing.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.lang.ref.SoftReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * bookList, totalRecordCount and editMode are the shared state; paths that change the books end by
 * pushing these three into the adapter, through refreshGrid or setData.
 */
public class LocalBookShelf extends CMActivity {

	/**
	 * Compared with each entry's groupId in updateBookState; an entry whose groupId equals this
	 * value is never updated there.
	 */
	public static int currentGroupId = -1;
	/**
	 * Set by openBook just before the reader opens and cleared in onDestroy; being static it
	 * outlives the activity instance.
	 */
	public static String currentBookId = null;
	/**
	 * Set in onCreate before BookShelfEditor is built with it.
	 */
	private static LocalBookShelf instance;
	private final int noPosition = -1;

	public Context context;

	Activity activity;
	GridView gridView;
	LinearLayout pullDownContainer;
	
	
	boolean editMode;

	LocalPullDownLayout pullDownLayout;

	LocalBookStore dataCache;
	/**
	 * After initData, index 0 is a blank entry for the leading card, indexes 1 to totalRecordCount
	 * - 1 are books, and the rest are fillers with visible false. The same list object is refilled
	 * on each load, so the adapter's reference stays current.
	 */
	List bookList;
	
	/**
	 * Replaced on each initData by the store's local books in the saved sort order;
	 * mergePendingEntries writes pending states into it.
	 */
	private List localBookList;
	
	/**
	 * Filled by ShelfDownloadHandler while the editor is busy deleting; initData merges these
	 * states into the freshly loaded books and empties the list.
	 */
	List pendingEntries; // 暂存要更新状态的 记录

	BookShelfEditor bookShelfEditor;
	BookShelfLoader bookShelfLoader;
	BookShelfAdapter bookShelfAdapter;

	/**
	 * Held only during initData and set to null after loading, so onDestroy normally finds nothing
	 * to close.
	 */
	private LocalBookSearcher recordStore;
	private SoftReference recordStoreRef = null;
	/**
	 * getAdapter rebuilds the adapter once this reference has been cleared; refreshGrid drops the
	 * strong field, so this reference and the grid are what keep the adapter.
	 */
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

	
	/**
	 * Size of bookList before padding, counting the leading card, so books sit at positions 1 to
	 * totalRecordCount - 1. With four books it is 5, which is why the menu and the delete tool
	 * test for more than 1.
	 */
	int totalRecordCount = 0;
	private int pageOffset = 0;
	/**
	 * Replaced in onCreate by BookshelfHelper's value before the first load; padding keeps
	 * bookList at least this long, so a short shelf still shows this many cells.
	 */
	private int pageSize = 9;
	
	
	private RelativeLayout titleBarLayout;
	private TextView titleTextView;
	private ImageButton backButton;
	private ImageButton filterButton;
	private ImageButton searchButton;
	private ImageButton sortButton;
	private ImageButton importButton;
	private ImageButton deleteButton;
	
	
	/**
	 * The field decides which tool a listener serves, not the class name. onSearchClickListener
	 * holds ShelfFilterClickListener, which runs the search, and onSortClickListener holds
	 * ShelfSearchClickListener, which flips the sort order.
	 */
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
	/**
	 * dataChangeListener asks the main handler for a full reload; menuClickListener only asks for
	 * a redraw.
	 */
	ShelfSortComparator dataChangeListener = new ShelfDataChangeListener(this);
	ShelfSortComparator menuClickListener = new ShelfStateChangeListener(this);
	private LoginCallback loginStateListener = new ShelfLoginStateListener(this);
	private BroadcastReceiver updateReceiver = new ShelfUpdateReceiver(this);
	/**
	 * Both handlers run on the main looper, so a message sent from any thread touches the views on
	 * the UI thread.
	 */
	Handler mainHandler = new ShelfMainHandler(this);
	Handler refreshHandler = new ShelfRefreshHandler(this);
	/**
	 * Given to downloadManager in onCreate; each state change the status receiver hears ends here.
	 */
	private ShelfSyncListener syncListener = new ShelfDownloadHandler(this);
	private Comparator timeComparator = new ShelfTimeComparator(this);
	private Comparator nameComparator = new ShelfNameComparator(this);
	
	/**
	 * Highlights the given tool and resets the other three. Any other id, such as the -1 that
	 * reloadBooks and exitEditMode pass, resets all four. The import button's background is never
	 * changed here.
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
		// Acts only in edit mode, so a second call does nothing. Unlike exitEditMode, it clears
		// the picks and redraws without reading the store again.
		if (shelf.editMode) {
			shelf.editMode = false;
			shelf.bookShelfEditor.hide();
			shelf.bookShelfEditor.clearSelection();
			shelf.refreshGrid();
		}
	}

	/** Marks the entry as starting and hands it to the download service again. */
	static void restartDownload(LocalBookShelf shelf, DownloadData entry, int position) {
		// The status and the redraw come first, so the cell shows a download under way before the
		// service is asked for the content.
		entry.status = DownloadState.DOWNLOAD_STARTING.ordinal();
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
		// Matches on bookId and stops at the first hit. A pending entry with a null bookId never
		// matches, and neither does an incoming entry with a null bookId, which
		// ShelfDownloadHandler then appends as a new pending entry.
		boolean found = false;
		for (int i = 0; i < shelf.pendingEntries.size(); i++) {
			DownloadData pending = (DownloadData) shelf.pendingEntries.get(i);
			if (pending.bookId != null && pending.bookId.equals(entry.bookId)) {
				found = true;
				pending.status = entry.status;
				break;
			}
		}
		return found;
	}

	/** Removes the pending entry with the same book id. */
	static void removePendingEntry(LocalBookShelf shelf, DownloadData entry) {
		// Uses the same matching as updatePendingEntry; at most one entry is removed per call.
		for (int i = 0; i < shelf.pendingEntries.size(); i++) {
			DownloadData pending = (DownloadData) shelf.pendingEntries.get(i);
			if (pending.bookId != null && pending.bookId.equals(entry.bookId)) {
				shelf.pendingEntries.remove(i);
				break;
			}
		}
	}

	static boolean hasPendingParts(DownloadData entry) {
		// Decides in openBook whether a book goes to its issue list. A partIndex of -1 with two
		// parts gives true; a partIndex of 0 gives false.
		return entry.partIndex == -1 && entry.partList.size() > 0;
	}

	/** 从数据库加载书籍数据 */
	final void initData() {

		// Steps in order: open the store, reset the list to the leading card, read records and
		// local books, merge pending states, sort both together, keep category "5", take the
		// count, add fillers. Callers redraw afterwards; this method only changes the data.
		Logger.debug("LocalBookShelf", "initData");

		recordStore = LocalBookSearcher.getInstance(context);
		recordStoreRef = new SoftReference(recordStore);
		
		// The store is opened before any read below.
		recordStore.open();
		if (bookList != null)
		{
			bookList.clear();
			// The leading card is a plain DownloadData; the adapter draws position 0 as the card
			// whatever this entry holds.
			bookList.add(0, new DownloadData());
		}
		localBookList.clear();
		int orderBy = AppSettings.getSortOrder();
		List tempRecList = recordStore.getRecords();
		// The order setting is read once and used both for this query and for the sort below.
		localBookList = recordStore.getLocalBooks(orderBy);
		
		recordStore  = null;
		
		// Runs after localBookList is loaded, so the pending states land on the new objects.
		// States for books that appear only among the records are dropped when pendingEntries is
		// cleared.
		mergePendingEntries();
		
		List tmpList = new ArrayList();
		tmpList.addAll(tempRecList);
		tmpList.addAll(localBookList);
		
		// Records and local books arrive as separate lists, so the merged list is sorted again. A
		// value of 1 sorts by name; any other value sorts by read time, newest first.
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
				// Only entries whose category is "5" reach the grid; the rest are read and sorted
				// but left out.
				if(tmpEntry.category.equals("5"))
				{
					bookList.add(tmpEntry);
				}
			}
		}
		
		// Taken before padding, so fillers are never counted; four kept books plus the card give
		// 5.
		totalRecordCount = bookList.size();
		Logger.info("LocalBookShelf", "mTotalRecordCount =" + totalRecordCount);

		// 补空占位Data
		if ((bookList.size() % 3) == 1) {
			// Completes the last row of three: a size of 7 leaves remainder 1 and gets two
			// fillers, and a size of 5 leaves 2 and gets one.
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

		// Then fills up to pageSize: with pageSize 9 and 6 entries, three fillers follow. When the
		// list is already longer, the count is negative and nothing is added.
		int nullDataCount = pageSize - bookList.size();
		for (int i = 0; i < nullDataCount; i++) {
			DownloadData nullData = new DownloadData();
			nullData.visible = false;
			bookList.add(nullData);
		}

		
	}

	/**
	 * For each pending entry, copies its status to the first local book with the same non-null
	 * bookId, then empties pendingEntries whether or not a match was found.
	 */
	private void mergePendingEntries() {
		int entryCount = pendingEntries.size();
		int count2 = localBookList.size();
		
		for (int i = 0; i < entryCount; i++) {
			DownloadData entry1 = (DownloadData) pendingEntries.get(i);
			for (int j = 0; j < count2; j++) {
				DownloadData entry2 = (DownloadData) localBookList.get(j);
				if (entry1.bookId != null && entry1.bookId.equals(entry2.bookId)) {
					entry2.status = entry1.status;
					break;
				}
			}

		}
		pendingEntries.clear();
	}

	final void loadData() {
		// initData runs before setAdapter so that the adapter, possibly rebuilt by getAdapter, is
		// attached with the new list; refreshGrid then hands it the count and the edit flag.
		initData();
		gridView.setAdapter( getAdapter() );
		gridView.setVisibility( View.VISIBLE );
		refreshGrid();
	}

	/** Enters edit mode and refreshes the grid. */
	static void enterEditMode(LocalBookShelf shelf) {
		// The flag is set first so refreshGrid draws check marks; show re-marks any picks kept by
		// book id from an earlier session that ended without clearing them.
		shelf.editMode = true;
		shelf.bookShelfEditor.show(shelf.bookList, shelf.totalRecordCount);
		shelf.refreshGrid();
	}

	// 取消编辑
	private void exitEditMode() {
		// Reached from the back key in edit mode, from onResume outside edit mode and after
		// deletePicked; only the onResume path updates the pull-down header. Picks are not cleared
		// here.
		if (!editMode)
		{
			pullDownLayout.updateHeaderPosition();
		}
		// Marks the loader cancelled, so replies to a running sync are ignored and its callback
		// never runs.
		bookShelfLoader.cancel();
		editMode = false;
		bookShelfEditor.hide();
		// -1 resets all tool highlights before loadData reloads and reattaches the adapter.
		setSelectedToolButton(-1);
		loadData();	
	}

	/** Opens the subscription page in the web view. */
	static void openSubscriptionPage(LocalBookShelf shelf) {
		// The web page is named rather than imported, so the shelf builds without the web pages.
		Intent intent = new Intent().setClassName(shelf.context, "com.obletec.bplusc.web.CommonWebPage");
		intent.putExtra("URL",
				"http://wap.reader.example/rbc/t/ts_baoyue.jsp?f=116022&t1=16199&pg=9459&2131296257&fraSeq=0&vt=3&ftl_isTab=1");
		// The page goes through the launcher's online path when the network is available, and
		// through its offline path otherwise.
		if (NetworkChecker.getInstance(shelf.activity).isNetworkAvailable()) {
			ShelfPageLauncher.getInstance(shelf.activity).openOnline(intent);
		} else {
			ShelfPageLauncher.getInstance(shelf.context).openOffline(shelf.context, intent);
		}
	}

	/** For a logged-in user, shows the loading dialog and starts the request, or reports a missing network. */
	static void startRemoteRequest(LocalBookShelf shelf) {
		// LoginManager is initialised before the login check. Without a login nothing happens;
		// without a network only a toast shows.
		LoginManager.init(shelf.context);
		if (LoginManager.isLoggedIn()) {
			if (!NetworkChecker.getInstance(shelf.context).isNetworkAvailable()) {
				Toast.makeText(shelf.activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			} else {
				// The loading dialog must exist before progressDialog.start, because start writes
				// its step message into it and may finish the whole sync before returning.
				shelf.loadingDialog = new LoadingDialog(shelf.activity, false);
				shelf.loadingDialog.setOnCancelListener(new ShelfLoadingCancelListener(shelf));
				shelf.loadingDialog.show();
				shelf.progressDialog = new ShelfProgressDialog(shelf.context);
				// Two steps: the upload, then the reload that ShelfProgressDialog.finish runs.
				shelf.progressDialog.start(2);
			}
		}
	}

	static void dismissLoadingDialog(LocalBookShelf shelf) {
		// Both fields are cleared only while the dialog is still showing; a dialog already
		// dismissed leaves them as they were.
		if (shelf.loadingDialog != null && shelf.loadingDialog.isShowing()) {
			shelf.loadingDialog.dismiss();
			shelf.loadingDialog = null;
			shelf.progressDialog = null;
		}
	}

	protected final void refreshGrid() {
		// getAdapter sets the bookShelfAdapter field, so it must run before the field is used.
		// setData comes before notifyDataSetChanged, so the redraw sees the new count and edit
		// flag. Nulling the field leaves the adapter reachable through adapterRef and the grid.
		gridView.setVisibility(View.VISIBLE);
		getAdapter().setData(bookList, totalRecordCount, editMode);
		bookShelfAdapter.notifyDataSetChanged();
		bookShelfAdapter = null;
	}

	public final void showBookMenu(DownloadData entry) {
		// A new dialog is built for each call and bound, through ShelfMenuActionListener, to this
		// entry.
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
		// Reuses the book store's dialog layout with its divider and checkbox rows hidden, leaving
		// only the message.
		shouChangView = LayoutInflater.from(context).inflate(
				R.layout.bookstore_dialog, null);

		shouChang_Dialog = (TextView) shouChangView.findViewById(R.id.DialogText);
		shouChang_Dialog.setTextColor(ThemeResources.getColor(R.color.white));
		linearLayout_line = (LinearLayout) shouChangView.findViewById(R.id.line_layout);
		linearLayout_checkbox = (LinearLayout) shouChangView.findViewById(R.id.DialogLinearLayout_checkbox);
		shouChang_Dialog.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));
		linearLayout_line.setVisibility(View.GONE);
		linearLayout_checkbox.setVisibility(View.GONE);
				
		final ConfirmDialog fileLostDialog = new ConfirmDialog(
				context, 2);
		// Download dismisses the dialog and restarts the download of this entry; cancel only
		// dismisses.
		fileLostDialog.setCustomView(shouChangView).setPositiveButton(R.string.button_download, new ShelfRetryDownloadListener(this, fileLostDialog, entry, position))
				.setNegativeButton(R.string.button_cancel, new ShelfCancelDownloadListener(this, fileLostDialog));
		fileLostDialog.show();
	}
	
	public final void reloadBooks() {

		// Clears the edit flag before reloading, so the grid draws without check marks. Unlike
		// loadData, it keeps the adapter already attached to the grid.
		editMode = false;

		initData();
		refreshGrid();
		setSelectedToolButton(-1);
	}

	/** 下载状态变更监听 */
	public final void updateBookState(DownloadData entry) {
		// Returns early for a null entry, after onDestroy, or while the editor is deleting.
		if (entry == null)
			return;

		if (bookList == null)
			return;

		if (bookShelfEditor != null && bookShelfEditor.isBusy())
			return;

		Iterator i = bookList.iterator();
		while (i.hasNext()) {
			DownloadData data = (DownloadData) i.next();
			// Updates the first entry with the same filePath, unless its groupId equals
			// currentGroupId or the incoming extraInfo differs from the entry's. A null incoming
			// extraInfo matches any entry. Incoming "a" against an entry holding "b" is skipped.
			if ((data.groupId != currentGroupId) && entry.filePath.equals(data.filePath)
					&& !(entry.extraInfo != null && !entry.extraInfo.equals(data.extraInfo))) {
				data.progress = entry.progress;
				data.fileSize = entry.fileSize;
				data.status = entry.status;
				data.bookId = entry.bookId;
				data.localPath = entry.localPath;
				break;
			}
		}

		// Status 3 rebuilds the whole list from the store and re-marks picks in edit mode; other
		// states only redraw with the fields copied above.
		if (entry.status == 3) {
			initData();
			if (editMode)
				bookShelfEditor.refresh();

		}
			
			// The same push as refreshGrid, without making the grid visible.
			getAdapter().setData(bookList, totalRecordCount, editMode);
			bookShelfAdapter.notifyDataSetChanged();
			bookShelfAdapter = null;
			
		
	}

	public final BookShelfAdapter getAdapter() {

		// Requires adapterRef to be set, as onCreate does before the first load. A rebuilt adapter
		// starts with total 0 and editing off, and is not attached to the grid here.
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
		// The menu key-down is consumed in either mode, but the panel appears only outside edit
		// mode.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
		    reportClickEvent("bs_click_menu", "bscm_click_menu");
			if (editMode) {
				return true;
			} 
			
			if(!editMode)
			{
				// Any earlier panel is dismissed and a new one is built on each press. The null
				// check below therefore always passes, and the item states reflect the current
				// login and book count.
				if (centerMenuPanel != null) {
					centerMenuPanel.dismiss();
					centerMenuPanel = null;
				}
				
				if(centerMenuPanel == null)
				{
					menuItem = new CenterMenuItem();
					// Menu type 31. The three id arrays go to the panel constructor in the order
					// icons, labels, item ids, whatever the variable names say.
					menuItem.setMenuType(31);
					Context context = this.context;
					Integer[] menuItemResId = menuItem.getIconIds();
					Integer[] menuItemImageResId = menuItem.getLabelIds();
					Integer[] labelResId = menuItem.getItemIds();
					
					centerMenuPanel = new CenterMenuPanel(context, menuItemResId, menuItemImageResId, labelResId);
					
					menuItem = null;
					
					LoginManager.init( this.context );
					// Item 1, the sync, is usable only when logged in.
					if( LoginManager.isLoggedIn() )
					{
						centerMenuPanel.enableItem( 1 );
					}
					else
					{
						centerMenuPanel.disableItem( 1 );
					}
					
					// The count includes the leading card, so items 0, 2 and 3 (edit, sort,
					// search) need at least one book: a count of 1 disables them, and 2 enables
					// them.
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
					// An application panel window of the panel's own width, wrapping its height,
					// anchored at the bottom centre with a transparent format.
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
				
				// The panel is added only when it has no parent, so the window manager never
				// receives the same view twice.
				if(centerMenuPanel.getParent() == null)
				{
					windowManager.addView(centerMenuPanel, layoutParams);
				}
				
			}
			
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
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
		// Applies the exit animation on every finish path, including the back key and the title
		// bar arrow.
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// context and activity are set before any helper below is built with them.
		context = this;
		activity = this;
		AppSettings.init(context);

		instance = this;

		statusReceiverHelper = new ShelfStatusReceiver(context);

		dataCache = new LocalBookStore(context);

		// The lists exist before the editor, the adapter and loadData use them.
		bookList = new ArrayList<>();
		localBookList = new ArrayList<>();
		
		pendingEntries = new ArrayList<>();
		bookShelfEditor = new BookShelfEditor( instance );
		// The page size must be known before loadData pads the list.
		pageSize = new BookshelfHelper(context).getPageSize();
		AppSettings.init(context);

		// The loader reports to ShelfSyncCallback, and download states flow from downloadManager
		// to syncListener.
		bookShelfLoader = new BookShelfLoader( new ShelfSyncCallback(this) );
		downloadManager = new ShelfDownloadManager( context );
		downloadManager.setSyncListener(syncListener);
		downloadService = new ShelfDownloadService( context );
		localBookDatabase = new DownloadDatabase( context );

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.localbookshelf_main, null);

		// Theme backgrounds for the edit bar and its three buttons, set on the inflated view
		// before it becomes the content view.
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
		
		// The editor finds its bar and buttons in the inflated view and hides the bar.
		bookShelfEditor.init(view);
		// getAdapter reads adapterRef, so the adapter and its soft reference must exist before
		// loadData.
		bookShelfAdapter = new BookShelfAdapter(context, bookList);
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
		
		IntentFilter downloadFilter = new IntentFilter("CLIENT_DOWNLOAD_BROADCAST_com.melderio.client");
		// From API 33 the download receiver is registered as not exported, so broadcasts from
		// other apps cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(statusReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(statusReceiver, downloadFilter);
		}

		// Listens for three actions; ShelfUpdateReceiver tells the data action apart from the two
		// image actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_localbookmark_update_data_com.melderio.client");
		filter.addAction("action_localbookmark_update_image_com.melderio.client");
		filter.addAction("action_memberZoneImage_update_com.melderio.client");
		activity.registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// A null bookList is the signal that the handlers, the download handler and the sync
		// callbacks check in order to ignore work arriving after destruction.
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
		// currentBookId is static, so it is cleared here instead of being left for the next
		// instance.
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
			
		// Both receivers were registered on this activity and are unregistered before
		// super.onDestroy.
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
		// Outside edit mode, each return to the screen reloads the shelf, cancels a running sync
		// and resets the tool highlights. In edit mode the list and picks stay as they are.
		if (!editMode)
			exitEditMode();

		if (statusReceiverHelper != null)
			statusReceiverHelper.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The entry animation plays on every start, including returns from other screens.
		overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
	}

	/** Menu key items of the shelf (integer-array center_menu_31_ids). */
	static final int MENU_EDIT = 0;
	/**
	 * These values serve both as the Integer tags read by ShelfMenuClickListener and as the item
	 * indexes that dispatchKeyEvent enables or disables.
	 */
	static final int MENU_SYNC = 1;
	static final int MENU_SORT = 2;
	static final int MENU_SEARCH = 3;

	/** Re-pads bookList after its books changed: fillers up to full rows and one page. */
	final void padBookList() {
		// Loops until the size is a multiple of COLUMNS and at least pageSize. With pageSize 9, a
		// list of 4 ends with at least 9 entries; once it reaches pageSize, fewer than COLUMNS
		// more are added.
		while ((bookList.size() % BookshelfHelper.COLUMNS) != 0 || bookList.size() < pageSize) {
			DownloadData nullData = new DownloadData();
			nullData.visible = false;
			bookList.add(nullData);
		}
	}

	/** The entry at a grid position when it is a real book (not the leading card or a filler). */
	final DownloadData bookAt(int position) {
		// Position 0 is the card and positions from totalRecordCount on are fillers, so only
		// positions 1 to totalRecordCount - 1 can yield a book: with a count of 5, positions 1 to
		// 4. Invisible entries and a destroyed shelf give null.
		if (bookList == null || position <= 0 || position >= totalRecordCount) {
			return null;
		}
		DownloadData entry = (DownloadData) bookList.get(position);
		return entry.visible ? entry : null;
	}

	/**
	 * Opens a book of the shelf: one still downloading only says so; a download whose files are
	 * gone offers to download it again; a content in volumes with none chosen opens its issue
	 * list; anything else opens in its reader.
	 */
	final void openBook(DownloadData entry, int position) {
		// The checks run in this order, so an unfinished download only gets a toast and the file
		// and parts checks apply to finished books alone.
		if (entry.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
			Toast.makeText(context, R.string.reader_bookshelf_downloading, Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing file of the user's own cannot be fetched again, so it only gets a toast; a
		// missing download is offered again.
		if (!dataCache.isFilePresent(entry)) {
			if (entry.isLocalFile) {
				Toast.makeText(context, R.string.toast_file_exception, Toast.LENGTH_SHORT).show();
			} else {
				showDownloadLostDialog(entry, position);
			}
			return;
		}
		if (hasPendingParts(entry)) {
			// The issue list is opened by class name with the content's id, name, type and charge
			// mode, plus an empty fascicleInfos list.
			Intent intent = new Intent();
			intent.setClassName(context, "com.obletec.bplusc.bookshelf.LocalBookShelfFascicleList");
			intent.putExtra("CONTENT_ID_TAG", entry.contentId);
			intent.putExtra("BOOKNAME_TAG", entry.contentName);
			intent.putExtra("CONTENT_TYPE_TAG", entry.contentType);
			intent.putExtra("CHARGEMODE", String.valueOf(entry.chargeMode));
			intent.putExtra("NAME_TAG", entry.contentName);
			intent.putExtra("fascicleInfos", new ArrayList());
			startActivity(intent);
			return;
		}
		// Set before the store opens the reader.
		currentBookId = entry.bookId;
		dataCache.openBook(entry);
	}

	/** Back arrow of the title bar. */
	static class ShelfBackClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfBackClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			shelf.finish();
		}
	}

	/** The pulled header of the grid: the grid is drawn again. */
	static class ShelfPullDownListener implements PullDownListener {
		private final LocalBookShelf shelf;

		ShelfPullDownListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onPull() {
			// A pull only redraws, without reading the store again, and is ignored after
			// onDestroy.
			if (shelf.bookList != null) {
				shelf.refreshGrid();
			}
		}
	}

	/**
	 * The filter tool (onFilterClickListener): keeps only the books of one kind on the grid until
	 * the next reload: all, downloaded contents, files put on the shelf, PDF, Office documents or
	 * text files.
	 */
	static class ShelfTitleClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfTitleClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			// Ignored in edit mode. The highlight is set before the dialog, and dismissing the
			// dialog leaves it on.
			if (shelf.editMode) {
				return;
			}
			shelf.setSelectedToolButton(R.id.btn_filter);
			new AlertDialog.Builder(shelf.context).setTitle(R.string.reader_bookshelf_filter)
					.setItems(R.array.reader_bookshelf_filters, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							apply(which);
						}
					}).show();
		}

		/** 0 all, 1 downloads, 2 files, 3 PDF, 4 Office, 5 text. */
		void apply(int which) {
			// Reloading first means each filter starts from the whole shelf, so filters never
			// stack; choice 0 is the way back to all books.
			shelf.initData();
			// The books are copied out first, because subList is a view of bookList and the next
			// line clears that range.
			List books = new ArrayList(shelf.bookList.subList(1, shelf.totalRecordCount));
			// Removes books and fillers, leaving only the leading card at index 0.
			shelf.bookList.subList(1, shelf.bookList.size()).clear();
			for (int i = 0; i < books.size(); i++) {
				DownloadData entry = (DownloadData) books.get(i);
				// Only the user's own files get a type from their path; downloads get an empty
				// type and so match none of choices 3 to 5.
				String type = entry.isLocalFile ? FileUtils.getExtension(entry.filePath) : "";
				boolean keep;
				switch (which) {
				case 1:
					keep = !entry.isLocalFile;
					break;
				case 2:
					keep = entry.isLocalFile;
					break;
				case 3:
					keep = "pdf".equals(type);
					break;
				case 4:
					keep = FileUtils.OFFICE_TYPES.contains(type);
					break;
				case 5:
					keep = "txt".equals(type);
					break;
				default:
					keep = true;
					break;
				}
				if (keep) {
					shelf.bookList.add(entry);
				}
			}
			// The new count covers the card and the kept books only, taken before padBookList adds
			// fillers.
			shelf.totalRecordCount = shelf.bookList.size();
			shelf.padBookList();
			shelf.refreshGrid();
		}
	}

	/** The search tool (onSearchClickListener): asks for a word and shows the shelf search. */
	static class ShelfFilterClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfFilterClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			// Ignored in edit mode; the keyword, possibly empty, goes to LocalSearchActivity as
			// the "keyword" extra.
			if (shelf.editMode) {
				return;
			}
			shelf.setSelectedToolButton(R.id.btn_search);
			final EditText input = new EditText(shelf.context);
			input.setSingleLine(true);
			input.setHint(R.string.reader_bookshelf_search_hint);
			new AlertDialog.Builder(shelf.context).setTitle(R.string.local_search).setView(input)
					.setPositiveButton(R.string.local_search, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(shelf.context, LocalSearchActivity.class);
							intent.putExtra("keyword", input.getText().toString());
							shelf.startActivity(intent);
						}
					}).setNegativeButton(R.string.button_cancel, null).show();
		}
	}

	/** The sort tool (onSortClickListener): by name, or by time again, and reloads. */
	static class ShelfSearchClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfSearchClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			if (shelf.editMode) {
				return;
			}
			// Flips 1 to 0 and any other value to 1, so an unexpected stored value becomes name
			// order.
			int order = AppSettings.getSortOrder() == 1 ? 0 : 1;
			AppSettings.setSortOrder(order);
			// Saved before reloadBooks, because initData reads the order from AppSettings.
			AppSettings.save();
			shelf.reloadBooks();
			// Set after reloadBooks, which resets all highlights with -1; in the other order the
			// sort highlight would be lost at once.
			shelf.setSelectedToolButton(R.id.btn_sort);
			Toast.makeText(shelf.context, order == 1 ? R.string.reader_bookshelf_sorted_by_name
					: R.string.reader_bookshelf_sorted_by_time, Toast.LENGTH_SHORT).show();
		}
	}

	/** The import tool (onImportClickListener): the local file screen. */
	static class ShelfSortClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfSortClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			if (!shelf.editMode) {
				shelf.startActivity(new Intent(shelf.context, LocalFileActivity.class));
			}
		}
	}

	/** The delete tool: edit mode, where books are picked and deleted. */
	static class ShelfDeleteClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfDeleteClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			// A count above 1 means at least one book besides the card; with an empty shelf the
			// tool does nothing.
			if (!shelf.editMode && shelf.totalRecordCount > 1) {
				shelf.setSelectedToolButton(R.id.btn_del);
				enterEditMode(shelf);
			}
		}
	}

	/**
	 * A tap on the grid: the leading card opens the subscription page; in edit mode a book is
	 * picked or unpicked; otherwise the book opens.
	 */
	static class ShelfItemClickListener implements AdapterView.OnItemClickListener {
		private final LocalBookShelf shelf;

		ShelfItemClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The leading card opens the subscription page only outside edit mode; in edit mode a
			// tap on it does nothing.
			if (position == 0) {
				if (!shelf.editMode) {
					openSubscriptionPage(shelf);
				}
				return;
			}
			// bookAt turns fillers and out-of-range positions into null, and those taps are
			// ignored.
			DownloadData entry = shelf.bookAt(position);
			if (entry == null) {
				return;
			}
			if (shelf.editMode) {
				shelf.bookShelfEditor.toggle(entry);
				shelf.refreshGrid();
			} else {
				shelf.openBook(entry, position);
			}
		}
	}

	/** A long press on a book outside edit mode: its menu. */
	static class ShelfItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final LocalBookShelf shelf;

		ShelfItemLongClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			DownloadData entry = shelf.bookAt(position);
			// Returns false, leaving the long press unconsumed, for fillers, the card and anything
			// in edit mode.
			if (entry == null || shelf.editMode) {
				return false;
			}
			shelf.showBookMenu(entry);
			return true;
		}
	}

	/** Items of the menu key's panel: edit, sync with the server, sort, search. */
	static class ShelfMenuClickListener implements View.OnClickListener {
		private final LocalBookShelf shelf;

		ShelfMenuClickListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onClick(View v) {
			// The panel is dismissed first, whatever the item.
			if (shelf.centerMenuPanel != null) {
				shelf.centerMenuPanel.dismiss();
			}
			// Each item view's tag must hold its Integer index, one of the MENU_ values; other
			// indexes do nothing.
			switch (((Integer) v.getTag()).intValue()) {
			case MENU_EDIT:
				// Edit goes through the delete tool, so its edit-mode and book-count checks apply.
				shelf.onDeleteClickListener.onClick(v);
				break;
			case MENU_SYNC:
				// runWithLogin calls loginListener once a login is in place, and that starts the
				// sync.
				LoginHelper.runWithLogin(shelf.context, shelf.loginListener);
				break;
			case MENU_SORT:
				shelf.onSortClickListener.onClick(v);
				break;
			case MENU_SEARCH:
				shelf.onSearchClickListener.onClick(v);
				break;
			default:
				break;
			}
		}
	}

	/** Signed in (or already): the shelf's reading positions go to the server. */
	static class ShelfLoginListener implements LoginCallback {
		private final LocalBookShelf shelf;

		ShelfLoginListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void execute() {
			startRemoteRequest(shelf);
		}
	}

	/** The account changed: the shelf is loaded again. */
	static class ShelfLoginChangeListener implements LoginCallback {
		private final LocalBookShelf shelf;

		ShelfLoginChangeListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void execute() {
			// Skipped in edit mode, so picks and the edit bar stay as they are, and after
			// onDestroy.
			if (shelf.bookList != null && !shelf.editMode) {
				shelf.reloadBooks();
			}
		}
	}

	/** Signed in: the sync item of a shown menu becomes usable. */
	static class ShelfLoginStateListener implements LoginCallback {
		private final LocalBookShelf shelf;

		ShelfLoginStateListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void execute() {
			// Only a panel still held by the activity is updated; the next menu press rebuilds it
			// anyway.
			if (shelf.centerMenuPanel != null) {
				shelf.centerMenuPanel.enableItem(MENU_SYNC);
			}
		}
	}

	/** The shelf's data changed elsewhere: reload it on the main thread. */
	static class ShelfDataChangeListener implements ShelfSortComparator {
		private final LocalBookShelf shelf;

		ShelfDataChangeListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onShelfChanged() {
			// Posted instead of reloading directly, so the reload runs on the main thread.
			shelf.mainHandler.sendEmptyMessage(ShelfMainHandler.RELOAD);
		}
	}

	/** Only the look of the shelf changed: draw the grid again on the main thread. */
	static class ShelfStateChangeListener implements ShelfSortComparator {
		private final LocalBookShelf shelf;

		ShelfStateChangeListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onShelfChanged() {
			shelf.refreshHandler.sendEmptyMessage(0);
		}
	}

	/** RELOAD: the shelf is loaded again (not in edit mode, not after onDestroy). */
	static class ShelfMainHandler extends Handler {
		/**
		 * The only message this handler acts on; any other what value is ignored.
		 */
		static final int RELOAD = 1;

		private final LocalBookShelf shelf;

		ShelfMainHandler(LocalBookShelf shelf) {
			super(Looper.getMainLooper());
			this.shelf = shelf;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dropped in edit mode and after onDestroy.
			if (msg.what == RELOAD && shelf.bookList != null && !shelf.editMode) {
				shelf.reloadBooks();
			}
		}
	}

	/** Draws the grid again (not after onDestroy). */
	static class ShelfRefreshHandler extends Handler {
		private final LocalBookShelf shelf;

		ShelfRefreshHandler(LocalBookShelf shelf) {
			super(Looper.getMainLooper());
			this.shelf = shelf;
		}

		@Override
		public void handleMessage(Message msg) {
			if (shelf.bookList != null && shelf.gridView != null) {
				shelf.refreshGrid();
			}
		}
	}

	/** Download progress broadcasts of the download service, handed to the download manager. */
	static class ShelfStatusBroadcastReceiver extends BroadcastReceiver {
		private final LocalBookShelf shelf;

		ShelfStatusBroadcastReceiver(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// The state comes as the Serializable "downloadData" extra. Missing extras, another
			// type or a destroyed activity make the broadcast do nothing.
			Object data = extras == null ? null : extras.getSerializable("downloadData");
			if (data instanceof DownloadData && shelf.downloadManager != null) {
				shelf.downloadManager.onStateChanged((DownloadData) data);
			}
		}
	}

	/** Reading progress and covers changed: reload, or draw the grid again for a new picture. */
	static class ShelfUpdateReceiver extends BroadcastReceiver {
		private final LocalBookShelf shelf;

		ShelfUpdateReceiver(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The data action reloads the shelf; the two image actions only redraw.
			if ("action_localbookmark_update_data_com.melderio.client".equals(intent.getAction())) {
				shelf.mainHandler.sendEmptyMessage(ShelfMainHandler.RELOAD);
			} else {
				shelf.refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	/** Told of each download state change the shelf hears of. */
	interface ShelfSyncListener {
		void onStateChanged(DownloadData entry);
	}

	/**
	 * A state change reaches the grid; while the editor is busy it is kept as pending (merged at
	 * the next load) instead.
	 */
	static class ShelfDownloadHandler implements ShelfSyncListener {
		private final LocalBookShelf shelf;

		ShelfDownloadHandler(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onStateChanged(DownloadData entry) {
			if (shelf.bookList == null || shelf.pendingEntries == null) {
				return;
			}
			if (shelf.bookShelfEditor != null && shelf.bookShelfEditor.isBusy()) {
				// While the editor is deleting, the newest state for a book replaces its pending
				// one or is appended, and waits for initData to merge it.
				if (!updatePendingEntry(shelf, entry)) {
					shelf.pendingEntries.add(entry);
				}
			} else {
				// Outside a deletion, any pending state for the book is dropped first, so a later
				// merge cannot overwrite this newer state with an older one.
				removePendingEntry(shelf, entry);
				shelf.updateBookState(entry);
			}
		}
	}

	/** Passes the download state changes the shelf hears of to its listener. */
	static class ShelfDownloadManager {
		private final Context context;
		private ShelfSyncListener syncListener;

		ShelfDownloadManager(Context context) {
			this.context = context;
		}

		void setSyncListener(ShelfSyncListener listener) {
			syncListener = listener;
		}

		void onStateChanged(DownloadData entry) {
			// A state change that arrives before a listener is set is dropped.
			if (syncListener != null) {
				syncListener.onStateChanged(entry);
			}
		}
	}

	/** Hands a content to the download service to be downloaded (again). */
	static class ShelfDownloadService {
		private final Context context;

		ShelfDownloadService(Context context) {
			this.context = context;
		}

		void download(DownloadData entry, int position) {
			Intent intent = new Intent();
			// The service is named by class and receives the whole entry as the "download" extra.
			intent.setClassName(context, "com.obletec.bplusc.httpservice.service.DownloadContentService");
			intent.putExtra("download", entry);
			context.startService(intent);
		}
	}

	/** "Download" of the lost-file dialog: the content is downloaded again. */
	static class ShelfRetryDownloadListener implements View.OnClickListener {
		private final LocalBookShelf shelf;
		private final ConfirmDialog dialog;
		private final DownloadData entry;
		private final int position;

		ShelfRetryDownloadListener(LocalBookShelf shelf, ConfirmDialog dialog, DownloadData entry, int position) {
			this.shelf = shelf;
			this.dialog = dialog;
			this.entry = entry;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed first; the restart then marks the entry as starting and
			// redraws.
			dialog.dismiss();
			restartDownload(shelf, entry, position);
		}
	}

	/** "Cancel" of the lost-file dialog. */
	static class ShelfCancelDownloadListener implements View.OnClickListener {
		private final LocalBookShelf shelf;
		private final ConfirmDialog dialog;

		ShelfCancelDownloadListener(LocalBookShelf shelf, ConfirmDialog dialog) {
			this.shelf = shelf;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** What the book menu asks for: 0 open, 1 delete. */
	static class ShelfMenuActionListener {
		static final int OPEN = 0;
		static final int DELETE = 1;

		private final LocalBookShelf shelf;
		private final DownloadData entry;

		ShelfMenuActionListener(LocalBookShelf shelf, DownloadData entry) {
			this.shelf = shelf;
			this.entry = entry;
		}

		void onAction(int action) {
			if (action == OPEN) {
				// The position comes from indexOf on the current list. If a reload has replaced
				// the entry object since the menu opened, the position is -1.
				shelf.openBook(entry, shelf.bookList.indexOf(entry));
			} else if (action == DELETE) {
				// Deletes through the store, then reloads the whole shelf.
				shelf.dataCache.deleteBook(entry);
				shelf.reloadBooks();
			}
		}
	}

	/** The menu of one book: its name, open and delete. */
	static class BookMenuDialog extends Dialog {
		BookMenuDialog(Context context, DownloadData entry, final ShelfMenuActionListener listener) {
			super(context);
			// No title bar; the feature is requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.local_book_menu);
			((TextView) findViewById(R.id.local_book_menu_title)).setText(entry.contentName);
			findViewById(R.id.local_book_menu_open).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each button dismisses the menu before passing its action on.
					dismiss();
					listener.onAction(ShelfMenuActionListener.OPEN);
				}
			});
			findViewById(R.id.local_book_menu_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					listener.onAction(ShelfMenuActionListener.DELETE);
				}
			});
		}
	}

	/**
	 * The grid: the leading card (monthly subscription), the books with their cover, name and
	 * progress (download under way, or the reading progress), blank fillers; in edit mode each
	 * book shows whether it is picked.
	 */
	static class BookShelfAdapter extends BaseAdapter {
		private final Context context;
		private List books;
		private int total;
		private boolean editing;

		/**
		 * Until setData runs, total is 0 and editing is off, so only the card at position 0 draws
		 * anything.
		 */
		BookShelfAdapter(Context context, List books) {
			this.context = context;
			this.books = books;
		}

		void setData(List books, int total, boolean editing) {
			this.books = books;
			this.total = total;
			this.editing = editing;
		}

		@Override
		public int getCount() {
			// Counts fillers too, so the grid draws the padded rows.
			return books == null ? 0 : books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			// Cells are recycled, so every branch below resets visibility and texts, and the check
			// mark starts hidden; nothing from an earlier book carries over.
			if (cell == null) {
				cell = LayoutInflater.from(context).inflate(R.layout.local_book_item, parent, false);
			}
			DownloadData entry = (DownloadData) books.get(position);
			LocalDownloadProgressView cover = (LocalDownloadProgressView) cell.findViewById(R.id.local_book_cover);
			TextView name = (TextView) cell.findViewById(R.id.local_book_name);
			TextView info = (TextView) cell.findViewById(R.id.local_book_info);
			ImageView check = (ImageView) cell.findViewById(R.id.local_book_check);
			cell.setBackgroundColor(ThemeResources.getColor(R.color.reader_bookshelf_shelf_bg));
			check.setVisibility(View.GONE);
			// Position 0 is always the card, with a full progress bar and no labels, whatever
			// entry sits there.
			if (position == 0) {
				cover.setVisibility(View.VISIBLE);
				cover.setImageDrawable(ThemeResources.getDrawable(R.drawable.local_book_subscription));
				cover.updateProgress(1f, null, null);
				name.setText(R.string.reader_bookshelf_subscription);
				info.setText("");
			} else if (!entry.visible || position >= total) {
				cover.setVisibility(View.INVISIBLE);
				name.setText("");
				info.setText("");
			} else {
				cover.setVisibility(View.VISIBLE);
				cover.setImageDrawable(ThemeResources.getDrawable(entry.isLocalFile
						? R.drawable.local_book_file_cover : R.drawable.local_book_cover));
				name.setText(entry.contentName);
				if (entry.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
					// progress is read as a percentage: 37 gives 0.37 for the bar and the label
					// "37%". A paused download says paused; any other unfinished state says
					// downloading.
					float done = entry.progress / 100f;
					cover.updateProgress(done, Math.round(done * 100) + "%", context.getString(
							entry.status == DownloadState.DOWNLOAD_PAUSE.ordinal()
									? R.string.reader_bookshelf_paused : R.string.reader_bookshelf_downloading));
					info.setText("");
				} else {
					cover.updateProgress(1f, null, null);
					// A finished book shows its reading progress text, or nothing when none is
					// stored.
					info.setText(entry.readProgress == null ? "" : entry.readProgress);
				}
				// Check marks appear only on real books in edit mode, taken from each entry's
				// selected flag.
				if (editing) {
					check.setVisibility(View.VISIBLE);
					check.setImageDrawable(ThemeResources.getDrawable(entry.selected
							? R.drawable.local_book_checked : R.drawable.local_book_unchecked));
				}
			}
			// Text colours are set on every cell so they follow the current theme.
			name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
			info.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
			return cell;
		}
	}

	/**
	 * Edit mode's bottom bar: pick all, unpick all, delete the picked books (after asking). The
	 * picks are kept by book id, so they survive a reload of the list.
	 */
	static class BookShelfEditor {
		private final LocalBookShelf shelf;
		/**
		 * Book ids of the picks, so refresh can mark the same books on a rebuilt list. toggle can
		 * add a null bookId, but refresh never re-marks it.
		 */
		private final java.util.Set picked = new java.util.HashSet();
		private View bar;
		/**
		 * True only while deletePicked runs; ShelfDownloadHandler and updateBookState then leave
		 * bookList alone.
		 */
		private boolean busy;

		BookShelfEditor(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		void init(View root) {
			bar = root.findViewById(R.id.local_bottom_layout);
			// The bar stays hidden until show.
			bar.setVisibility(View.GONE);
			root.findViewById(R.id.local_delete_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});
			root.findViewById(R.id.local_selectAll_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks every real book in the counted range and records its id; bookAt skips
					// the card and the fillers.
					for (int i = 1; i < shelf.totalRecordCount; i++) {
						DownloadData entry = shelf.bookAt(i);
						if (entry != null) {
							entry.selected = true;
							picked.add(entry.bookId);
						}
					}
					shelf.refreshGrid();
				}
			});
			root.findViewById(R.id.local_cancelSelect_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelection();
					shelf.refreshGrid();
				}
			});
		}

		void show(List books, int total) {
			// refresh runs before the bar appears, so picks remembered from an earlier session are
			// marked on the current list.
			refresh();
			bar.setVisibility(View.VISIBLE);
		}

		void hide() {
			bar.setVisibility(View.GONE);
		}

		void toggle(DownloadData entry) {
			// The flag and the id set stay in step: a pick adds the id and an unpick removes it.
			entry.selected = !entry.selected;
			if (entry.selected) {
				picked.add(entry.bookId);
			} else {
				picked.remove(entry.bookId);
			}
		}

		void clearSelection() {
			// Resets the id set and the flag on every list entry, the card and fillers included.
			picked.clear();
			for (int i = 0; shelf.bookList != null && i < shelf.bookList.size(); i++) {
				((DownloadData) shelf.bookList.get(i)).selected = false;
			}
		}

		/** The picks follow a rebuilt list. */
		void refresh() {
			for (int i = 0; shelf.bookList != null && i < shelf.bookList.size(); i++) {
				DownloadData entry = (DownloadData) shelf.bookList.get(i);
				// Fillers and entries without a bookId are never marked.
				entry.selected = entry.visible && entry.bookId != null && picked.contains(entry.bookId);
			}
		}

		boolean isBusy() {
			return busy;
		}

		private void confirmDelete() {
			// With nothing picked, only a toast shows. The count in the message is the size of the
			// id set, which can include books not on the current grid, such as ones hidden by a
			// filter.
			if (picked.isEmpty()) {
				Toast.makeText(shelf.context, R.string.reader_bookshelf_pick_first, Toast.LENGTH_SHORT).show();
				return;
			}
			// Deletion starts only from this dialog's delete button, which dismisses the dialog
			// first.
			final ConfirmDialog dialog = new ConfirmDialog(shelf.context, 2);
			dialog.setMessage(shelf.getString(R.string.reader_bookshelf_delete_confirm, picked.size()))
					.setPositiveButton(R.string.reader_bookshelf_delete, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							deletePicked();
						}
					}).setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}

		/** Deletes the picked books, then leaves edit mode with the shelf loaded again. */
		void deletePicked() {
			// busy is raised around the loop so that download state changes go to pendingEntries
			// instead of the list being walked; finally lowers it even if a deletion throws.
			busy = true;
			try {
				// Only marked books on the current grid are deleted.
				for (int i = 1; i < shelf.totalRecordCount; i++) {
					DownloadData entry = shelf.bookAt(i);
					if (entry != null && entry.selected) {
						shelf.dataCache.deleteBook(entry);
					}
				}
			} finally {
				busy = false;
			}
			// The picks are cleared before exitEditMode reloads, so the reloaded shelf shows none;
			// the reload also merges the states kept pending in the meantime.
			clearSelection();
			shelf.exitEditMode();
		}
	}

	/**
	 * The server sync: puts every downloaded content of the shelf on the account's server shelf
	 * with its reading position (addSystemBookmark), one request each, and tells the callback how
	 * many went through.
	 */
	static class BookShelfLoader {
		/**
		 * presenters holds one request per book until cancel releases them; waiting counts the
		 * replies still due, and succeeded counts those with status "0".
		 */
		private final ShelfSyncCallback callback;
		private final List presenters = new ArrayList();
		private boolean cancelled;
		private int waiting;
		private int succeeded;

		BookShelfLoader(ShelfSyncCallback callback) {
			this.callback = callback;
		}

		void start(Context context, List books) {
			// Any earlier run is cancelled and its presenters released first; the flag is then
			// lowered for this run.
			cancel();
			cancelled = false;
			succeeded = 0;
			List todo = new ArrayList();
			for (int i = 0; books != null && i < books.size(); i++) {
				DownloadData entry = (DownloadData) books.get(i);
				// Only visible downloaded contents with both a contentId and a chapterId are sent;
				// the user's own files, the card and the fillers are skipped.
				if (entry.visible && !entry.isLocalFile && entry.contentId != null && entry.chapterId != null) {
					todo.add(entry);
				}
			}
			waiting = todo.size();
			if (waiting == 0) {
				// With nothing to send, 0 of 0 is reported at once, before start returns, and the
				// callback shows that as success.
				callback.onSynced(0, 0);
				return;
			}
			// Replies arrive on the main looper; after cancel they are ignored and the callback
			// never runs.
			Handler replies = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (cancelled) {
						return;
					}
					if ("0".equals(msg.getData().getString("status"))) {
						succeeded++;
					}
					// The last reply reports. With three requests answered "0", "0" and another
					// status, the callback gets 2 of 3.
					if (--waiting == 0) {
						callback.onSynced(succeeded, presenters.size());
					}
				}
			};
			for (int i = 0; i < todo.size(); i++) {
				DownloadData entry = (DownloadData) todo.get(i);
				Bundle bundle = new Bundle();
				bundle.putString("contentId", entry.contentId);
				bundle.putString("chapterId", entry.chapterId);
				bundle.putInt("position", entry.readOffset);
				BookmarkSyncer.SyncPresenter presenter = new BookmarkSyncer.SyncPresenter(context, replies);
				presenters.add(presenter);
				presenter.sendRequest(bundle);
			}
		}

		void cancel() {
			// The flag stays raised until the next start, so late replies of this run are dropped.
			cancelled = true;
			for (int i = 0; i < presenters.size(); i++) {
				((BookmarkSyncer.SyncPresenter) presenters.get(i)).release();
			}
			presenters.clear();
		}
	}

	/** End of the sync: the loading dialog goes and the user learns how it went. */
	static class ShelfSyncCallback {
		private final LocalBookShelf shelf;

		ShelfSyncCallback(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		void onSynced(int succeeded, int total) {
			// finish shows the last step and reloads the shelf before the loading dialog is
			// dismissed.
			if (shelf.progressDialog != null) {
				shelf.progressDialog.finish();
			}
			dismissLoadingDialog(shelf);
			// Equal counts show the success text; otherwise the failure text shows the number that
			// failed, e.g. 3 - 2 = 1.
			Toast.makeText(shelf.context, succeeded == total ? shelf.getString(R.string.reader_bookshelf_synced)
					: shelf.getString(R.string.reader_bookshelf_sync_failed, total - succeeded), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/** Cancelling the loading dialog stops the sync. */
	static class ShelfLoadingCancelListener implements DialogInterface.OnCancelListener {
		private final LocalBookShelf shelf;

		ShelfLoadingCancelListener(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Stops the loader so no callback follows, then drops both dialog fields.
			if (shelf.bookShelfLoader != null) {
				shelf.bookShelfLoader.cancel();
			}
			shelf.loadingDialog = null;
			shelf.progressDialog = null;
		}
	}

	/**
	 * The sync as the loading dialog shows it: start(steps) runs it (upload of the reading
	 * positions, then the shelf loaded again), the dialog telling which step is under way.
	 */
	static class ShelfProgressDialog {
		private final LocalBookShelf shelf;
		private int steps;

		ShelfProgressDialog(Context context) {
			// The context must be the LocalBookShelf activity itself, as startRemoteRequest passes
			// it; any other context fails this cast.
			shelf = (LocalBookShelf) context;
		}

		void start(int steps) {
			this.steps = steps;
			// Step 1 is shown before the loader starts, because with nothing to send the loader
			// calls back, and finish runs, inside start.
			show(1);
			shelf.bookShelfLoader.start(shelf.context, shelf.bookList);
		}

		/** The upload is over: the last step loads the shelf again. */
		void finish() {
			// Jumps to the last step, 2 of 2 as startRemoteRequest sets it, then reloads unless
			// the shelf is in edit mode or destroyed.
			show(steps);
			if (shelf.bookList != null && !shelf.editMode) {
				shelf.reloadBooks();
			}
		}

		private void show(int step) {
			// Without a loading dialog the step is not shown.
			if (shelf.loadingDialog != null) {
				shelf.loadingDialog.setMessage(shelf.getString(R.string.reader_bookshelf_syncing, step, steps));
			}
		}
	}

	/** Newest first: the last read (or put on the shelf) time. */
	static class ShelfTimeComparator implements Comparator {
		private final LocalBookShelf shelf;

		ShelfTimeComparator(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public int compare(Object a, Object b) {
			long ta = ((DownloadData) a).readTime;
			long tb = ((DownloadData) b).readTime;
			// Larger readTime comes first; comparing instead of subtracting keeps large long
			// differences from corrupting the int result.
			return ta > tb ? -1 : ta < tb ? 1 : 0;
		}
	}

	/** By name, in the order of the current language. */
	static class ShelfNameComparator implements Comparator {
		private final LocalBookShelf shelf;
		/**
		 * A Collator for the default locale, built once per comparator.
		 */
		private final Collator collator = Collator.getInstance();

		ShelfNameComparator(LocalBookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public int compare(Object a, Object b) {
			String na = ((DownloadData) a).contentName;
			String nb = ((DownloadData) b).contentName;
			// A null name compares as an empty string, so such books sort before named ones.
			return collator.compare(na == null ? "" : na, nb == null ? "" : nb);
		}
	}
}
