package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs share one content area, which holds only one child at a time: the unfinished list, the
 * completed list, or the empty-content text.
 */
public class DMView extends LinearLayout implements DownloadViewCallback, SkinUpdatable  {
    Context context;
	
	String noneContentViewTag = "mNoneContentViewTag";

    private List completedList;
    List pendingDeletes;
    private List unfinishedList;
    DownloadDatabase dbHelper;
    private TextView emptyView;
    
    DownloadListAdapter completedAdapter;
    DownloadListAdapter unfinishedAdapter;
    
    DownloadTab currentView;

    // Layouts
    LinearLayout contentLayout;
    ListView completedListView;
    ListView unfinishedListView;
    
    TextView startTab;
    TextView completedTab;
    
    private ImageButton backButton;
    
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    private LinearLayout tabBar;
    
    /**
     * -1 means no row is chosen. createContextMenu sets it, and it is reset to -1 after a delete.
     */
    int selectedPosition = -1;

    public DMView(Context c, AttributeSet attrs) {
    	super(c, attrs);
    }
	
    private final int mode = 0;
	public DMView(DMActivity c) {
		super(c);
		context = c;
        // The lists must exist before loadDownloadRecords fills them. The adapters are then built
        // on these same list objects.
        dbHelper = new DownloadDatabase(c);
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
        // findViewById searches this view's children, so it only finds the button after
        // navigatorBar has been added.
        backButton = (ImageButton) findViewById(R.id.download_manage_title_button);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        backButton.setOnClickListener(backClickListener);

        LinearLayout content = (LinearLayout) lf.inflate(R.layout.download_manager_layout, null);
        
        addView(content);
        // The tab views are found only after content has been added above.
        tabBar = (LinearLayout) findViewById(R.id.download_manage_tab_linearlayout);
        startTab = (TextView) findViewById(R.id.download_manage_tab_start);
        startTab.setSelected(false);
        startTab.setOnClickListener(tabClickListener);
        completedTab = (TextView) findViewById(R.id.download_manage_tab_completed);
        completedTab.setSelected(true);
        completedTab.setOnClickListener(tabClickListener);
        
        // One params object is shared by the content area and both lists.
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(params);
        contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        unfinishedListView = new ListView(context);
        unfinishedListView.setLayoutParams(params);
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
        // Only completed rows react to taps. Unfinished rows offer the context menu only.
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
        
        // Needs tabBar and both tabs from the lookups above, so it must stay after them.
        updateUIResource();

        // default show completed download item list
        if ( completedList.size() != 0 ) {
            contentLayout.addView(completedListView);
        } else {
            contentLayout.addView(emptyView);
        }

        // The completed tab starts selected, matching completedTab.setSelected(true).
        currentView = DownloadTab.COMPLETED_VIEW;
        
        addView(contentLayout);
	}

    /**
     * Whether an item with the same content id has already been deleted.
     */
    static boolean isPendingDelete(DMView view, DownloadData downloadData) {
        // Matches on contentId, not on the database id. An empty pendingDeletes list always yields
        // false.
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
        // Relies on indexOf, so it must run while the item is still in the adapter. For example,
        // if row 3 is selected and row 1 leaves, the selection becomes 2; if row 3 itself leaves,
        // it becomes -1.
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
        // Clearing first keeps repeated calls from onRestart from adding duplicate rows.
        completedList.clear();
        unfinishedList.clear();
        List downloadTemp = dbHelper.queryDownloads(
        		"download.content_type = ?",
                new String[]{ "7" }, " download.download_time ", true);
        DownloadData downloadData;
        for ( int i = 0; i < downloadTemp.size(); ++i ) {
            downloadData = (DownloadData)downloadTemp.get(i);
            // Any state other than DOWNLOAD_FINISH, including paused or failed, goes to the
            // unfinished list.
            if ( downloadData.status == DownloadState.DOWNLOAD_FINISH.ordinal() ) {
            	completedList.add(downloadData);
            } else {
            	unfinishedList.add(downloadData);
            }
        }
	}
	
	final void refreshAdapter() {
        // Only the visible tab's adapter is refreshed. The hidden one is refreshed when its tab is
        // shown again.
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
        // Paired with unregisterReceiver in onStop. The constructor and onRestart each register
        // once, so each onStop has a matching registration.
        context.registerReceiver(downloadReceiver, downloadFilter);
	}

