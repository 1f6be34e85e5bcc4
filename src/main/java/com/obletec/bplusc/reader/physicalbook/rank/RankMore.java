/*
 * Shows one channel's book rankings as a paged list, with spinners for choosing the rank, a
 * category and a time option. onResume calls loadChannels, which sends a ChannelRequest.
 * RankHandler then parses rankEntries, rankGroups and rankOptions, builds the three spinners and
 * asks for the first page through requestRankList. Each page comes back to RankHandler, which
 * replaces or extends rankItems and calls showRankList to set visibility, the "more" footer and
 * the adapter. Further pages come from the footer click or an upward swipe at the list's end. The
 * activity, its static helpers and every nested listener share the package-private fields, above
 * all requestInFlight, isLoadingMore, startIndex, pageIndex and totalCount.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.ChannelRequest;
import com.obletec.bplusc.presenter.RankListRequest;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.reader.listeningbook.TextViewMultilineEllipse;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * All state is kept in package-private fields so that the static helpers and the nested listener
 * and handler classes can read and write it directly through their RankMore reference.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RankMore extends CMActivity implements AdapterView.OnItemSelectedListener{
    // Assigned in onCreate; both request classes are constructed with this reference rather than
    // with this.
    static RankMore instance;
    RankViewHolder viewHolder;
    // Parallel to leftLabels: the id at position i belongs to the label at position i, and the
    // left spinner listener maps a chosen position back to an id through this list; the right and
    // time pairs below work the same way.
    ArrayList leftValues;
    private ArrayList leftLabels;
    ArrayList rightValues;
    private ArrayList rightLabels;
    ArrayList timeValues;
    private ArrayList timeLabels;

    private ArrayAdapter leftAdapter;
    private ArrayAdapter rightAdapter;
    private ArrayAdapter timeAdapter;

    // Rows of the rank list, grown page by page; it stays null until the first page arrives, and
    // RankRequestCallback relies on that to decide whether cancelling closes the screen.
    ArrayList rankItems;
    // Filled from the channel response: entries from RankEntryList, groups from RankGroupList each
    // with its own options, and options from the response body's own OptionList.
    ArrayList rankEntries;
    ArrayList rankOptions;
    ArrayList rankGroups;
    
    private WindowManager windowManager;
    private WindowManager.LayoutParams popupLayoutParams;
    
    TextViewMultilineEllipse ellipseTextView;
    LoadingDialog loadingView;
    Spinner leftSpinner;
    Spinner rightSpinner;
    Spinner timeSpinner;
    TextView emptyView;
    private Button cancelButton;
    ListView rankListView;

    View moreFooterView;
    CenterMenuPanel menuPopup;
    RankListAdapter listAdapter;
    LinearLayout leftSpinnerLayout;
    LinearLayout rightSpinnerLayout;
    LinearLayout leftAltSpinnerLayout;
    LinearLayout rightAltSpinnerLayout;
    LinearLayout midSpinnerLayout;
    TextView pageTitleView;
    private CenterMenuItem menuConfig;
    
    // True until the first successful channel response copies the current left, right and time
    // values into the default fields that loadByMode restores.
    boolean initialLoad = true;
    // While true, RankTouchListener consumes touches on all three spinners so that no other rank
    // can be chosen in the middle of a request.
    boolean requestInFlight = false;
    boolean pendingRefresh = false;
    // Starts true so that the first onResume loads the channel; the handler clears it after a
    // successful channel response, and a failed or offline load sets it again so that returning to
    // the screen retries.
    boolean reloadOnResume = true;
    // True from the sending of a further page until showRankList has appended it; both paging
    // paths check it so that a second page is not requested while one is outstanding.
    boolean isLoadingMore = false;
    boolean hasPendingPage = false;
    // Set by RankScrollListener when the list's end is visible and records remain; only then does
    // dispatchTouchEvent treat an upward swipe as a paging request.
    boolean loadMoreEnabled = false;
    private boolean backPressed = false;
    boolean active = true;
    private int menuType = 0;
    
    // startIndex is the 1-based index of the first record asked for, and pageIndex the number of
    // pages held. With one page of 20 held, the next request starts at 1 + 20 * 1 = 21.
    int startIndex = 1;
    int totalCount = 0;
    private int liveState = 0;
    int pageIndex = 1;
    // Chooses which reset loadByMode performs; the left spinner listener sets it to 3.
    int loadMode = 0;
    // Sent as "count" with every rank request; the swipe path in dispatchTouchEvent computes its
    // start with the same value written as 20.
    private final int pageSize = 20;
    private final int retryLimit = 5;
    private final static String logTag = "RankMore";
    private float touchStartY = 0.0F;
    String cacheKey = null;
    // Id of the chosen left entry or group, or "Classification" when the left spinner shows the
    // category entry; the other String fields hold the category id, the time option id and their
    // first-load defaults.
    String leftValue = "";
    String rightValue = "";
    String defaultLeftValue = "";
    String defaultRightValue = "";
    String rankTimeId = "";
    String defaultTimeId = "";
    private String rankType = "";
    // The channel id: sent as "channelID" for the channel request and as "catalogId" when a rank
    // group is requested.
    String tabType = "1";
    String pendingParam = "";
    private TextView errorView = null;
    String blockName = "";

    static void initRankViews(RankMore more)
    {
        // Replaces any offline view with the list layout, so every view field is looked up again;
        // the spinner builders depend on these fields and therefore must run after this.
        more.setContentView(R.layout.rank_main_list);
        more.emptyView = (TextView) more.findViewById(R.id.loading_data_empty_view1);
        more.emptyView.setVisibility(View.GONE);
        more.rankListView = (ListView) more.findViewById(R.id.rank_detail_list);
        more.emptyView = (TextView) more.findViewById(R.id.loading_data_empty_view1);
        more.leftSpinner = (Spinner) more.findViewById(R.id.leftspinner);
        more.leftSpinnerLayout = (LinearLayout) more.findViewById(R.id.spinnerLeft);
        more.rightSpinnerLayout = (LinearLayout) more.findViewById(R.id.spinnerRight);
        more.leftAltSpinnerLayout = (LinearLayout) more.findViewById(R.id.spinnerLeft1);
        more.rightAltSpinnerLayout = (LinearLayout) more.findViewById(R.id.spinnerRight1);
        more.midSpinnerLayout = (LinearLayout) more.findViewById(R.id.spinnerMid);
        more.rightSpinner = (Spinner) more.findViewById(R.id.rightspinner);
        // The time and right spinners and the title take their drawables and colours from
        // ThemeResources; RankSkinReceiver repaints the title the same way after a skin switch.
        more.rightSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_dropdown1));
        more.timeSpinner = (Spinner) more.findViewById(R.id.timespinner);
        more.timeSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_dropdown1));
        more.pageTitleView = (TextView) more.findViewById(R.id.rank_other_page_title);
        more.pageTitleView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        more.pageTitleView.setTextColor(ThemeResources.getColor(R.color.white));
        more.rightSpinner.setVisibility(View.GONE);
    }

    static void clearListAdapter(RankMore more)
    {
        more.listAdapter = null;
    }

    static void showRankList(RankMore more)
    {
        // The skin receiver is registered here and not in onCreate, so onDestroy has to cope with
        // a receiver that was never registered.
        IntentFilter filter = new IntentFilter("SKIN_SWITCH_BROADCAST_com.melderio.client");
        more.registerReceiver(more.skinReceiver, filter);
        more.rankListView.setFocusable(false);
        if (more.rankListView.getDivider() != null)
        {
            more.rankListView.setDivider(null);
        }
        // Every call first restores the three-spinner row and the enabled time spinner; the
        // branches below then hide what the current rank does not use.
        more.rightSpinner.setVisibility(View.GONE);
        more.leftSpinnerLayout.setVisibility(View.GONE);
        more.rightSpinnerLayout.setVisibility(View.GONE);
        more.leftAltSpinnerLayout.setVisibility(View.VISIBLE);
        more.rightAltSpinnerLayout.setVisibility(View.VISIBLE);
        more.midSpinnerLayout.setVisibility(View.VISIBLE);
        more.timeSpinner.setClickable(true);
        more.timeSpinner.setEnabled(true);
        more.timeSpinner.setVisibility(View.VISIBLE);
        // The handler sets listAdapter to null for each first page, so a new adapter is made for a
        // fresh list; after an appended page the existing adapter gets the grown list.
        if (more.listAdapter == null && more.rankItems != null)
        {
            more.listAdapter = new RankListAdapter(more, more, more.rankItems);
        }
        else if (more.listAdapter != null && more.rankItems != null)
        {
            more.listAdapter.setItems(more.rankItems);
        }
        // No time choice for ranks "9" and "10" or when only one time option exists
        if (more.leftValue.equalsIgnoreCase("9") || more.leftValue.equalsIgnoreCase("10") || more.timeValues != null && more.timeValues.size() == 1)
        {
            more.timeSpinner.setEnabled(false);
        }
        // A total of zero, including a response that has no totalRecordCount, shows the empty view
        // and resets paging so that the next page request starts from the beginning.
        if (more.totalCount == 0)
        {
            more.pageIndex = 1;
            more.isLoadingMore = false;
            more.rankListView.setVisibility(View.GONE);
            more.emptyView.setVisibility(View.VISIBLE);
            if (more.leftValue != null && more.leftValue.equalsIgnoreCase("Classification"))
            {
                more.rightSpinner.setVisibility(View.VISIBLE);
                more.leftAltSpinnerLayout.setVisibility(View.GONE);
                more.rightAltSpinnerLayout.setVisibility(View.GONE);
                more.midSpinnerLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            more.rankListView.setVisibility(View.VISIBLE);
            more.emptyView.setVisibility(View.GONE);
            // In category mode the right spinner replaces the spinner row; for left value "1" the
            // time spinner is hidden and the spinner layouts are hidden or collapsed.
            if (!more.leftValue.equalsIgnoreCase("Classification"))
            {
                if (more.leftValue.equals("1"))
                {
                    more.timeSpinner.setVisibility(View.GONE);
                    more.leftSpinnerLayout.setVisibility(View.INVISIBLE);
                    more.rightSpinnerLayout.setVisibility(View.INVISIBLE);
                    more.leftAltSpinnerLayout.setVisibility(View.GONE);
                    more.rightAltSpinnerLayout.setVisibility(View.GONE);
                    more.midSpinnerLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                more.rightSpinner.setVisibility(View.VISIBLE);
                more.leftAltSpinnerLayout.setVisibility(View.GONE);
                more.rightAltSpinnerLayout.setVisibility(View.GONE);
                more.midSpinnerLayout.setVisibility(View.GONE);
            }
            // The "more" footer is shown only while further records remain
            if (more.rankItems != null && more.rankItems.size() > 0 && more.totalCount > more.rankItems.size())
            {
                // The footer is removed before it is added again, so showing several pages never
                // stacks more than one footer. With totalCount 45 and 20 rows the footer is shown;
                // with all 45 rows it is removed.
                if (more.rankListView.getFooterViewsCount() > 0)
                {
                    more.rankListView.removeFooterView(more.moreFooterView);
                }
                more.rankListView.addFooterView(more.moreFooterView);
            }
            else if (more.rankListView.getFooterViewsCount() > 0)
            {
                more.rankListView.removeFooterView(more.moreFooterView);
            }
            // After an appended page only a data change is signalled, which keeps the scroll
            // position; a fresh list gets setAdapter, which puts the list back at its top.
            if (more.isLoadingMore && more.listAdapter != null)
            {
                more.listAdapter.notifyDataSetChanged();
                more.isLoadingMore = false;
            }
            else if (more.listAdapter != null)
            {
                more.rankListView.setAdapter(more.listAdapter);
            }
            more.rankListView.setOnScrollListener(more.scrollListener);
            // blockName comes from the "blockName" intent extra; when that extra is absent the
            // title bar is hidden.
            if (more.blockName != null)
            {
                more.pageTitleView.setVisibility(View.VISIBLE);
                more.pageTitleView.setText(more.blockName);
            }
            else
            {
                more.pageTitleView.setVisibility(View.GONE);
            }
        }
    }

    static void clearReloadOnResume(RankMore more)
    {
        more.reloadOnResume = false;
    }

    static int parseTotalRecordCount(ResponseTree document)
    {
        // Reads the first totalRecordCount node; a missing node or value gives 0, and a value that
        // is not a number makes Integer.parseInt throw out of the handler.
        int count = 0;
        if (document != null)
        {
            ArrayList list = document.getNodes("Response.GetSpecifiedRankRsp.totalRecordCount");
            count = list != null && list.size() > 0 && ((ResponseNode) list.get(0)).getValue() != null
                    ? Integer.parseInt(((ResponseNode) list.get(0)).getValue()) : 0;
        }
        return count;
    }

    static String buildCacheKey(RankMore more, String left, String right, String timeId, int start, String type)
    {
        Logger.debug(logTag, "mSpinnerLeftValue: " + left + "  mSpinnerRightValue: " + right + " RankTimeID: " + timeId);
        // Builds the key from the type, the id actually requested and the time id. Type "1", left
        // "5" and time "w" give "1_5_w_null" for the first page and "1_5_w" for any later start;
        // in category mode the right id takes the place of left.
        if (!left.equalsIgnoreCase("Classification"))
        {
            if (start == 1)
            {
                more.cacheKey = String.valueOf(type) + "_" + left + "_" + timeId + "_null";
            }
            else
            {
                more.cacheKey = String.valueOf(type) + "_" + left + "_" + timeId;
            }
        }
        else if (start == 1)
        {
            more.cacheKey = String.valueOf(type) + "_" + right + "_" + timeId + "_null";
        }
        else
        {
            more.cacheKey = String.valueOf(type) + "_" + right + "_" + timeId;
        }
        return more.cacheKey;
    }

    static void clearPendingRefresh(RankMore more)
    {
        more.pendingRefresh = false;
    }

    // Replaces the fourth to seventh characters with asterisks
    static String maskPhoneNumber(String number)
    {
        // Strings of seven characters or fewer, and null, come back unchanged. "12345678901"
        // becomes "123" plus "****" plus "8901", which is "123****8901".
        if (number != null && number.length() > 7)
        {
            String prefix = number.substring(0, 3);
            String masked = prefix + "****";
            number = masked + number.substring(7);
        }
        return number;
    }

    static void reloadChannels(RankMore more)
    {
        // Called from the offline view's button; clearing isLoadingMore first keeps a page that
        // was in flight before from being treated as an append.
        more.isLoadingMore = false;
        more.loadChannels();
    }

    static void clearInitialLoad(RankMore more)
    {
        more.initialLoad = false;
    }

    final void buildLeftSpinner()
    {
        // Both lists are emptied and rebuilt from the current channel data; the spinner listener
        // depends on leftValues matching the adapter's labels position for position.
        try {
            if (leftValues != null)
            {
                leftValues.clear();
            }
            if (leftLabels != null)
            {
                leftLabels.clear();
            }

            boolean hasClassification = false;
            if ((rankEntries != null) && (rankEntries.size() > 0))
            {
                for (int j1 = 0; j1 < rankEntries.size(); j1++)
                {
                    // Only type "1" entries that have an id and a name become their own left
                    // items, labelled with the first two characters of the name; a type "2" entry
                    // just records that the category item is needed.
                    if ((((RankEntry)rankEntries.get(j1)).getType() != null) && (((RankEntry)rankEntries.get(j1)).getType().equalsIgnoreCase("1")) && (leftValues != null) && (leftLabels != null) && (((RankEntry)rankEntries.get(j1)).getId() != null) && (((RankEntry)rankEntries.get(j1)).getName() != null))
                    {
                        leftValues.add(((RankEntry)rankEntries.get(j1)).getId());
                        leftLabels.add(((RankEntry)rankEntries.get(j1)).getName().substring(0, 2));
                    }
                    if ((((RankEntry)rankEntries.get(j1)).getType() != null) && (((RankEntry)rankEntries.get(j1)).getType().equalsIgnoreCase("2")))
                    {
                        hasClassification = true;
                    }
                }
            }
            // Rank groups follow the entries in the list, with labels cut to two characters in the
            // same way.
            if ((rankGroups != null) && (rankGroups.size() > 0))
            {
                for (int k = 0; ; k++)
                {
                    if (k >= rankGroups.size())
                    {
                        break;
                    }
                    if ((leftValues != null) && (leftLabels != null) && (((RankGroup)rankGroups.get(k)).getId() != null) && (((RankGroup)rankGroups.get(k)).getName() != null))
                    {
                        leftValues.add(((RankGroup)rankGroups.get(k)).getId());
                        ((RankGroup)rankGroups.get(k)).getId();
                        leftLabels.add(((RankGroup)rankGroups.get(k)).getName().substring(0, 2));
                    }
                }
            }
            // A single "Classification" item stands for all type "2" entries; choosing it switches
            // the screen to the right spinner of categories.
            if ((hasClassification) && (leftValues != null) && (leftLabels != null))
            {
                leftValues.add("Classification");
                leftLabels.add(getString(R.string.categories_page_name));
            }
            if (leftSpinner != null)
            {
                leftSpinner.setFocusable(false);
                leftSpinner.setPromptId(R.string.RankSecType);
            }
            leftAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_rank, leftLabels);
            leftAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            leftSpinner.setAdapter(leftAdapter);
            int i2 = 0;
            // Selects the item whose id equals leftValue, ignoring case, or the first item when
            // none matches. The listener is attached after the selection, and it ignores the value
            // that is already current, so building the spinner sends no request.
            if ((leftValues != null) && (leftValues.size() > 0))
            {
                int j = 0;
                for (; ; j++)
                {
                    if (j >= leftValues.size())
                    {
                        i2 = 0;
                        break;
                    }
                    if ((leftValues.get(j) != null) && (((String)leftValues.get(j)).equalsIgnoreCase(leftValue)))
                    {
                        i2 = j;
                        break;
                    }
                }
            }
            else
            {
                setLeftValue((String)leftValues.get(0));
            }
            leftSpinner.setSelection(i2, false);
            leftSpinner.setOnTouchListener(spinnerTouchListener);
            leftSpinner.setOnItemSelectedListener(new RankLeftSpinnerListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    protected View.OnClickListener moreClickListener = new RankMoreClickListener(this);

    final void buildRightSpinner()
    {
        try
        {
            if (rightValues != null)
            {
                rightValues.clear();
            }
            if (rightLabels != null)
            {
                rightLabels.clear();
            }
            // Lists every type "2" entry as a category, labelled with the first two characters of
            // its name.
            if ((rankEntries != null) && (rankEntries.size() > 0))
            {
                for (int i = 0; ; i++)
                {
                    if (i >= rankEntries.size())
                    {
                        break;
                    }
                    if ((rightValues != null) && (rightLabels != null) && (((RankEntry)rankEntries.get(i)).getType() != null) && (((RankEntry)rankEntries.get(i)).getType().equalsIgnoreCase("2")))
                    {
                        rightValues.add(((RankEntry)rankEntries.get(i)).getId());
                        rightLabels.add(((RankEntry)rankEntries.get(i)).getName().substring(0, 2));
                    }
                }
            }
            rightSpinner.setFocusable(false);
            if (rightLabels != null)
            {
                rightAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_rank, rightLabels);
            }
            if ((rightAdapter != null) && (rightSpinner != null))
            {
                rightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rightSpinner.setAdapter(rightAdapter);
            }
            // Selects the stored category or, when it is not listed, the first one; writing the
            // selection back keeps rightValue equal to an id the spinner really shows.
            int j = 0;
            if ((rightValues != null) && (rightValues.size() > 0))
            {
                for (int i1 = 0; ; i1++)
                {
                    if (i1 >= rightValues.size())
                    {
                        break;
                    }
                    if (((String)rightValues.get(i1)).equalsIgnoreCase(rightValue))
                    {
                        j = i1;
                        break;
                    }
                }
            }
            if ((rightValues != null) && (rightValues.size() > 0)) {
    			setRightValue((String)rightValues.get(j));
    		}
            rightSpinner.setSelection(j, false);
            rightSpinner.setOnTouchListener(spinnerTouchListener);
            rightSpinner.setOnItemSelectedListener(new RankRightSpinnerListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    final void buildTimeSpinner()
    {
        try
        {
            if (timeValues != null)
            {
                timeValues.clear();
            }
            if (timeLabels != null)
            {
                timeLabels.clear();
            }

            // When the left value names a rank group, the time options are that group's own; in
            // every other case they are the response body's options.
            if ((resolveRankType(leftValue, rankEntries, rankGroups).equals("RANKTYPE")) && (rankGroups != null) && (rankGroups.size() > 0))
            {
            	int k = 0;
            	while (true)
                {
                    if (k >= rankGroups.size())
                    {
                        break;
                    }
                    // The loop runs over every group, so each group whose id matches leftValue
                    // contributes its options.
                    if ((leftValue.equalsIgnoreCase(((RankGroup)rankGroups.get(k)).getId())) && (((RankGroup)rankGroups.get(k)).getOptions() != null) && (((RankGroup)rankGroups.get(k)).getOptions().size() > 0))
                    {
                        for (int l2 = 0; l2 < ((RankGroup)rankGroups.get(k)).getOptions().size(); l2++)
                        {
                            if ((timeValues != null) && (timeLabels != null) && (((RankOption)((RankGroup)rankGroups.get(k)).getOptions().get(l2)).getId() != null) && (((RankOption)((RankGroup)rankGroups.get(k)).getOptions().get(l2)).getName() != null))
                            {
                                timeValues.add(((RankOption)((RankGroup)rankGroups.get(k)).getOptions().get(l2)).getId());
                                timeLabels.add(((RankOption)((RankGroup)rankGroups.get(k)).getOptions().get(l2)).getName());
                            }
                        }
                    }
                    k++;
                }
            }
            else if ((leftValue != null) && (rankOptions != null) && (rankOptions.size() > 0))
            {
                for (int l = 0; l < rankOptions.size(); l++)
                {
                    if ((timeValues != null) && (timeLabels != null) && (((RankOption)rankOptions.get(l)).getId() != null) && (((RankOption)rankOptions.get(l)).getName() != null))
                    {
                        timeValues.add(((RankOption)rankOptions.get(l)).getId());
                        timeLabels.add(((RankOption)rankOptions.get(l)).getName());
                    }
                }
            }
            if (timeSpinner != null)
            {
                timeSpinner.setFocusable(false);
                timeSpinner.setPromptId(R.string.RankTime);
            }
            // The plain item layout is used only when the time spinner can be changed; ranks "9"
            // and "10" and lists with zero or one option get the "_up" layout, which matches the
            // cases where showRankList disables the spinner.
            if ((!leftValue.equalsIgnoreCase("9")) && (!leftValue.equalsIgnoreCase("10")) && (timeValues != null) && (timeValues.size() > 0) && (timeValues.size() != 1))
            {
                timeAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_rank, timeLabels);
            }
            else
            {
                timeAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_rank_up, timeLabels);
            }
            if ((timeAdapter != null) && (timeSpinner != null))
            {
                timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeSpinner.setAdapter(timeAdapter);
            }
            // Selects rankTimeId when it is listed and otherwise the first option, then stores the
            // selection, so the request that follows a rebuild always carries a time id from the
            // list shown.
            int i1 = 0;
            if ((timeValues != null) && (timeValues.size() > 0))
            {
                for (int j1 = 0; ; j1++)
                {
                    if (j1 >= timeValues.size())
                    {
                        break;
                    }
                    if (((String)timeValues.get(j1)).equalsIgnoreCase(rankTimeId))
                    {
                        i1 = j1;
                        break;
                    }
                }
            }
            if ((timeValues != null) && (timeValues.size() > 0)) {
    			setRankTimeId((String)timeValues.get(i1));
    		}
            if (timeSpinner != null)
            {
                timeSpinner.setSelection(i1, false);
            }
            timeSpinner.setOnTouchListener(spinnerTouchListener);
            timeSpinner.setOnItemSelectedListener(new RankTimeSpinnerListener(this)); 
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.debug(logTag, "e:" + e.toString());
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept in the static field before anything else, because the request objects are later
        // built with it.
        instance = this;
        // The title feature must be requested before any content is set; no content view is set
        // here, because initRankViews or showCancelView sets it once the first channel response
        // arrives.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.background_color_oct);
        // Intent extras preset the first rank: "catalogId" gives the left value, "tab_ranktime"
        // the time and "tab_type" the channel. For catalog ids 1, 2, 3, 5, 47 and 48, a present
        // "tab_ranktype" replaces the left value.
        if (getIntent().getStringExtra("catalogId") != null) {
            leftValue = getIntent().getStringExtra("catalogId");
        }
        if (getIntent().getStringExtra("tab_ranktime") != null) {
			rankTimeId = getIntent().getStringExtra("tab_ranktime");
		}
        if (getIntent().getStringExtra("tab_type") != null) {
            tabType = getIntent().getStringExtra("tab_type");
        }
        this.rankType = getIntent().getStringExtra("tab_ranktype");
        if (leftValue != null && rankType != null&&(leftValue.equalsIgnoreCase("1") || leftValue.equalsIgnoreCase("2") ||  leftValue.equalsIgnoreCase("3") ||  leftValue.equalsIgnoreCase("5")   ||  leftValue.equalsIgnoreCase("47") || leftValue.equalsIgnoreCase("48"))) {
			leftValue = rankType;
		}
        if (this.tabType != null) {
			Logger.debug(logTag , "mParam: " + this.tabType);
		}
        if ((this.tabType == null || !this.tabType.equalsIgnoreCase("0")) && this.tabType != null) {
			this.tabType.equalsIgnoreCase("");
		}
        if (this.tabType != null && this.leftValue != null && this.rightValue != null && this.rankTimeId != null) {
			Logger.debug(logTag , "mParam: " + this.tabType + " mSpinnerLeftValue: " + this.leftValue + " mSpinnerRightValue: " + this.rightValue +  " mRankTimeID: " + this.rankTimeId);
		}
        this.blockName = getIntent().getStringExtra("blockName");
        
		// The request flag is raised before the first load so that the spinners ignore touches
		// until the channel response has been handled.
		requestInFlight = true;
        liveState = 1;
        
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The "more" footer is inflated once and reused; showRankList attaches it to the list and
        // removes it again as records remain or run out.
        LinearLayout more = (LinearLayout) inflater.inflate(R.layout.rankmain_item_more, null);
        ((TextView) more.findViewById(R.id.more)).setText(R.string.more_content);
        more.setClickable(true);
        more.setFocusable(false);
        more.setOnClickListener(moreClickListener);
        this.moreFooterView = more;

        // The builders clear and fill these lists and never create them, so they have to exist
        // before the first channel response.
        this.leftValues = new ArrayList();
        this.leftLabels = new ArrayList();
        this.rightValues = new ArrayList();
        this.rightLabels = new ArrayList();
        this.timeValues = new ArrayList();
        this.timeLabels = new ArrayList();
        this.loadingView = new LoadingDialog(this, false);
        LoadingDialog.prepare();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver is registered only once the rank list has been shown
        try
        {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(this.skinReceiver);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        // The menu panel and its item configuration are released here so that they do not stay
        // alive after the activity.
        this.liveState = 0;
        if (this.menuPopup != null)
        {
            this.menuPopup.release();
            this.menuPopup = null;
        }
        if (this.menuConfig != null)
        {
            this.menuConfig.release();
            this.menuConfig = null;
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        boolean flag = true;
        // Back is only noted on key down; onKeyUp closes the screen only when this flag is set, so
        // a key-up whose key-down went elsewhere does not finish the activity.
        if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            backPressed = true;
        else
        {
            flag = super.onKeyDown(keyCode, keyEvent);
        }
        return flag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
    {
        boolean flag = true;
        if((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP))
        {
            if(backPressed)
            {
                backPressed = false;
                finish();
            }
        } else
        {
            flag = super.onKeyUp(keyCode, keyEvent);
        }
        return flag;
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first resume always loads, because reloadOnResume starts true; later resumes load
        // again only after a failed or offline channel load.
        if(reloadOnResume)
        {
            requestInFlight = true;
            loadChannels();
        }
    }

    final void showCancelView()
    {
        // Replaces the whole content view, so the list and spinner fields still point to views
        // that are no longer shown until initRankViews runs again.
        setContentView(R.layout.loading_data_cancel_view);
        errorView = (TextView)findViewById(R.id.loading_data_cancel_view2);
        cancelButton = (Button)findViewById(R.id.loading_data_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new RankCancelListener(this));
    }
    
    final void loadChannels()
    {
        // The dialog state is read before anything else so that an already visible loading dialog
        // is not shown a second time.
        boolean wasShowing = loadingView.isShowing();
        if(!NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            // Offline: the message for error code "-2" is shown as a short toast, the dialog is
            // closed, the offline view with its retry button is shown, and the load is retried on
            // the next resume.
            Toast.makeText(this, ErrorMessages.getMessage("-2"), 0).show();
            if(loadingView.isShowing())
            {
                loadingView.dismiss();
            }
            showCancelView();
            reloadOnResume = true;
        } else
        {
            // Cancelling this dialog goes to RankRequestCallback, which closes the screen if no
            // rank list has arrived yet. The page flags are reset because the channel response
            // replaces the whole list.
            loadingView.setOnCancelListener(new RankRequestCallback(this));
            if(!wasShowing)
            {
                loadingView.show();
            }
            requestInFlight = true;
            isLoadingMore = false;
            hasPendingPage = false;
            ChannelRequest channelrequest = new ChannelRequest(instance, requestHandler);
            Bundle bundle = new Bundle();
            bundle.putString("channelID", tabType);
            channelrequest.sendRequest(bundle);
        }
    }
    
    public final void loadByMode()
    {
        // Mode 1 restores and rebuilds the left spinner, mode 2 the right one and mode 3 the time
        // spinner; any other mode restores all three values without rebuilding. Each of them also
        // restores the default time id.
        if(loadMode == 1)
        {
            setLeftValue(defaultLeftValue);
            buildLeftSpinner();
            setRankTimeId(defaultTimeId);
        } else
        if(loadMode == 2)
        {
            setRightValue(defaultRightValue);
            buildRightSpinner();
            setRankTimeId(defaultTimeId);
        } else
        if(loadMode == 3)
        {
            setRankTimeId(defaultTimeId);
            buildTimeSpinner();
        } else
        {
            setLeftValue(defaultLeftValue);
            setRightValue(defaultRightValue);
            setRankTimeId(defaultTimeId);
        }
    }
    
    public final void refresh()
    {
        loadChannels();
    }
    
    public final void setLeftValue(String s)
    {
        // Null is ignored, so a missing id leaves the previous choice in place; for example, the
        // handler passes null when the channel has no entries, and leftValue then stays "".
        if(s != null) {
			leftValue = s;
		}
    }

    public final void setRightValue(String s)
    {
    	if(s != null) {
			rightValue = s;
		}
    }

    public final void setRankTimeId(String s)
    {	
    	if(s != null) {
			rankTimeId = s;
		}
    }
    
    public static String resolveSelectedValue(String left, String timeId, ArrayList entries, ArrayList groups, ArrayList options)
    {
    	// Picks the time id to use. Because && binds tighter than ||, a type "1" rank takes the
    	// first top-level option at once, while a type "2" rank does so only when that option
    	// exists and has an id. Otherwise the first option of the matching group is used.
    	if (timeId == null) {
			if (resolveRankType(left, entries, groups).equalsIgnoreCase("1") || resolveRankType(left, entries, groups).equalsIgnoreCase("2")
					&& options != null && options.size() > 0 && ((RankOption)options.get(0)).getId() != null) {
				return ((RankOption)options.get(0)).getId();
			}
			for (int k = 0; k < groups.size(); k++) {
				if ((((RankGroup)groups.get(k)).getId() != null) && (left.equalsIgnoreCase(((RankGroup)groups.get(k)).getId())) && (((RankGroup)groups.get(k)).getOptions() != null) && (((RankGroup)groups.get(k)).getOptions().size() > 0)) {
					return ((RankOption)((RankGroup)groups.get(k)).getOptions().get(0)).getId();
				}
			}
		} else {
			// With a time id, entry ranks keep it if a top-level option has it, else take the
			// first option; group ranks keep it if their group lists it, else take the group's
			// first option. Example: time "m" with options "w" and "m" returns "m".
			if (resolveRankType(left, entries, groups).equalsIgnoreCase("1") || resolveRankType(left, entries, groups).equalsIgnoreCase("2")) {
				for (int i = 0; i < options.size(); i++) {
					if ((((RankOption)options.get(i)).getId() != null) && (timeId.equalsIgnoreCase(((RankOption)options.get(i)).getId()))) {
						return timeId;
					}
				}
				return ((RankOption)options.get(0)).getId();
			}
			if ((groups != null) && (groups.size() > 0)) {
				for (int j = 0; j < groups.size(); j++) {
					if ((((RankGroup)groups.get(j)).getId() != null) && (left.equalsIgnoreCase(((RankGroup)groups.get(j)).getId())) && (((RankGroup)groups.get(j)).getOptions() != null) && (((RankGroup)groups.get(j)).getOptions().size() > 0)) {
						for (int l = 0; l < ((RankGroup)groups.get(j)).getOptions().size(); l++) {
							if ((((RankOption)((RankGroup)groups.get(j)).getOptions().get(l)).getId() != null) && (timeId.equalsIgnoreCase(((RankOption)((RankGroup)groups.get(j)).getOptions().get(l)).getId()))) {
								return timeId;
							}
						}
						return ((RankOption)((RankGroup)groups.get(j)).getOptions().get(0)).getId();
					}
				}
			}
		}
    	// Reached when no case above returned, for instance when no group matches the left value;
    	// the first top-level option is used.
    	return ((RankOption)options.get(0)).getId();
    }
    
    AbsListView.OnScrollListener scrollListener = new RankScrollListener(this);
    protected View.OnClickListener menuClickListener = new RankPopupClickListener(this);
    final boolean requestRankList(String left, String right, String timeId, ArrayList groups, ArrayList entries, String catalogId, int start) {
    		// Category mode requests the chosen category with an empty rank type; the reply
    		// reaches requestHandler, with RankListRequest.REQUEST_CODE.
    		if(left.equalsIgnoreCase("Classification") && right != null) {
    			RankListRequest ranklistrequest1 = new RankListRequest(instance, requestHandler);
                Bundle bundle1 = new Bundle();
                bundle1.putString("catalogId", right);
                bundle1.putString("rankType", "");
                bundle1.putString("rankTime", timeId);
                bundle1.putInt("start", start);
                bundle1.putInt("count", pageSize);
                ranklistrequest1.sendRequest(bundle1);
    		} else {
    			// A left value that names a rank group sends the channel id as the catalog and the
    			// group id as the rank type; only the first matching group is requested.
    			if(groups != null && groups.size() > 0) {
    				for(int i = 0; i < groups.size(); i++) {
    					if(((RankGroup)groups.get(i)).getId() == null || !left.equalsIgnoreCase(((RankGroup)groups.get(i)).getId())) {
    						continue;
    					}
    					RankListRequest ranklistrequest = new RankListRequest(instance, requestHandler);
    					Bundle bundle = new Bundle();
    					bundle.putString("catalogId", catalogId);
    					bundle.putString("rankType", left);
    					bundle.putString("rankTime", timeId);
    					bundle.putInt("start", start);
    					bundle.putInt("count", pageSize);
    					ranklistrequest.sendRequest(bundle);
    					return true;
    				}

    			}
    			// Otherwise the left value itself is the catalog. When there are no entries and no
    			// group matches, no request is sent, while the caller has already shown the
    			// loading dialog.
    			if(entries != null && entries.size() > 0) {
    				RankListRequest ranklistrequest2 = new RankListRequest(instance, requestHandler);
    				Bundle bundle2 = new Bundle();
    				bundle2.putString("catalogId", left);
                    bundle2.putString("rankType", "");
                    bundle2.putString("rankTime", timeId);
                    bundle2.putInt("start", start);
                    bundle2.putInt("count", pageSize);
                    ranklistrequest2.sendRequest(bundle2);
    			}
    		}
    		return true;
    }
    
    static String resolveRankType(String value, ArrayList entries, ArrayList groups) {
    	// Entries are checked first: a matching type "1" gives "1", and any other type, null
    	// included, gives "2". A matching group gives "RANKTYPE"; anything else, including the
    	// "Classification" item itself, gives "Classification".
    	String result = "";
    	if(entries != null && entries.size() > 0) {
    		for(int i = 0; i < entries.size(); i++) {
    			if(((RankEntry)entries.get(i)).getId() == null || !value.equalsIgnoreCase(((RankEntry)entries.get(i)).getId())) {
    				continue;
    			}
    			if(((RankEntry)entries.get(i)).getType() != null && ((RankEntry)entries.get(i)).getType().equalsIgnoreCase("1")) {
    				result = "1";
    			} else {
    				result = "2";
    			}
    			return result;
    		}
    	}
    	if(groups != null && groups.size() > 0) {
    		for(int j = 0; j < groups.size(); j++) {
    			if(((RankGroup)groups.get(j)).getId() != null && value.equalsIgnoreCase(((RankGroup)groups.get(j)).getId())) {
    				result = "RANKTYPE";
    				return result;
    			}
    		}
    	}
    	result = "Classification";
    	return result;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled;
        // The menu key is consumed on both down and up, but only the key-down rebuilds the panel;
        // any open panel is dismissed and a new one is made for the current login option.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            if(event.getAction() == 0)
            {
                if(menuPopup != null)
                    menuPopup.dismiss();
                menuPopup = null;
                // Login options other than these two keep the menu type from the previous menu
                // press, or 0 on the first.
                switch(LoginHelper.getLoginOption())
                {
                default:
                    break;

                case OPTION_LOGIN:
                    menuType = 0x2a;
                    break;

                case OPTION_LOGOUT:
                    menuType = 0x2b;
                    break;
                }
                menuConfig = new CenterMenuItem();
                menuConfig.setMenuType(menuType);
                // The panel receives the icon ids, the label ids and the item ids in that order,
                // whatever the local variable names say.
                Integer itemIds[] = menuConfig.getIconIds();
                Integer iconIds[] = menuConfig.getLabelIds();
                Integer textIds[] = menuConfig.getItemIds();
                menuPopup = new CenterMenuPanel(this, itemIds, iconIds, textIds);
                menuPopup.setVisibility(View.VISIBLE);
                switch(LoginHelper.getLoginOption())
                {
                case OPTION_LOGIN:
                    menuPopup.showLoginItem(0);
                    break;

                case OPTION_LOGOUT:
                    menuPopup.showLogoutItem(0);
                    break;

                default:
                    break;
                }
                windowManager = getWindowManager();
                menuPopup.setWindowManager(windowManager);
                int width = CenterMenuPanel.getPanelWidth(this);
                popupLayoutParams = new android.view.WindowManager.LayoutParams(width, -2, 0, 0, 1000, 0x21000, -2);
                popupLayoutParams.gravity = Gravity.CENTER;
                menuPopup.setOnMenuClickListener(menuClickListener);
                // The panel is only added while it has no parent, so addView is never called for a
                // view that is already attached.
                if(windowManager != null && menuPopup != null && menuPopup.getParent() == null)
                {
                    windowManager.addView(menuPopup, popupLayoutParams);
                }
            }
            handled = true;
        } else
        {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Paging by swipe works only while RankScrollListener has armed it; the down position is
        // recorded only then.
        if(loadMoreEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = event.getY();
		}
        else if(loadMoreEnabled && event.getAction() == MotionEvent.ACTION_UP) {
        	Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // An upward swipe longer than a twentieth of the screen loads the next page
        	if (touchStartY - event.getY() > displayMetrics.heightPixels / 20.0) {
        		if ((this.rankItems != null) && (this.rankItems.size() > 0) && (this.rankItems.size() < this.totalCount)) {
        			// Same start as the footer's: with pageIndex 2 this asks from record 41. The
        			// dialog is shown even when a page is already in flight, but only one request
        			// is sent.
        			this.startIndex = (1 + 20 * this.pageIndex);
        			this.requestInFlight = true;
        			this.hasPendingPage = false;
        			this.pendingRefresh = false;
        			this.loadingView.setOnCancelListener(new RankRetryTask(this));
        			this.loadingView.show();
        			if (this.isLoadingMore == false) {
        					requestRankList(this.leftValue, this.rightValue, this.rankTimeId, this.rankGroups, this.rankEntries, this.tabType, startIndex);
        			}
        			this.isLoadingMore = true;
        		}
        	}
        }
        // The start point is cleared on every key up, so each swipe needs its own recorded down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	this.touchStartY = 0.0F;
        }
        // The event is always passed on, so the list still scrolls during a paging swipe.
        return super.dispatchTouchEvent(event);
    }
    
    // These listeners and the handler are field initializers, so they exist before onCreate runs
    // and can be handed to views and requests as soon as those are made.
    LoginCallback loginListener = new RankLoginListener(this);

	Handler requestHandler = new RankHandler(this);
    private View.OnTouchListener spinnerTouchListener = new RankTouchListener(this);
    BroadcastReceiver skinReceiver = new RankSkinReceiver(this);
	
	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		return false;
	}

    /** A rank of the channel: type "1" a rank of its own, "2" a category shown in the right spinner. */
    static final class RankEntry
    {
        /**
         * The id is what the spinners store and send; the name gives the two-character label; type
         * "1" or "2" decides between the left spinner and the category spinner.
         */
        private final String id;
        private final String name;
        private final String type;

        RankEntry(String id, String name, String type)
        {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        String getId()
        {
            return id;
        }

        String getName()
        {
            return name;
        }

        String getType()
        {
            return type;
        }
    }

    /** A time option of the ranks (week, month...). */
    static final class RankOption
    {
        /**
         * Ids are sent as "rankTime" and names shown unshortened in the time spinner.
         */
        private final String id;
        private final String name;

        RankOption(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        String getId()
        {
            return id;
        }

        String getName()
        {
            return name;
        }

        /** A time option has no options of its own. */
        ArrayList getOptions()
        {
            return null;
        }
    }

    /** A rank group: a rank with its own time options. */
    static final class RankGroup
    {
        private final String id;
        private final String name;
        /**
         * Created empty; the handler fills it with the group's OptionList after construction.
         */
        private final ArrayList options = new ArrayList();

        RankGroup(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        String getId()
        {
            return id;
        }

        String getName()
        {
            return name;
        }

        ArrayList getOptions()
        {
            return options;
        }
    }

    /** One book of the rank list. */
    static final class RankItem
    {
        /**
         * Filled from contentId, contentName and authorName of a ContentList.Content node;
         * contentId is what a tap passes on to the book screen.
         */
        String contentId;
        String name;
        String author;
    }

    /** The views of one row of the rank list. */
    static final class RankViewHolder
    {
        /**
         * Held in each row's tag so that a recycled row reuses its text views without looking them
         * up again.
         */
        TextView titleText;
        TextView authorText;
    }

    static ArrayList readOptions(ResponseNode parent)
    {
        // Makes one option for each "OptionList.Option" child of the given node, from its "id" and
        // "name" values, in response order.
        ArrayList options = new ArrayList();
        for (ResponseNode node : parent.getChildren("OptionList.Option"))
        {
            options.add(new RankOption(ResponseValues.value(node, "id"), ResponseValues.value(node, "name")));
        }
        return options;
    }

    /**
     * Receives the channel's ranks (then builds the spinners and asks for the chosen rank) and
     * the pages of a rank (the first replaces the list, a later one is appended).
     */
    static final class RankHandler extends Handler
    {
        /**
         * All results from ChannelRequest and RankListRequest arrive here, on the thread that owns
         * the handler, so the UI is touched from there.
         */
        private final RankMore more;

        RankHandler(RankMore more)
        {
            this.more = more;
        }

        /**
         * The reply's status travels in the message data and its parsed tree in msg.obj; status
         * "0" is success and any other status is shown through ErrorMessages.
         */
        @Override
        public void handleMessage(Message msg)
        {
            // loadingView is assigned in onCreate; a message that arrives before then is dropped.
            if (more.loadingView == null)
            {
                return;
            }
            String status = msg.getData().getString("status");
            ResponseTree tree = (ResponseTree) msg.obj;
            if (msg.what == ChannelRequest.REQUEST_CODE)
            {
                // A failed channel load leaves no list, so the offline view with its retry button
                // is shown, and the next resume tries again.
                if (!"0".equals(status))
                {
                    more.loadingView.dismiss();
                    more.requestInFlight = false;
                    Toast.makeText(more, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                    more.showCancelView();
                    more.reloadOnResume = true;
                    return;
                }
                more.rankEntries = new ArrayList();
                for (ResponseNode node : ResponseValues.nodes(tree, "RankEntryList.RankEntry"))
                {
                    more.rankEntries.add(new RankEntry(ResponseValues.value(node, "id"), ResponseValues.value(node, "name"),
                            ResponseValues.value(node, "type")));
                }
                more.rankGroups = new ArrayList();
                for (ResponseNode node : ResponseValues.nodes(tree, "RankGroupList.RankGroup"))
                {
                    RankGroup group = new RankGroup(ResponseValues.value(node, "id"), ResponseValues.value(node, "name"));
                    group.getOptions().addAll(readOptions(node));
                    more.rankGroups.add(group);
                }
                // The time options at the top level of the body serve entry ranks; a response
                // without a body gives an empty list.
                ResponseNode body = ResponseValues.body(tree);
                more.rankOptions = body == null ? new ArrayList() : readOptions(body);
                if (more.leftValue.length() == 0)
                {
                    more.setLeftValue(more.rankEntries.isEmpty() ? null : ((RankEntry) more.rankEntries.get(0)).getId());
                }
                // The defaults are recorded only on the first successful load, after any intent
                // presets and the first-entry fallback have been applied.
                if (more.initialLoad)
                {
                    more.defaultLeftValue = more.leftValue;
                    more.defaultRightValue = more.rightValue;
                    more.defaultTimeId = more.rankTimeId;
                    clearInitialLoad(more);
                }
                // The order matters: the views must exist before the spinners are built, and the
                // right and time builders write back rightValue and rankTimeId, which the request
                // below sends.
                initRankViews(more);
                more.buildLeftSpinner();
                more.buildRightSpinner();
                more.buildTimeSpinner();
                clearReloadOnResume(more);
                more.startIndex = 1;
                more.pageIndex = 1;
                more.requestRankList(more.leftValue, more.rightValue, more.rankTimeId, more.rankGroups, more.rankEntries,
                        more.tabType, 1);
            }
            else if (msg.what == RankListRequest.REQUEST_CODE)
            {
                // The dialog is closed for failures too; a failed page clears isLoadingMore and
                // keeps the list already shown, so paging can be tried again.
                more.loadingView.dismiss();
                more.requestInFlight = false;
                if (!"0".equals(status))
                {
                    more.isLoadingMore = false;
                    Toast.makeText(more, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                    return;
                }
                more.totalCount = parseTotalRecordCount(tree);
                ArrayList page = new ArrayList();
                for (ResponseNode node : ResponseValues.nodes(tree, "ContentList.Content"))
                {
                    RankItem item = new RankItem();
                    item.contentId = ResponseValues.value(node, "contentId");
                    item.name = ResponseValues.value(node, "contentName");
                    item.author = ResponseValues.value(node, "authorName");
                    page.add(item);
                }
                // A page requested for a later start is appended; otherwise the list is replaced.
                // Example: 20 rows, total 45, start 21 gives 40 rows and pageIndex 2, and the next
                // start is 41.
                if ((more.isLoadingMore || more.startIndex > 1) && more.rankItems != null)
                {
                    more.rankItems.addAll(page);
                    more.pageIndex++;
                }
                else
                {
                    more.rankItems = page;
                    more.pageIndex = 1;
                    // Dropping the adapter makes showRankList build a new one for the replaced
                    // list.
                    clearListAdapter(more);
                }
                // The key reflects the start of the page just received, so a later page gets a key
                // without the "_null" suffix.
                more.cacheKey = buildCacheKey(more, more.leftValue, more.rightValue, more.rankTimeId, more.startIndex,
                        more.tabType);
                showRankList(more);
            }
        }
    }

    /** Asks for the first page of the rank the spinners show now. */
    static void reloadRank(RankMore more)
    {
        // startIndex goes back to 1 so that the handler replaces the list rather than appending to
        // it. A cancelled dialog goes to RankRequestCallback, which closes the screen only if no
        // list exists.
        more.isLoadingMore = false;
        more.startIndex = 1;
        more.loadingView.setOnCancelListener(new RankRequestCallback(more));
        more.loadingView.show();
        more.requestInFlight = true;
        more.requestRankList(more.leftValue, more.rightValue, more.rankTimeId, more.rankGroups, more.rankEntries,
                more.tabType, 1);
    }

    /**
     * Choosing another rank on the left shows it with its time options.
     */
    static final class RankLeftSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        private final RankMore more;

        RankLeftSpinnerListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            // The value is compared with the current one, so the callback Android makes for the
            // item already selected sends no request.
            String value = (String) more.leftValues.get(position);
            if (!value.equalsIgnoreCase(more.leftValue))
            {
                more.setLeftValue(value);
                // The time options depend on the left value, so they are rebuilt first and their
                // selection written back before the request; the category spinner is rebuilt only
                // when switching to "Classification".
                more.loadMode = 3;
                more.buildTimeSpinner();
                if ("Classification".equals(value))
                {
                    more.buildRightSpinner();
                }
                reloadRank(more);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    }

    /**
     * Choosing another category on the right shows its rank.
     */
    static final class RankRightSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        private final RankMore more;

        RankRightSpinnerListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            // Only a change of category reloads; the time spinner is left as it is.
            String value = (String) more.rightValues.get(position);
            if (!value.equalsIgnoreCase(more.rightValue))
            {
                more.setRightValue(value);
                reloadRank(more);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    }

    /**
     * Choosing another time option shows the rank for that time.
     */
    static final class RankTimeSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        private final RankMore more;

        RankTimeSpinnerListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            // Only a change of time reloads; the left and right values stay as they are.
            String value = (String) more.timeValues.get(position);
            if (!value.equalsIgnoreCase(more.rankTimeId))
            {
                more.setRankTimeId(value);
                reloadRank(more);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
        }
    }

    /**
     * The spinners take no touch while a request is under way.
     */
    static final class RankTouchListener implements View.OnTouchListener
    {
        private final RankMore more;

        RankTouchListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returning true consumes the touch, so a spinner cannot open while requestInFlight is
            // set.
            return more.requestInFlight;
        }
    }

    /**
     * The list's end arms paging by swipe.
     */
    static final class RankScrollListener implements AbsListView.OnScrollListener
    {
        private final RankMore more;

        RankScrollListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Armed when the last row is visible and records remain. Example: first visible row 12
            // with 9 rows visible of 21 gives 21 >= 21; with 20 of 45 records held, swipe paging
            // is then on.
            more.loadMoreEnabled = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && more.rankItems != null && more.rankItems.size() < more.totalCount;
        }
    }

    /**
     * The "more" line under the list asks for the next page.
     */
    static final class RankMoreClickListener implements View.OnClickListener
    {
        private final RankMore more;

        RankMoreClickListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onClick(View v)
        {
            // Does nothing when no list exists, when every record is held, or while a page is
            // already in flight.
            if (more.rankItems == null || more.rankItems.size() >= more.totalCount || more.isLoadingMore)
            {
                return;
            }
            // The start follows the pages held: after two pages of 20, the request starts at 41.
            // pageIndex advances only when a page arrives, so a cancelled page is asked for again
            // from the same start.
            more.startIndex = 1 + more.pageSize * more.pageIndex;
            more.requestInFlight = true;
            more.loadingView.setOnCancelListener(new RankRetryTask(more));
            more.loadingView.show();
            more.requestRankList(more.leftValue, more.rightValue, more.rankTimeId, more.rankGroups, more.rankEntries,
                    more.tabType, more.startIndex);
            more.isLoadingMore = true;
        }
    }

    /**
     * Cancelling the loading of the channel closes the screen while nothing is shown yet.
     */
    static final class RankRequestCallback implements DialogInterface.OnCancelListener
    {
        private final RankMore more;

        RankRequestCallback(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Clearing the flag makes the spinners touchable again; when no rank list was ever
            // received there is nothing to show, so the screen closes.
            more.requestInFlight = false;
            if (more.rankItems == null)
            {
                more.finish();
            }
        }
    }

    /**
     * Cancelling the loading of a further page keeps the list as it is and lets the page be asked
     * for again.
     */
    static final class RankRetryTask implements DialogInterface.OnCancelListener
    {
        private final RankMore more;

        RankRetryTask(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // The list and pageIndex stay unchanged, so the next footer click or swipe repeats the
            // same page.
            more.requestInFlight = false;
            more.isLoadingMore = false;
            more.hasPendingPage = true;
        }
    }

    /**
     * The offline view's button tries the channel again.
     */
    static final class RankCancelListener implements View.OnClickListener
    {
        private final RankMore more;

        RankCancelListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onClick(View v)
        {
            // Runs the full channel load again, which shows the list layout once the channel
            // response succeeds.
            reloadChannels(more);
        }
    }

    /**
     * After a sign-in the ranks are read again.
     */
    static final class RankLoginListener implements LoginCallback
    {
        private final RankMore more;

        RankLoginListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void execute()
        {
            // Reloads from the channel request, so the spinners and the first page are rebuilt.
            more.refresh();
        }
    }

    /**
     * The menu items, told apart by their tag: 0 the account item, any other refreshes.
     */
    static final class RankPopupClickListener implements View.OnClickListener
    {
        private final RankMore more;

        RankPopupClickListener(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onClick(View v)
        {
            // The panel is closed before the action, because the login flow or a refresh may open
            // other windows.
            if (more.menuPopup != null)
            {
                more.menuPopup.dismiss();
            }
            if (Integer.valueOf(0).equals(v.getTag()))
            {
                // The tag is compared as an Integer; a view with no tag or any other tag refreshes
                // the channel.
                LoginHelper.runWithLogin(more, more.loginListener);
            }
            else
            {
                more.refresh();
            }
        }
    }

    /**
     * A skin switch repaints the title and the list.
     */
    static final class RankSkinReceiver extends BroadcastReceiver
    {
        private final RankMore more;

        RankSkinReceiver(RankMore more)
        {
            this.more = more;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The title is repainted directly; the rows pick up the new colours and drawables when
            // getView runs again after the data-change signal.
            if (more.pageTitleView != null)
            {
                more.pageTitleView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
                more.pageTitleView.setTextColor(ThemeResources.getColor(R.color.white));
            }
            if (more.listAdapter != null)
            {
                more.listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The rank list: place, name and author; a tap opens the book.
     */
    static final class RankListAdapter extends BaseAdapter
    {
        private final RankMore more;

        private final LayoutInflater inflater;

        /**
         * The handler gives this adapter the same list object that it later extends, so after an
         * append a data-change signal is enough for new rows to appear.
         */
        private ArrayList items;

        RankListAdapter(RankMore more, Context context, ArrayList items)
        {
            this.more = more;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        void setItems(ArrayList items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows keep their holder in the view tag; only new rows are inflated and
            // looked up.
            View row = convertView;
            RankViewHolder holder;
            if (row == null)
            {
                row = inflater.inflate(R.layout.rank_list_item, parent, false);
                holder = new RankViewHolder();
                holder.titleText = (TextView) row.findViewById(R.id.rank_item_title);
                holder.authorText = (TextView) row.findViewById(R.id.rank_item_author);
                row.setTag(holder);
            }
            else
            {
                holder = (RankViewHolder) row.getTag();
            }
            // Records the holder of the row bound most recently.
            more.viewHolder = holder;
            final RankItem item = (RankItem) items.get(position);
            // Places are numbered from 1: the row at position 0 reads "1. " followed by the name.
            holder.titleText.setText((position + 1) + ". " + item.name);
            holder.titleText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            holder.authorText.setText(item.author);
            holder.authorText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
            // Each bind attaches a new listener that captures that row's item, so a recycled row
            // opens the book it shows now and not the one it showed before.
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(more, PhysicalBookAbstract.class);
                    intent.putExtra("CONTENT_ID_TAG", item.contentId);
                    more.startActivity(intent);
                }
            });
            return row;
        }
    }
}
