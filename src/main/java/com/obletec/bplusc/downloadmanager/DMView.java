/*
 * Download-manager screen with two tabs, unfinished and completed, each a ListView backed by a
 * DownloadListAdapter over DownloadData rows loaded from the download database. The constructor
 * loads the rows, registers a broadcast receiver and builds the title bar, the tabs and a content
 * area that holds one list or the empty-text view at a time. Download-service broadcasts arrive
 * through onDownloadChanged, which moves, adds or updates rows and then redraws the current tab
 * through showTab. Context-menu deletes remove the row and its database record, and remember the
 * item in pendingDeletes so that later broadcasts for it are ignored. onStop unregisters the
 * receiver that the constructor and onRestart register, so the host must call them in lifecycle
 * order.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DMView extends LinearLayout implements DownloadViewCallback, SkinUpdatable  {
    Context context;
	
	String noneContentViewTag = "mNoneContentViewTag";

    /**
     * Rows whose status is DOWNLOAD_FINISH. The completed adapter is built on this same list
     * object, so loadDownloadRecords refilling it in place also changes the adapter's data.
     */
    private List completedList;
    /**
     * Items deleted through the context menu since the last onStop. isPendingDelete matches
     * incoming broadcasts against them by contentId, so a late broadcast cannot bring a deleted
     * row back.
     */
    List pendingDeletes;
    /**
     * Rows in any other state; shared with the unfinished adapter in the same way as
     * completedList.
     */
    private List unfinishedList;
    DownloadDatabase dbHelper;
    private TextView emptyView;
    
    DownloadListAdapter completedAdapter;
    DownloadListAdapter unfinishedAdapter;
    
    /**
     * The tab on screen. refreshAdapter, the context-menu delete and onDownloadChanged's position
     * bookkeeping all branch on it.
     */
    DownloadTab currentView;

    // Layouts
    LinearLayout contentLayout;
    ListView completedListView;
    ListView unfinishedListView;
    
    TextView startTab;
    TextView completedTab;
    
    private ImageButton backButton;
    
    /**
     * A field initializer, so the receiver exists before the constructor body registers it.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    private LinearLayout tabBar;
    
    /**
     * Row index in the current tab of the last context menu, or -1 when none is open. It is
     * shifted whenever rows move under it.
     */
    int selectedPosition = -1;

    /**
     * Calls only the superclass constructor; the lists, adapters and child views are built only by
     * the DMActivity constructor.
     */
    public DMView(Context c, AttributeSet attrs) {
    	super(c, attrs);
    }
	
    private final int mode = 0;
	public DMView(DMActivity c) {
		super(c);
		context = c;
        dbHelper = new DownloadDatabase(c);
        // All three lists must exist before loadDownloadRecords, which clears and fills the first
        // two.
        unfinishedList = new ArrayList();
        completedList = new ArrayList();
        pendingDeletes = new ArrayList();
        
	    // get records from database
        loadDownloadRecords();
        
	    // register receiver
	    registerDownloadReceiver();
        
        // layout settings
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setOrientation(VERTICAL);
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        
        //title bar
        RelativeLayout navigatorBar = (RelativeLayout) lf.inflate(R.layout.navigator_layout, null);
        navigatorBar.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        TextView tipText = (TextView)navigatorBar.findViewById(R.id.navigator_title);
        tipText.setText(context.getResources().getString(R.string.download_manage_title));
        tipText.setTextColor(ThemeResources.getColor(R.color.white));
        
        addView(navigatorBar);
        // findViewById searches this view's children, so the navigator bar has to be added before
        // the button is looked up.
        backButton = (ImageButton) findViewById(R.id.download_manage_title_button);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        backButton.setOnClickListener(backClickListener);

        LinearLayout content = (LinearLayout) lf.inflate(R.layout.download_manager_layout, null);
        
        addView(content);
        // As with the back button, the tab views are found only after the inflated layout has been
        // added.
        tabBar = (LinearLayout) findViewById(R.id.download_manage_tab_linearlayout);
        startTab = (TextView) findViewById(R.id.download_manage_tab_start);
        startTab.setSelected(false);
        startTab.setOnClickListener(tabClickListener);
        completedTab = (TextView) findViewById(R.id.download_manage_tab_completed);
        // The completed tab starts out selected, which matches currentView being set to
        // COMPLETED_VIEW below.
        completedTab.setSelected(true);
        completedTab.setOnClickListener(tabClickListener);
        
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Holds exactly one child at a time: one of the two lists or emptyView. Every show method
        // clears it first.
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(params);
        contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        unfinishedListView = new ListView(context);
        unfinishedListView.setLayoutParams(params);
        // The adapter is handed unfinishedList itself, not a copy, so rows added by
        // loadDownloadRecords appear here.
        unfinishedAdapter = new DownloadListAdapter(context, unfinishedList);
        unfinishedAdapter.setCallback(this);
        unfinishedListView.setAdapter(unfinishedAdapter);
        unfinishedListView.setDivider(ThemeResources.getDrawable(R.drawable.list));
        unfinishedListView.setDividerHeight(1);
        unfinishedListView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        unfinishedListView.setFadingEdgeLength(0);
        ((DMActivity)context).registerForContextMenu(unfinishedListView);

        completedListView = new ListView(context);
        completedListView.setLayoutParams(params);
        completedAdapter = new DownloadListAdapter(context, completedList);
        completedAdapter.setCallback(this);
        completedListView.setAdapter(completedAdapter);
        // Only the completed list gets an item click; unfinished rows are driven by their
        // pause/continue button.
        completedListView.setOnItemClickListener(itemClickListener);
        completedListView.setDivider(ThemeResources.getDrawable(R.drawable.list));
        completedListView.setDividerHeight(1);
        completedListView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        completedListView.setFadingEdgeLength(0);
        ((DMActivity)context).registerForContextMenu(completedListView);

        emptyView = new TextView(context);
        LayoutParams textViewParam = new LayoutParams(LayoutParams.FILL_PARENT, 
        		(int)context.getResources().getDimension(R.dimen.download_manage_none_content_height));
        emptyView.setLayoutParams(textViewParam);
        emptyView.setText(context.getResources().getString(R.string.download_manage_none_content));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        emptyView.setTag(noneContentViewTag);
        
        // Needs tabBar and both tabs, which is why it runs after they are found. It styles the
        // tabs for the completed tab being selected.
        updateUIResource();

        // default show completed download item list
        if ( completedList.size() != 0 ) {
            // The first screen is chosen by hand instead of through showTab: with no finished rows
            // the empty text is shown.
            contentLayout.addView(completedListView);
        } else {
            contentLayout.addView(emptyView);
        }

        currentView = DownloadTab.COMPLETED_VIEW;
        
        addView(contentLayout);
	}

    /**
     * Whether an item with the same content id has already been deleted.
     */
    static boolean isPendingDelete(DMView view, DownloadData downloadData) {
        boolean found = false;
        for ( int i = 0; i < view.pendingDeletes.size(); ++i ) {
            if ( downloadData.contentId.equals(((DownloadData)view.pendingDeletes.get(i)).contentId) ) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Keep the selected position valid after an item left the unfinished list.
     */
    static void adjustSelectedPosition(DMView view, DownloadData downloadData) {
        // Callers pass a row taken from the unfinished list, so it is found. Example: selected 3,
        // removed 1 gives 2; selected 1, removed 1 gives -1; selected 3, removed 5 leaves 3.
        int removedPosition = view.unfinishedAdapter.indexOf(downloadData);
        if ( view.selectedPosition == removedPosition ) {
            view.selectedPosition = -1;
        } else if ( view.selectedPosition > removedPosition ) {
            view.selectedPosition--;
        }
    }
	
	/**
	 * Load the list from database.
	 */
	private void loadDownloadRecords() {
        completedList.clear();
        unfinishedList.clear();
        // Only rows whose content_type equals the given value are read, ordered by download_time.
        List downloadTemp = dbHelper.queryDownloads(
        		"download.content_type = ?",
                new String[]{ "7" }, " download.download_time ", true);
        DownloadData downloadData;
        for ( int i = 0; i < downloadTemp.size(); ++i ) {
            downloadData = (DownloadData)downloadTemp.get(i);
            // A row counts as completed only for DOWNLOAD_FINISH; every other status, paused or
            // waiting included, goes to the unfinished list.
            if ( downloadData.status == DownloadState.DOWNLOAD_FINISH.ordinal() ) {
            	completedList.add(downloadData);
            } else {
            	unfinishedList.add(downloadData);
            }
        }
	}
	
	final void refreshAdapter() {
        // Only the adapter of the visible tab is notified; the hidden one is refreshed when
        // showTab switches to it.
        switch ( currentView ) {
        case START_VIEW:
        	unfinishedAdapter.refresh();
            break;
        case COMPLETED_VIEW:
        	completedAdapter.refresh();
            break;
        }
	}
	
	private void registerDownloadReceiver() {
        IntentFilter downloadFilter = new IntentFilter("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST_com.melderio.client");
        // On API 33 and later the flagged overload is used, and RECEIVER_NOT_EXPORTED stops other
        // apps from sending to this receiver. It is registered here from the constructor and again
        // from onRestart, each time paired with the unregister in onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, downloadFilter);
        }
	}

    static void showUnfinishedList(DMView view) {
        // Clearing first keeps contentLayout to a single child.
        view.contentLayout.removeAllViews();
        view.contentLayout.addView(view.unfinishedListView);
    }

	final void showEmptyView() {
		contentLayout.removeAllViews();
		contentLayout.addView(emptyView);
	}

    static void showCompletedList(DMView view) {
        view.contentLayout.removeAllViews();
        view.contentLayout.addView(view.completedListView);
    }

    @ Override
	public final void onResume() {
    }
    
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    private View.OnClickListener backClickListener = new BackClickListener(this);

    private View.OnClickListener tabClickListener = new TabClickListener(this);

    @ Override
    public final void createContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo info) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) info;
        // The long-pressed row is remembered here because onContextItemSelected receives only the
        // menu item. Item id 0 is the delete entry that method matches.
        selectedPosition = acmi.position;
        menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
    }

    @ Override
    public final boolean onContextItemSelected(MenuItem itm) {
        // Without a remembered row there is nothing to delete.
        if (selectedPosition != -1) {
            int position = selectedPosition, downloadId = -1;
            DownloadData downloadData = null;
            List tempList = null;
            switch (itm.getItemId()) {
            case 0:
                switch ( currentView ) {
                case START_VIEW:
                    // An unfinished download is also sent a delete action through the download
                    // service before its row is removed.
                    downloadData = unfinishedAdapter.getDownloadData(position);
                        DownloadService.init();
	                    DownloadService.sendAction(context, downloadData, DownloadAction.DOWNLOAD_DELETE);
                    downloadId = downloadData.downloadId;
                    unfinishedAdapter.removeItem(position);
                    tempList = unfinishedAdapter.getDataList();
                    break;
                case COMPLETED_VIEW:
                    // A completed row is removed only from the list and the database; no service
                    // action is sent.
                    downloadData = completedAdapter.getDownloadData(position);
                        completedAdapter.removeItem(position);
                    tempList = completedAdapter.getDataList();
                    downloadId = downloadData.downloadId;
                    break;
                }
                if ( downloadId != -1 ) {
                    // The record is deleted by its _id, taken from downloadData.downloadId before
                    // the row left the list.
                    dbHelper.delete(" _id = ? ", new String[] {String.valueOf(downloadId)});
                }
                // Also drops the ChannelConfig entry for the task id of the deleted item.
                ChannelConfig.remove(downloadData.taskId);
                // Remembered so that a broadcast still in flight for this item is ignored by
                // onDownloadChanged.
                pendingDeletes.add(downloadData);
                // show none content view
                if ( tempList.size() == 0 ) {
                	// The deleted row was the last one in this tab, so the list is swapped for the
                	// empty text.
                	showEmptyView();
                }
                // refresh list
                if ( downloadData != null ) {
                    refreshAdapter();
                }
                // reset selected position
                selectedPosition = -1;
                // selectedPosition has been reset to -1, so a second menu selection without a new
                // long press does nothing.
                break;
            default:
                break;
            }
        }
        // Returns false in every case; DMActivity returns the superclass result instead.
        return false;
    }

    @ Override
	public final void onRestart() {
        // Reloads both lists in place from the database, so rows changed while stopped become
        // current.
        loadDownloadRecords();
        // Points both adapters at the reloaded lists and notifies them.
        completedAdapter.setDataList(completedList);
        unfinishedAdapter.setDataList(unfinishedList);
        // Redraws the current tab, choosing its list or the empty text from the new row counts.
        showTab(currentView);
        // Registers again because onStop unregistered the receiver.
        registerDownloadReceiver();
    }

    @ Override
    public final void pauseDownload(DownloadData downloadData) {
        // The status is changed on the row object itself before the service is told, so the
        // adapter's redraw right after the click already shows the paused text and the continue
        // label.
        downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            DownloadService.init();
            DownloadService.sendAction(context, downloadData, DownloadAction.DOWNLOAD_PAUSE);
    }

    @ Override
	public final void onPause() {
    }
    
    @ Override
    public final void startDownload(DownloadData downloadData) {
        // DOWNLOAD_STARTING is neither finish, pause nor waiting, so getView shows it with the
        // running text and the pause label.
        downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
            DownloadService.init();
            DownloadService.sendAction(context, downloadData, DownloadAction.DOWNLOAD_START);
    }
    
    public final void showFileLostDialog(final DownloadData downloadData) {
        View content = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        TextView contentView = (TextView)content.findViewById(R.id.DialogText);
        contentView.setTextColor(ThemeResources.getColor(R.color.white));
        LinearLayout line = (LinearLayout)content.findViewById(R.id.line_layout);
        LinearLayout checkbox = (LinearLayout)content.findViewById(R.id.DialogLinearLayout_checkbox);
        contentView.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));
        // The shared dialog layout also has a divider line and a checkbox row; this prompt hides
        // both.
        line.setVisibility(View.GONE);
        checkbox.setVisibility(View.GONE);
        
        ConfirmDialog dialog = new ConfirmDialog(context, 2);
        // Download starts the download again through RedownloadClickListener; cancel only closes
        // the dialog.
        dialog.setCustomView(content).setPositiveButton(R.string.button_download, new RedownloadClickListener(this, dialog, downloadData))
        .setNegativeButton(R.string.button_cancel, new CancelClickListener(this, dialog));
        dialog.show();
    }
    
    @ Override
    public final void onStop() {
        // onRestart reloads the rows from the database, where deleted records are gone, so the
        // pending-delete guard starts empty.
        pendingDeletes.clear();
        // Pairs with the registration in the constructor or in onRestart.
        context.unregisterReceiver(downloadReceiver);
    }

    @ Override
    public final void release() {
    	// After this both adapters are null, so onDownloadChanged returns at its guard.
    	if ( unfinishedList != null ) {
    		unfinishedList.clear();
    		unfinishedList = null;
    	}
    	if ( completedList != null ) {
    		completedList.clear();
    		completedList = null;
    	}
    	if ( unfinishedAdapter != null ) {
    		// The adapter gets a fresh empty list and drops its callback, so a pause/continue
    		// click on a row still on screen does nothing.
    		unfinishedAdapter.release();
    		unfinishedAdapter = null;
    	}
    	if ( completedAdapter != null ) {
    		completedAdapter.release();
    		completedAdapter = null;
    	}
    }

    @ Override
    public void updateUIResource() {
        // Styles the tabs for the completed tab being selected; showTab restyles both tabs for
        // whichever tab is current.
        tabBar.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_navigation_background));
        completedTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.physical_tab_select_bar));
        startTab.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        completedTab.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
    }

    /** The two tabs. */
    enum DownloadTab {
        START_VIEW,
        COMPLETED_VIEW
    }

    /** Shows one tab's list, or the empty text when it has no row. */
    final void showTab(DownloadTab tab) {
        currentView = tab;
        // Exactly one tab gets the selection bar and the link text color; the other gets no
        // background and the plain text color.
        boolean start = tab == DownloadTab.START_VIEW;
        startTab.setSelected(start);
        completedTab.setSelected(!start);
        startTab.setBackgroundDrawable(start ? ThemeResources.getDrawable(R.drawable.physical_tab_select_bar) : null);
        completedTab.setBackgroundDrawable(start ? null : ThemeResources.getDrawable(R.drawable.physical_tab_select_bar));
        startTab.setTextColor(ThemeResources.getColor(start ? R.color.Unite_Link_Text : R.color.setting_page_textview_color));
        completedTab.setTextColor(ThemeResources.getColor(start ? R.color.setting_page_textview_color : R.color.Unite_Link_Text));
        DownloadListAdapter adapter = start ? unfinishedAdapter : completedAdapter;
        // The choice is made from the row count of the tab being shown. Example: switching to the
        // unfinished tab with no unfinished rows shows the empty text even when completed rows
        // exist.
        if (adapter.getCount() == 0) {
            showEmptyView();
        } else if (start) {
            showUnfinishedList(this);
        } else {
            showCompletedList(this);
        }
        // Notifies the adapter of the now-current tab, so rows changed while it was hidden are
        // redrawn.
        refreshAdapter();
    }

    /** A broadcast of the download service: the row of that download follows it. */
    final void onDownloadChanged(Intent intent) {
        // The broadcast carries its own deserialized copy, not the object held in a list, so rows
        // are matched through find and not by identity.
        DownloadData changed = (DownloadData) intent.getSerializableExtra("downloadData");
        // Skipped after release, when the adapters are null, and for items deleted from the
        // context menu since the last onStop.
        if (changed == null || unfinishedAdapter == null || isPendingDelete(this, changed)) {
            return;
        }
        DownloadData row = find(unfinishedAdapter.getDataList(), changed);
        if (intent.getBooleanExtra("deleted", false)) {
            if (row != null) {
                // selectedPosition indexes the visible tab, so it is shifted only when the
                // unfinished tab is shown.
                if (currentView == DownloadTab.START_VIEW) {
                    adjustSelectedPosition(this, row);
                }
                // A deleted download is only dropped from the list; its database record is not
                // touched here.
                unfinishedAdapter.getDataList().remove(row);
            }
        } else if (changed.status == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            // A finished download moves from the unfinished list to the top of the completed list.
            if (row != null) {
                if (currentView == DownloadTab.START_VIEW) {
                    adjustSelectedPosition(this, row);
                }
                unfinishedAdapter.getDataList().remove(row);
            }
            // The duplicate check means a repeated finish broadcast adds the row only once.
            if (find(completedAdapter.getDataList(), changed) == null) {
                completedAdapter.getDataList().add(0, changed);
                // Inserting at index 0 pushes every completed row down by one, so an open
                // selection in the completed tab follows its row. Example: selected 2 becomes 3.
                if (currentView == DownloadTab.COMPLETED_VIEW && selectedPosition != -1) {
                    selectedPosition++;
                }
            }
        } else if (row == null) {
            // A download not yet listed is appended to the unfinished list, unless it is already
            // among the completed rows.
            if (find(completedAdapter.getDataList(), changed) == null) {
                unfinishedAdapter.getDataList().add(changed);
            }
        } else {
            // Fields are copied onto the existing row so that the adapter keeps the same object,
            // including the one captured by its button listener.
            row.status = changed.status;
            row.progress = changed.progress;
            row.downloadedSize = changed.downloadedSize;
            row.fileSize = changed.fileSize;
            row.filePath = changed.filePath;
            row.downloadId = changed.downloadId;
        }
        // Redraws the current tab and switches between its list and the empty text if the row
        // count crossed zero.
        showTab(currentView);
    }

    private static DownloadData find(List list, DownloadData data) {
        for (int i = 0; i < list.size(); i++) {
            DownloadData row = (DownloadData) list.get(i);
            // A row matches on the same downloadId, or on an equal non-null contentId together
            // with equal chapterIds, where two null chapterIds count as equal. Example: a row with
            // downloadId 4, contentId "a" and no chapter matches incoming downloadId 9, contentId
            // "a" and no chapter.
            if (row.downloadId == data.downloadId
                    || (row.contentId != null && row.contentId.equals(data.contentId)
                            && (row.chapterId == null ? data.chapterId == null : row.chapterId.equals(data.chapterId)))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of one tab: name, state with percent, and on unfinished rows pause/continue. */
    static class DownloadListAdapter extends BaseAdapter {
        private final Context context;

        /**
         * The list object handed in is used directly, so changes made through getDataList are seen
         * by getCount and getView.
         */
        private List dataList;

        private DownloadViewCallback callback;

        DownloadListAdapter(Context context, List dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        void setCallback(DownloadViewCallback callback) {
            this.callback = callback;
        }

        List getDataList() {
            return dataList;
        }

        /**
         * Notifies at once so the list view redraws from the new rows.
         */
        void setDataList(List dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        DownloadData getDownloadData(int position) {
            return (DownloadData) dataList.get(position);
        }

        int indexOf(DownloadData data) {
            return dataList.indexOf(data);
        }

        /**
         * Removes by index and notifies; the caller uses the position saved from the context menu.
         */
        void removeItem(int position) {
            dataList.remove(position);
            notifyDataSetChanged();
        }

        void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Swaps in an empty list instead of null so getCount and getView keep working if the list
         * view still asks for rows.
         */
        void release() {
            dataList = new ArrayList();
            callback = null;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // A recycled row is reused, so every view inside it is set again below, whatever state
            // it was left in.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.download_manager_item, parent, false);
            final DownloadData data = getDownloadData(position);
            TextView name = (TextView) row.findViewById(R.id.download_manager_item_name);
            TextView state = (TextView) row.findViewById(R.id.download_manager_item_state);
            ProgressBar progress = (ProgressBar) row.findViewById(R.id.download_manager_item_progress);
            Button action = (Button) row.findViewById(R.id.download_manager_item_action);
            // displayName is preferred over contentName. A chapterName is appended after a space
            // unless the title already contains it. Example: title "Daily" with chapter "No. 12"
            // gives "Daily No. 12"; title "Daily No. 12" stays unchanged.
            String title = data.displayName != null ? data.displayName : data.contentName;
            if (data.chapterName != null && (title == null || !title.contains(data.chapterName))) {
                title = title == null ? data.chapterName : title + " " + data.chapterName;
            }
            name.setText(title);
            name.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
            boolean finished = data.status == DownloadState.DOWNLOAD_FINISH.ordinal();
            boolean paused = data.status == DownloadState.DOWNLOAD_PAUSE.ordinal();
            // Finish, pause and waiting have their own strings; any other status, such as
            // starting, uses the running string.
            int stateText = finished ? R.string.reader_downloads_state_finished
                    : paused ? R.string.reader_downloads_state_paused
                    : data.status == DownloadState.DOWNLOAD_WAITING.ordinal() ? R.string.reader_downloads_state_waiting
                    : R.string.reader_downloads_state_running;
            // The progress value is passed as the format argument, so the state string can show
            // the percent.
            state.setText(context.getString(stateText, data.progress));
            progress.setVisibility(finished ? View.GONE : View.VISIBLE);
            progress.setProgress(data.progress);
            // Finished rows have neither a progress bar nor an action button.
            action.setVisibility(finished ? View.GONE : View.VISIBLE);
            action.setText(paused ? R.string.reader_downloads_continue : R.string.reader_downloads_pause);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null after release, when clicks are ignored.
                    if (callback == null) {
                        return;
                    }
                    // The status is read at click time from the row object, not from when the row
                    // was bound, so the pause and continue labels and actions stay in step after
                    // broadcasts update the row.
                    if (data.status == DownloadState.DOWNLOAD_PAUSE.ordinal()) {
                        callback.startDownload(data);
                    } else {
                        callback.pauseDownload(data);
                    }
                    // The callback has already changed the row's status, so this redraw flips the
                    // button label and state text.
                    notifyDataSetChanged();
                }
            });
            return row;
        }
    }

    /** The newspaper download broadcasts. */
    static class DownloadReceiver extends BroadcastReceiver {
        private final DMView view;

        DownloadReceiver(DMView view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivered on the main thread, because registerReceiver was given no Handler, so the
            // view can change its lists and children here.
            view.onDownloadChanged(intent);
        }
    }

    /** A finished row opens the issue in the newspaper reader, or offers to fetch a lost file again. */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final DMView view;

        ItemClickListener(DMView view) {
            this.view = view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
            // Only the completed list has this listener, so the position indexes the completed
            // adapter.
            DownloadData data = view.completedAdapter.getDownloadData(position);
            // A missing path or a file no longer on disk leads to the re-download prompt instead
            // of opening the reader.
            if (data.filePath == null || !new File(data.filePath).exists()) {
                view.showFileLostDialog(data);
                return;
            }
            Intent intent = new Intent();
            // The reader activity is named by class string and receives the content id, file path
            // and name as extras.
            intent.setClassName(view.context, "com.obletec.bplusc.reader.paper.MnPaperReader");
            intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
            intent.putExtra("MN_PAPER_MEB_CONTENT_ID", data.contentId);
            intent.putExtra("MN_PAPER_MEB_PATH", data.filePath);
            intent.putExtra("MN_PAPER_MEB_PAPER_NAME", data.contentName);
            view.context.startActivity(intent);
        }
    }

    /** The title bar's back button closes the screen. */
    static class BackClickListener implements View.OnClickListener {
        private final DMView view;

        BackClickListener(DMView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            ((DMActivity) view.context).finish();
        }
    }

    /** A tab shows its list. */
    static class TabClickListener implements View.OnClickListener {
        private final DMView view;

        TabClickListener(DMView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Any view other than startTab selects the completed tab.
            view.showTab(v == view.startTab ? DownloadTab.START_VIEW : DownloadTab.COMPLETED_VIEW);
        }
    }

    /** The lost-file prompt's download: the issue is fetched anew and shows as unfinished. */
    static class RedownloadClickListener implements View.OnClickListener {
        private final DMView view;

        private final ConfirmDialog dialog;

        private final DownloadData data;

        RedownloadClickListener(DMView view, ConfirmDialog dialog, DownloadData data) {
            this.view = view;
            this.dialog = dialog;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed first, then the row moves from the completed list to the end of
            // the unfinished list with its progress and size reset to zero.
            dialog.dismiss();
            view.completedAdapter.getDataList().remove(data);
            data.progress = 0;
            data.downloadedSize = 0;
            view.unfinishedAdapter.getDataList().add(data);
            // Sets the status to DOWNLOAD_STARTING and sends the start action, so the moved row no
            // longer shows as finished.
            view.startDownload(data);
            // Redraws the current tab; on the completed tab the moved row disappears and the empty
            // text appears if it was the last one.
            view.showTab(view.currentView);
        }
    }

    /** The lost-file prompt's cancel. */
    static class CancelClickListener implements View.OnClickListener {
        private final DMView view;

        private final ConfirmDialog dialog;

        CancelClickListener(DMView view, ConfirmDialog dialog) {
            this.view = view;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the prompt; the row stays in the completed list.
            dialog.dismiss();
        }
    }
}