    static void showUnfinishedList(DMView view) {
        // Removing all children first keeps exactly one child in contentLayout.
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
        // The position belongs to whichever list is visible, which is assumed to match currentView
        // in onContextItemSelected.
        selectedPosition = acmi.position;
        // Item id 0 is the id handled by case 0 in onContextItemSelected.
        menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
    }

    @ Override
    public final boolean onContextItemSelected(MenuItem itm) {
        if (selectedPosition != -1) {
            int position = selectedPosition, downloadId = -1;
            DownloadData downloadData = null;
            List tempList = null;
            switch (itm.getItemId()) {
            case 0:
                switch ( currentView ) {
                case START_VIEW:
                    downloadData = unfinishedAdapter.getDownloadData(position);
                        // Unfinished items may still be downloading, so the service is told to
                        // delete the item before its row is removed. Completed items skip this
                        // step.
                        DownloadService.init();
	                    DownloadService.sendAction(context, downloadData, DownloadAction.DOWNLOAD_DELETE);
                    // The id is read before removeItem so the database row can still be deleted
                    // afterwards.
                    downloadId = downloadData.downloadId;
                    unfinishedAdapter.removeItem(position);
                    tempList = unfinishedAdapter.getDataList();
                    break;
                case COMPLETED_VIEW:
                    downloadData = completedAdapter.getDownloadData(position);
                        completedAdapter.removeItem(position);
                    tempList = completedAdapter.getDataList();
                    downloadId = downloadData.downloadId;
                    break;
                }
                if ( downloadId != -1 ) {
                    dbHelper.delete(" _id = ? ", new String[] {String.valueOf(downloadId)});
                }
                ChannelConfig.remove(downloadData.taskId);
                // isPendingDelete reports this contentId until onStop clears the list.
                pendingDeletes.add(downloadData);
                // show none content view
                if ( tempList.size() == 0 ) {
                	showEmptyView();
                }
                // refresh list
                if ( downloadData != null ) {
                    refreshAdapter();
                }
                // reset selected position
                selectedPosition = -1;
                break;
            default:
                break;
            }
        }
        // Always returns false. DMActivity returns the superclass result instead.
        return false;
    }

    @ Override
	public final void onRestart() {
        // Reloads from the database, because downloads may have changed while the activity was
        // stopped.
        loadDownloadRecords();
        completedAdapter.setDataList(completedList);
        unfinishedAdapter.setDataList(unfinishedList);
        refreshAdapter();
        // Registers again because onStop unregistered the receiver.
        registerDownloadReceiver();
    }

    @ Override
    public final void pauseDownload(DownloadData downloadData) {
        // The local state is set before the service is told, so the row shows the new state
        // without waiting for a broadcast.
        downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            DownloadService.init();
            DownloadService.sendAction(context, downloadData, DownloadAction.DOWNLOAD_PAUSE);
    }

    @ Override
	public final void onPause() {
    }
    
    @ Override
    public final void startDownload(DownloadData downloadData) {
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
        // The shared dialog layout is reused with its divider and checkbox rows hidden.
        line.setVisibility(View.GONE);
        checkbox.setVisibility(View.GONE);
        
        ConfirmDialog dialog = new ConfirmDialog(context, 2);
        dialog.setCustomView(content).setPositiveButton(R.string.button_download, new RedownloadClickListener(this, dialog, downloadData))
        .setNegativeButton(R.string.button_cancel, new CancelClickListener(this, dialog));
        dialog.show();
    }
    
    @ Override
    public final void onStop() {
        // Deletes are only remembered while the screen is visible.
        pendingDeletes.clear();
        context.unregisterReceiver(downloadReceiver);
    }

    @ Override
    public final void release() {
    	// The null checks let a second call do nothing.
    	if ( unfinishedList != null ) {
    		unfinishedList.clear();
    		unfinishedList = null;
    	}
    	if ( completedList != null ) {
    		completedList.clear();
    		completedList = null;
    	}
    	if ( unfinishedAdapter != null ) {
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
        tabBar.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_navigation_background));
        // Gives the completed tab the selected look. It has no counterpart for startTab here,
        // matching the default tab.
        completedTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.physical_tab_select_bar));
        startTab.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        completedTab.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
    }
}
