/*
 * Shows a paged list of physical books found for a keyword from the starting intent, filtered by
 * category and cp spinners and sorted by three tabs. onCreate sends the first request, and each
 * reply reaches ResultHandler. The handler parses the reply, merges new rows through
 * loadSearchData, builds the spinners once, and updates the count, the list and the empty hint.
 * Tabs and spinners go through searchAgain, which clears the rows and requests page 1 with the
 * filter ids kept in AppSettings. An upward swipe at the list's end requests the next 20 rows, a
 * skin broadcast repaints the list, and the menu key shows an account panel.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.SearchPresenter;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 实体电子书搜索列表Activity
 * 
 */
public class PhySearchResult extends CMActivity {
    
    // 搜索关键字
    String searchKeyword;
    // 分类名称
    CharSequence[] categoryNames;
    // cp名称
    CharSequence[] cpNames;

    /**
     * The search bar put at the top of the content and filled with the current keyword in
     * onCreate.
     */
    SearchHeader headerBar;
    
    /**
     * Cp ids in the same order as cpNames, so a spinner position picks the matching id; rebuilt by
     * loadSearchData.
     */
    ArrayList cpIds;
    
    /**
     * Category ids in the same order as categoryNames, indexed by the category spinner position.
     */
    ArrayList categoryIds;
    
    /**
     * Name of the chosen category; setupCategorySpinner finds its spinner index by a
     * case-insensitive match and then resets it to the name stored at that index.
     */
    String selectedCategory;
    
    LinearLayout firstRangeLayout;
    
    LinearLayout secondRangeLayout;
    
    int queryFlag;
    
    TextView sellVolumeTab;
    
    TextView popularityTab;
    
    TextView publishTimeTab;
    
    /**
     * Title of the last tapped row, kept so a skin switch can mark the keyword in it again.
     */
    String itemTitle;
    
    String itemSubtitle;

    /**
     * Copy of the keyword taken in onCreate only while keepOriginal is still true.
     */
    String originalKeyword;

    /**
     * Copy of the keyword taken on every onCreate.
     */
    String keywordSnapshot;

    /**
     * Loading dialog shown for each request and dismissed by ResultHandler when a reply arrives;
     * cancelling it before any reply succeeded closes the screen.
     */
    LoadingDialog progressView;
    
    private LinearLayout contentLayout;

    private View searchResultView;

    private TextView titleText;

    private Button backButton;

    Context appContext;

    /**
     * Rows per page; the requests and the paging check write the same value as the literal 20.
     */
    private final int pageSize = 20;

    /**
     * Total matches reported by the last successful reply and shown by showResultCount; 0 is the
     * fallback when the count cannot be parsed.
     */
    int totalResults;

    /**
     * Same total as totalResults; dispatchTouchEvent compares the loaded row count with it to
     * decide whether another page exists.
     */
    int totalCount;
    
    ArrayList categoryList;
    
    ArrayList cpList;
    
    /**
     * Spinner position of the chosen category; the listener ignores a selection equal to it, so an
     * initial callback for the preset position starts no search.
     */
    int selectedCategoryIndex = 0;
    
    TextView countText;
    
    /**
     * Tab index held before the last tab change.
     */
    int lastTabIndex = 0;
    
    /**
     * Index of the highlighted sort tab, 0 to 2; tapping that same tab again does nothing.
     */
    int tabIndex = 0;
    
    /**
     * Y of the last ACTION_DOWN while paging was armed, reset to 0 on every ACTION_UP.
     */
    private float lastTouchY = 0;
    
    /**
     * Category id sent as catID, read from AppSettings for each paged or repeated request; "000"
     * is sent as "".
     */
    private String catalogId="";
    
    /**
     * Cp id sent as cpID, read from AppSettings in requestSearchPage.
     */
    private String cpId = "";
    
    Spinner categorySpinner;
    
    /**
     * Sort rule sent with each request: "" until a tab is tapped, then "1" to "3", which is the
     * tab index plus one.
     */
    String sortRuleId = "";
    
    Spinner cpSpinner;
    
    private int stateFlag = 0;
    
    /**
     * Search type from the intent, -1 when absent; type 6 is sent as 3.
     */
    int searchType;
    
    /**
     * 1-based page of the last request; the first row asked for is (pageIndex - 1) * 20 + 1.
     */
    int pageIndex = 1;
    
    int resultCount = 0;
    
    /**
     * Position of the last tapped row.
     */
    int lastPosition = 0;
    
    // 选中的CP下标
    int selectedCpIndex = 0;
    
    ListView resultList;
    
    /**
     * Shown instead of resultList when a successful reply leaves no rows.
     */
    TextView emptyText;
    
    /**
     * true:首次进入本页
     */
    boolean firstLoad = true;
    
    /**
     * true:还有数据
     */
    boolean loadMoreEnabled = false;
    
    /**
     * 获取第2页后的数据的标识
     */
    boolean loadingMore = false;
    
    boolean reloadFlag = false;
    
    /**
     * 是否正在加载下一页
     */
    boolean loadingPage = false;
    
    /**
     * Starts true so onCreate copies the keyword into originalKeyword; clearKeepOriginal turns it
     * off.
     */
    boolean keepOriginal = true;
    
    boolean dirtyFlag = false;
    
    boolean scrollEnabled = true;
    
    boolean visibleFlag = true;
    
    /**
     * Set by searchAgain so refreshResultList sets the adapter again after the rows were replaced,
     * which brings the list back to its top.
     */
    boolean needsAdapterReset = false;
    
    /**
     * True until the first successful reply; only while it holds are the cp and category names
     * rebuilt and the spinners set up, so the filter choices come from the first successful reply.
     */
    boolean refreshData = true;
    
    /**
     * Set after any successful reply; ProgressListener closes the screen on cancel only while this
     * is false.
     */
    boolean dataLoaded = false;

    /**
     * All rows shown; the adapter holds this same list. onDestroy sets it to null, which makes
     * ResultHandler drop late replies.
     */
    ArrayList resultItems;
    /**
     * 当页的缓存数据
     */
    ArrayList pendingItems;
    
    /**
     * Views of the last tapped row, taken from its tag and repainted on a skin switch.
     */
    CellHolder cellHolder = null;
    
    private LayoutInflater layoutInflater;
    
    /**
     * The instance created last; onCreate finishes an older one so one such screen stays open.
     */
    private static PhySearchResult activeInstance;
    
    /**
     * Built on the first reply and afterwards only notified, since it reads resultItems directly.
     */
    ResultAdapter resultAdapter;
    
    /**
     * Row data of the last tapped result; its sale status picks the stock text on a skin switch.
     */
    ResultItem selectedItem;
    
    /**
     * The last tapped row view; refreshSelectedItemTheme repaints it only when cellHolder is also
     * set.
     */
    View blockItemView = null;
    
    View moreView;
    
    /**
     * Row view whose background gets the themed list item drawable again on a skin switch.
     */
    View highlightedView;
    
    /**
     * Sort tabs in index order (copies sold, popularity, print date); highlightTab indexes this
     * list.
     */
    private ArrayList tabViews;
    
    /**
     * Filters of the last successful reply, read by loadSearchData.
     */
    SearchDataModel searchModel;
    
    /**
     * Receives the presenter replies and updates this screen from them.
     */
    Handler resultHandler = new ResultHandler(this);

    /**
     * Arms paging while the list's last row is in view.
     */
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
    
    /**
     * Menu panel added to the window on the menu key, rebuilt on each press and released in
     * onDestroy.
     */
    CenterMenuPanel optionsMenu;

    private WindowManager.LayoutParams menuLayoutParams;
    
    protected View.OnClickListener menuClickListener = new MenuClickListener(this);
    
    private CenterMenuItem menuItemsHolder;
    
    private WindowManager windowManager;
    
    /**
     * Menu set picked by login state; when the state is neither option it keeps the value from the
     * previous press.
     */
    private int menuType;
    
    /**
     * Listener for the skin-switch broadcast, registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);
    
    /**
     * Uris stored by key through registerUri, shared by all instances and emptied when any
     * instance is destroyed.
     */
    public static HashMap uriMap = new HashMap();
    
    public static void registerUri(String key, Uri uri) {
        // A later call with the same key replaces the earlier uri.
        uriMap.put(key, uri);
    }

    /**
     * 初始化分类下拉框
     */
    static void setupCategorySpinner(PhySearchResult result) {
        // Nothing happens until loadSearchData has built a category list from a reply.
        if (result.categoryList != null) {
            ArrayAdapter adapter = new ArrayAdapter<>(result.appContext,
                    R.layout.simple_spinner_item_search_result, result.categoryNames);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            result.categorySpinner.setPromptId(R.string.search_select_category);
            result.categorySpinner.setAdapter(adapter);
            // Looks for the stored name ignoring case; the first match wins, and without a match
            // the current index stays.
            if (result.selectedCategory != null && result.categoryList.size() > 0) {
                for (int i = 0; i < result.categoryList.size(); i++) {
                    if (((CategoryItem) result.categoryList.get(i)).getName().equalsIgnoreCase(result.selectedCategory)) {
                        result.selectedCategoryIndex = i;
                        break;
                    }
                }
            }
            // Brings the stored name to the spelling at the chosen index, e.g. "novel" stored and
            // "Novel" listed leaves "Novel".
            if (result.categoryList.size() > 0) {
                result.selectedCategory = ((CategoryItem) result.categoryList.get(result.selectedCategoryIndex)).getName();
            }
            // The selection is set without animation before the listener is attached, and the
            // listener also returns early for the position equal to selectedCategoryIndex.
            result.categorySpinner.setSelection(result.selectedCategoryIndex, false);
            result.categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(result));
        }
    }

    /**
     * 初始化CP下拉框
     */
    static void setupCpSpinner(PhySearchResult result) {
        // Skipped until loadSearchData has built the cp list.
        if (result.cpList != null) {
            ArrayAdapter adapter = new ArrayAdapter<>(result.appContext,
                    R.layout.simple_spinner_item_search_result, result.cpNames);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            result.cpSpinner.setPromptId(R.string.search_select_cp);
            result.cpSpinner.setAdapter(adapter);
            // Keeps the previous cp choice; CpSelectedListener ignores a callback for this same
            // position, so no search starts here.
            result.cpSpinner.setSelection(result.selectedCpIndex, false);
            result.cpSpinner.setOnItemSelectedListener(new CpSelectedListener(result));
        }
    }

    /**
     * 刷新搜索结果列表
     */
    static void refreshResultList(PhySearchResult result) {
        // The first call builds the adapter over the shared resultItems list; later calls only
        // notify, because merged rows already sit in that list.
        if (result.firstLoad) {
            ArrayList items = result.resultItems;
            Integer.valueOf("0").intValue();
            int page = result.pageIndex;
            result.resultAdapter = new ResultAdapter(result, result, items);
            result.resultList.setAdapter(result.resultAdapter);
            result.firstLoad = false;
        } else {
            result.resultAdapter.notifyDataSetChanged();
        }
        // After searchAgain the adapter is set on the list again, which scrolls it back to the top
        // for the new results.
        if (result.needsAdapterReset) {
            result.resultList.setAdapter(result.resultAdapter);
            result.needsAdapterReset = false;
        }
    }

    static void markDataLoaded(PhySearchResult result) {
        result.dataLoaded = true;
    }

    static void clearKeepOriginal(PhySearchResult result) {
        result.keepOriginal = false;
    }

    /**
     * 换肤后重新设置选中条目的颜色和图片，并高亮关键字
     */
    static void refreshSelectedItemTheme(PhySearchResult result) {
        // Each part is repainted only if a row has been tapped; the views are those captured at
        // that tap.
        if (result.highlightedView != null) {
            result.highlightedView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        }
        if (result.blockItemView != null && result.cellHolder != null) {
            result.cellHolder.titleText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            // The keyword is wrapped in a red font tag by plain, case-sensitive replacement of
            // every occurrence, and the result is parsed as HTML; e.g. "Java in Action" with
            // keyword "Java" becomes "<font color='…'>Java</font> in Action".
            String title = result.itemTitle.replace(result.searchKeyword,
                    "<font color='" + ThemeResources.getColor(R.color.Unite_Red_Text)
                    + "'>" + result.searchKeyword + "</font>");
            result.cellHolder.titleText.setText(Html.fromHtml(title));
            result.cellHolder.descText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            // The subtitle is marked again only when the tapped item had a description.
            if (result.itemSubtitle != null) {
                String subtitle = result.itemSubtitle.replace(result.searchKeyword,
                        "<font color='" + ThemeResources.getColor(R.color.Unite_Red_Text)
                        + "'>" + result.searchKeyword + "</font>");
                result.cellHolder.descText.setText(Html.fromHtml(subtitle));
            }
            // Each view is found again in the tapped row and stored back into the holder before
            // its themed color or drawable is applied.
            result.cellHolder.coverImage = (MaskingImageView) result.blockItemView.findViewById(R.id.shopping_block_item_icon);
            result.cellHolder.coverImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_bookshelf_defaultbook));
            result.cellHolder.coverShadow = (ImageView) result.blockItemView.findViewById(R.id.shopping_block_item_icon_shadow);
            result.cellHolder.coverShadow.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon_shadow));
            result.cellHolder.originalCostLabel = (TextView) result.blockItemView.findViewById(R.id.shopping_block_item_original_cost_letter);
            result.cellHolder.originalCostLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            result.cellHolder.originalCostText = (TextView) result.blockItemView.findViewById(R.id.shopping_block_item_original_cost);
            result.cellHolder.originalCostText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            result.cellHolder.minPriceLabel = (TextView) result.blockItemView.findViewById(R.id.shopping_block_item_minimum_selling_price_letter);
            result.cellHolder.minPriceLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            result.cellHolder.minPriceText = (TextView) result.blockItemView.findViewById(R.id.shopping_block_item_minimum_selling_price);
            result.cellHolder.minPriceText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            result.cellHolder.saleStatusText = (TextView) result.blockItemView.findViewById(R.id.cover_name_synopsis_block_item_saleStatus);
            // Sale status "0" shows the sold-out text in gray and "1" the in-stock text in green;
            // any other value leaves the text as it was.
            if (result.selectedItem.getSaleStatus() != null) {
                if (result.selectedItem.getSaleStatus().equals("0")) {
                    result.cellHolder.saleStatusText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
                    result.cellHolder.saleStatusText.setText(R.string.none_goods);
                } else if (result.selectedItem.getSaleStatus().equals("1")) {
                    result.cellHolder.saleStatusText.setTextColor(ThemeResources.getColor(R.color.Unite_Green_Text));
                    result.cellHolder.saleStatusText.setText(R.string.have_goods);
                }
            }
        }
    }

    /**
     * 换肤后重新设置<更多>的样式
     */
    static void refreshMoreViewTheme(PhySearchResult result) {
        // Acts only when a "more" row has been set.
        if (result.moreView != null) {
            TextView moreText = (TextView) result.moreView.findViewById(R.id.more);
            moreText.setText(R.string.more_content);
            moreText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            ((LinearLayout) result.moreView.findViewById(R.id.block_more))
                    .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        }
    }
    
    /**
     * 从model中取出CP和分类，并把缓存数据中新的条目加入结果列表
     */
    final void loadSearchData() {
        
        // Before the first reply there is no model and the call does nothing, as happens in
        // onCreate.
        if (null != searchModel) {
            // Names and ids are rebuilt only until the first reply has set up the spinners.
            if (refreshData) {
                cpList = searchModel.getCpList();
                categoryList = searchModel.getCategoryList();
                int size = 0;
                // 组织CP名字
                if (null != cpList) {
                    size = cpList.size();
                    cpNames = new CharSequence[size];
                    // Emptied first so positions in cpNames and cpIds match one to one.
                    cpIds.clear();
                    for (int i = 0; i < size; i++) {
                        cpNames[i] = ((CpItem)cpList.get(i)).getName();
                        cpIds.add(((CpItem)cpList.get(i)).getId());
                    }
                }
                // 组织分类名字
                if (null != categoryList) {
                    size = categoryList.size();
                    categoryNames = new CharSequence[size];
                    categoryIds.clear();
                    for (int i = 0; i < size; i++) {
                        categoryNames[i] = ((CategoryItem)categoryList.get(i)).getName();
                        categoryIds.add(((CategoryItem)categoryList.get(i)).getId());
                    }
                }
            }
            
            // Each pending row is appended unless a row with the same id is already listed, so an
            // overlapping page adds no duplicates; e.g. listed ids A, B and pending B, C leave A,
            // B, C. Every pending row is compared with every listed row.
            if (null != pendingItems) {
                int pendingSize = pendingItems.size();
                for (int i = 0; i < pendingSize; i++) {
                    
                    boolean flag = false;
                    ResultItem pendingItem = (ResultItem)pendingItems.get(i);
                    for (int j = 0; j < resultItems.size(); j++) {
                        
                        if (pendingItem.getId().equals(((ResultItem)resultItems.get(j)).getId())) {
                            flag = true;
                            break;
                        }
                        
                    }
                    
                    if (!flag) {
                        resultItems.add(pendingItem);
                    }
                    
                }
                return;
            }
        }
    }

    static void clearLoadingPage(PhySearchResult result) {
        result.loadingPage = false;
    }

    public final void setSelectedCategory(String categoryName) {
        this.selectedCategory = categoryName;
    }

    public final void requestSearchPage() {
        
        reloadFlag = false;
        
        // Shows the dialog only when it is not already up.
        if (!progressView.isShowing()) {
            progressView.show();
        }
        
        // Turns the 1-based page into the first row number to ask for: page 1 starts at row 1,
        // page 3 at row 41.
        int pageIndex = (this.pageIndex - 1) * 20 + 1;
        // Filters come from AppSettings, where the spinner listeners store them; onCreate empties
        // both after its own request.
        this.catalogId = AppSettings.getCatId();
        cpId = AppSettings.getCpId();
        // Category id "000" is sent as an empty id.
        if ("000".equals(this.catalogId)) {
            this.catalogId = "";
        }
        
        // A new presenter per request; its reply goes to resultHandler, which accepts only
        // SearchPresenter.REQUEST_CODE messages.
        SearchPresenter searchPresenter = new SearchPresenter(appContext, resultHandler);
        Bundle bundle = new Bundle();
        // catalogID and available stay empty; start and count select a window of 20 rows.
        bundle.putString("catalogID", "");
        bundle.putInt("start", pageIndex);
        bundle.putInt("count", 20);
        bundle.putString("searchType", String.valueOf(searchType));
        bundle.putString("searchContent", searchKeyword);
        bundle.putString("catID", this.catalogId);
        bundle.putString("cpID", cpId);
        bundle.putString("available", "");
        // Empty until a sort tab has been tapped.
        bundle.putString("sortRuleID", sortRuleId);
        searchPresenter.sendRequest(bundle);
    }
    
    /**
     * 初始化界面控件
     */
    final void bindViews() {
        // 搜索结果列表
        resultList = (ListView)findViewById(R.id.lv_physical_search_result);
        // Must run after setContentView, since every view here is looked up in the inflated layout
        // and painted with the current theme.
        resultList.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
        resultList.setDividerHeight(1);
        resultList.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        
        contentLayout = (LinearLayout) findViewById(R.id.llay_phy_search_result);
        contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        searchResultView = findViewById(R.id.search_result_view);
        searchResultView.setBackgroundColor(ThemeResources.getColor(R.color.divider));

        // 销量等tab
        secondRangeLayout = (LinearLayout)findViewById(R.id.llay_range_second);
        secondRangeLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.search_tab_bg));
        sellVolumeTab = (TextView)findViewById(R.id.tv_tab_sell_volume);
        sellVolumeTab.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        popularityTab = (TextView)findViewById(R.id.tv_tab_popularity);
        popularityTab.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        publishTimeTab = (TextView)findViewById(R.id.tv_tab_publish_time);
        publishTimeTab.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        emptyText = (TextView)findViewById(R.id.tv_phy_search_empty);
        emptyText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        emptyText.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    private void highlightTab(int position) {
        // Resets every tab to the plain style before marking the one at position; position must be
        // 0 to 2, as tabViews holds three tabs.
        Iterator tabIterator = tabViews.iterator();

        while (tabIterator.hasNext()) {
            TextView tab = (TextView) tabIterator.next();
            tab.setBackgroundDrawable((Drawable) null);
            tab.setTextColor(ThemeResources
                    .getColor(R.color.Unite_Black_Text));
        }

        ((TextView) tabViews.get(position))
                .setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.search_tab_pressed));
        ((TextView) tabViews.get(position))
                .setTextColor(ThemeResources
                        .getColor(R.color.tab_textview_color));
    }

    /**
     * Lets TabClickListener highlight a tab through the private highlightTab.
     */
    static void selectTab(PhySearchResult result, int position) {
        result.highlightTab(position);
    }

    /**
     * 显示检索结果总数，数字高亮
     */
    static void showResultCount(PhySearchResult result) {
        // Builds the count message from two string resources around the total, e.g. a prefix, "35"
        // and a suffix.
        String message = result.getString(R.string.search_result_total1)
                + String.valueOf(result.totalResults)
                + result.getString(R.string.search_result_total2);
        String count = String.valueOf(result.totalResults);
        result.countText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        // Every occurrence of the total's digits in the message is wrapped in the red font tag,
        // including any inside the resource texts.
        String html = message.replace(count,
                "<font color='" + ThemeResources.getColor(R.color.Unite_Red_Text) + "'>"
                + count + "</font>");
        result.countText.setText(Html.fromHtml(html));
    }
    
    /**
     * Called by ResultHandler at the start of every reply.
     */
    public final void dismissProgress() {
        progressView.dismiss();
    }
    
    /**
     * 操作菜单
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result;
        
        // 82 is the menu key code and action 0 is key-down; the menu key is consumed for both down
        // and up, so the base class never handles it.
        if (event.getKeyCode() == 82) {
            
            if (event.getAction() == 0) {
                
                // An open panel is dismissed and dropped, so each press builds a fresh panel for
                // the current login state.
                if (optionsMenu != null) {
                    
                    optionsMenu.dismiss();
                    optionsMenu = null;
                    
                }

                // Picks the menu set and the shown account item by login state, building the panel
                // from the label and item ids of CenterMenuItem.
                if (optionsMenu == null) {
                    
                    switch (LoginHelper.getLoginOption()) {
                        case OPTION_LOGIN:
                            menuType = 66;
                            break;
                        case OPTION_LOGOUT:
                            menuType = 67;
                            break;
                        default: break;
                    }

                    menuItemsHolder = new CenterMenuItem();
                    menuItemsHolder.setMenuType(menuType);
                    optionsMenu = new CenterMenuPanel(appContext,
                            menuItemsHolder.getLabelIds(),
                            menuItemsHolder.getLabelIds(),
                            menuItemsHolder.getItemIds());
                    optionsMenu.setVisibility(0);
                                        
                    switch (LoginHelper.getLoginOption()) {
                        case OPTION_LOGIN:
                            optionsMenu.showLoginItem(0);
                            break;
                        case OPTION_LOGOUT:
                            optionsMenu.showLogoutItem(0);
                            break;
                        default: break;
                    }
                    
                    // The window manager and layout params are kept so the panel can be added on
                    // later presses and released in onDestroy.
                    windowManager = getWindowManager();
                    optionsMenu.setWindowManager(windowManager);
                    
                    // The width comes from CenterMenuPanel for this context; the height -2 is
                    // LayoutParams.WRAP_CONTENT.
                    menuLayoutParams = new WindowManager.LayoutParams(CenterMenuPanel.getPanelWidth(appContext),
                            -2, 0, 0, 1000,
                            135168, -2);
                    menuLayoutParams.gravity = 81;
                 
                    optionsMenu.setOnMenuClickListener(menuClickListener);
                    
                }

                // Adds the panel only while it is not attached to a window.
                if (optionsMenu.getParent() == null) {
                    
                    windowManager.addView(optionsMenu, menuLayoutParams);
                    
                }

            }

            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;

    }
    
    /**
     * 响应触摸事件，上滑时加载下一页
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        
        // Paging is checked only while ScrollListener reports the last row in view.
        if (loadMoreEnabled) {
            
            // ACTION_DOWN (0) records where the finger started.
            if (event.getAction() == 0) {
                
                lastTouchY = event.getY();
                
            } else if (event.getAction() == 1) {
                
                // On ACTION_UP the upward travel is start Y minus end Y and must exceed a
                // twentieth of the screen height, e.g. more than 96 px on a 1920 px screen.
                float moveY = lastTouchY - event.getY();
                if ((moveY > getResources().getDisplayMetrics().heightPixels / 20.0)
                    && (resultItems != null) && (!loadingPage)) {
                        
                    // Another page exists only when at least one full page is loaded and fewer
                    // rows than the total; e.g. 40 of 53 requests page 3, while 13 of 13 or 40 of
                    // 40 does not.
                    int currentCount = resultItems.size();
                    if ((currentCount >= 20) && (currentCount < totalCount)) {
                        
                        // loadingPage blocks further swipes until a reply or a cancel clears it;
                        // loadingMore lets a failed reply step pageIndex back.
                        loadingPage = true;
                        loadingMore = true;
                        reloadFlag = false;
                        pageIndex++;
                        requestSearchPage();
                    } 
                }
            } 
        }
        
        // Resets the start Y on every ACTION_UP, armed or not.
        if (event.getAction() == 1) {
            lastTouchY = 0;
        }
        
        // The event always continues to the normal dispatch, so the list still scrolls.
        return super.dispatchTouchEvent(event);
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        stateFlag = 1;
        appContext = this;
        AppSettings.init(appContext);
        
        // Finishes an older instance so only the newest result screen stays open.
        if (activeInstance != null && activeInstance != this) {
            activeInstance.finish();
            activeInstance = null;
        }
        activeInstance = this;
        
        searchKeyword = getIntent().getStringExtra("KEYWORD");
        // originalKeyword is taken only while keepOriginal is true; keywordSnapshot is taken on
        // every create.
        if (keepOriginal) {
            originalKeyword = new String(searchKeyword);
        }
        keywordSnapshot = new String(searchKeyword);
        // -1 when the intent carries no type; type 6 is requested as type 3.
        searchType = getIntent().getIntExtra("SEARCHTYPE", -1);
        if (searchType == 6) {
            searchType = 3;
        }
        // These lists must exist before loadSearchData and the reply merging touch them.
        tabViews = new ArrayList();
        categoryIds = new ArrayList();
        cpIds = new ArrayList();
        resultItems = new ArrayList();
        // No model exists yet, so this call changes nothing.
        loadSearchData();
        layoutInflater = (LayoutInflater)appContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(
                R.layout.search_result_physical, null);

        // The inflated page goes inside the common secondary layout, whose title text and back
        // button are set next.
        CommonSecondaryPageLayout secondaryLayout = new CommonSecondaryPageLayout(
                this);
        secondaryLayout.addView(view);
        setContentView(secondaryLayout);

        countText = (TextView) findViewById(R.id.tv_count_msg_p);
        
        titleText = (TextView) findViewById(R.id.secondary_title_text);
        titleText.setText(getString(R.string.search_result_phy));

        backButton = (Button) findViewById(R.id.secondary_title_back_button);
        backButton.setOnClickListener(new BackClickListener(this));

        contentLayout = (LinearLayout) findViewById(R.id.llay_phy_search_result);
        countText = (TextView) findViewById(R.id.tv_count_msg_p);

        if (searchType == 6) {
            searchType = 3;
        }
        // The header is built with the current type and inserted at index 0 of the content, above
        // the filters and the list.
        headerBar = new SearchHeader(this,
                "0", searchType, "", "", false);
        headerBar.searchEditText.setText(searchKeyword);
        bindViews();
        contentLayout.addView(headerBar.getView(), 0);

        firstRangeLayout = (LinearLayout) findViewById(R.id.llay_range_first);
        categorySpinner = (Spinner) findViewById(R.id.spinner_first_catalog); //分类的Spinner组件
        categorySpinner.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.myspace_btn_dropdown)); 
        cpSpinner = (Spinner) findViewById(R.id.spinner_first_cp); //CP的Spinner组件
        cpSpinner.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.myspace_btn_dropdown));
        // All three tabs share one listener class; the tapped view decides the sort index.
        sellVolumeTab.setOnClickListener(new TabClickListener(this, (byte) 0));
        popularityTab.setOnClickListener(new TabClickListener(this, (byte) 0));
        publishTimeTab.setOnClickListener(new TabClickListener(this, (byte) 0));
        // Order in tabViews is the tab index and matches sortRuleId = index + 1.
        tabViews.add(sellVolumeTab);
        tabViews.add(popularityTab);
        tabViews.add(publishTimeTab);
        // The first tab is marked at start to match tabIndex 0, while the first request sends an
        // empty sort rule.
        highlightTab(0);
        
        // Over-scroll modes exist from API level 9 on.
        if (Build.VERSION.SDK_INT >= 9) {
            resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        resultList.setOnScrollListener(scrollListener);
        // Taps on rows still reach ResultClickListener while the list is not focusable.
        resultList.setFocusable(false);
        resultList.setOnItemClickListener(new ResultClickListener(this));

        // Registered on the context; onDestroy unregisters the same receiver.
        IntentFilter skinSwitchFilter = new IntentFilter();
        skinSwitchFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        appContext.registerReceiver(skinReceiver, skinSwitchFilter);

        // Shown before the first request; cancelling it before any successful reply finishes the
        // screen.
        progressView = new LoadingDialog(this, false);
        LoadingDialog.prepare();
        progressView.setOnCancelListener(new ProgressListener(this));
        progressView.show();
        
        // First request: page 1 of 20 rows with empty category, cp and sort, whatever AppSettings
        // holds.
        SearchPresenter searchPresenter = new SearchPresenter(appContext,
                resultHandler);
        Bundle bundle = new Bundle();
        bundle.putString("catalogID", "");
        bundle.putInt("start", 1);
        bundle.putInt("count", 20);
        bundle.putString("searchType", String.valueOf(searchType));
        bundle.putString("searchContent", searchKeyword);
        bundle.putString("catID", "");
        bundle.putString("cpID", "");
        bundle.putString("available", "");
        bundle.putString("sortRuleID", "");
        searchPresenter.sendRequest(bundle);

        // Empties the shared filter ids after the first request; later requests read what the
        // spinners then store there.
        AppSettings.setCatId(null);
        AppSettings.setCpId(null);
        AppSettings.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns the default; the menu key is handled in dispatchKeyEvent instead.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Matches the registration in onCreate.
        appContext.unregisterReceiver(skinReceiver);

        // Releases the panel before the reference is dropped.
        if (optionsMenu != null) {
            optionsMenu.release();
        }
        optionsMenu = null;
        
        if (menuLayoutParams != null) {
            menuLayoutParams = null;
        }
        
        if (windowManager != null) {
            windowManager = null;
        }

        if (searchModel != null) {
            searchModel = null;
        }
        
        if (resultAdapter != null) {
            resultAdapter = null;
        }
        
        if (progressView != null) {
            progressView = null;
        }
        
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }

        if (pendingItems != null) {
            pendingItems.clear();
            pendingItems = null;
        }


        // With resultItems null, ResultHandler ignores any reply that arrives after this point.
        if (resultItems != null) {
            resultItems.clear();
            resultItems = null;
        }

        if (categoryList != null) {
            categoryList.clear();
            categoryList = null;
        }

        if (cpList != null) {
            cpList.clear();
            cpList = null;
        }

        // Clears the static instance reference whenever one is set.
        if (appContext != null && activeInstance != null) {
            activeInstance = null;
        }
        
        // Empties the uri map shared by all instances.
        uriMap.clear();
    }

    /** A category of the search (id "" for all). */
    static final class CategoryItem {
        private final String id;
        private final String name;

        CategoryItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String getId() {
            return id;
        }

        String getName() {
            return name;
        }
    }

    /** A cp of the search (id "" for all). */
    static final class CpItem {
        private final String id;
        private final String name;

        CpItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String getId() {
            return id;
        }

        String getName() {
            return name;
        }
    }

    /** The categories and cps a search reply offers as filters. */
    static final class SearchDataModel {
        private final ArrayList categoryList;
        private final ArrayList cpList;

        SearchDataModel(ArrayList categoryList, ArrayList cpList) {
            this.categoryList = categoryList;
            this.cpList = cpList;
        }

        ArrayList getCategoryList() {
            return categoryList;
        }

        ArrayList getCpList() {
            return cpList;
        }
    }

    /** One book found. */
    static final class ResultItem {
        /**
         * Filled by ResultHandler from each content node of a reply.
         */
        String id;
        String name;
        String description;
        String originalCost;
        String minPrice;
        String saleStatus;

        String getId() {
            return id;
        }

        /** "1" in stock, "0" sold out. */
        String getSaleStatus() {
            return saleStatus;
        }
    }

    /** The views of one result row. */
    static final class CellHolder {
        TextView titleText;
        TextView descText;
        MaskingImageView coverImage;
        ImageView coverShadow;
        TextView originalCostLabel;
        TextView originalCostText;
        TextView minPriceLabel;
        TextView minPriceText;
        TextView saleStatusText;
    }

    /** Starts the search again from its first page, with the filters and sort chosen now. */
    static void searchAgain(PhySearchResult result) {
        // Clearing the shared list also empties the adapter's rows; loadingMore false keeps a
        // failed first page from stepping pageIndex below 1.
        result.resultItems.clear();
        result.pageIndex = 1;
        result.loadingMore = false;
        // Makes refreshResultList set the adapter again so the list restarts at its top.
        result.needsAdapterReset = true;
        result.requestSearchPage();
    }

    /**
     * Receives a page of results: the first one also brings the filters; the count and the list
     * follow, or the empty hint when nothing was found.
     */
    static final class ResultHandler extends Handler {
        private final PhySearchResult result;

        ResultHandler(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores other message codes and replies that arrive after onDestroy set resultItems
            // to null.
            if (msg.what != SearchPresenter.REQUEST_CODE || result.resultItems == null) {
                return;
            }
            // The dialog closes and paging is unblocked for success and failure alike.
            result.dismissProgress();
            clearLoadingPage(result);
            String status = msg.getData().getString("status");
            // Any status other than "0" is an error: its message is toasted and, for a paging
            // request, pageIndex steps back so the next swipe asks for the same page.
            if (!"0".equals(status)) {
                Toast.makeText(result, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                if (result.loadingMore) {
                    result.pageIndex--;
                }
                return;
            }
            ResponseTree tree = (ResponseTree) msg.obj;
            ResponseNode body = ResponseValues.body(tree);
            // 0 is the fallback given to UrlChecker.parseInt for the total.
            result.totalResults = UrlChecker.parseInt(ResponseValues.value(body, "totalRecordCount"), 0);
            result.totalCount = result.totalResults;
            // Filters are parsed from every reply, but only the first successful one becomes
            // spinner entries.
            ArrayList categories = new ArrayList();
            for (ResponseNode node : ResponseValues.nodes(tree, "CategoryList.Category")) {
                categories.add(new CategoryItem(ResponseValues.value(node, "id"), ResponseValues.value(node, "name")));
            }
            ArrayList cps = new ArrayList();
            for (ResponseNode node : ResponseValues.nodes(tree, "CpList.Cp")) {
                cps.add(new CpItem(ResponseValues.value(node, "id"), ResponseValues.value(node, "name")));
            }
            result.searchModel = new SearchDataModel(categories, cps);
            // A fresh pending list per reply, so only this page's rows are merged.
            result.pendingItems = new ArrayList();
            for (ResponseNode node : ResponseValues.nodes(tree, "ContentList.Content")) {
                ResultItem item = new ResultItem();
                item.id = ResponseValues.value(node, "contentId");
                item.name = ResponseValues.value(node, "contentName");
                item.description = ResponseValues.value(node, "description");
                item.originalCost = ResponseValues.value(node, "originalCost");
                item.minPrice = ResponseValues.value(node, "minPrice");
                item.saleStatus = ResponseValues.value(node, "saleStatus");
                result.pendingItems.add(item);
            }
            // Rebuilds names and ids while refreshData holds and merges the page into resultItems.
            result.loadSearchData();
            // Spinners are set up once, after the first successful reply.
            if (result.refreshData) {
                setupCategorySpinner(result);
                setupCpSpinner(result);
                result.refreshData = false;
            }
            markDataLoaded(result);
            showResultCount(result);
            refreshResultList(result);
            // The empty hint replaces the list only when no row is held after the merge.
            boolean empty = result.resultItems.isEmpty();
            result.emptyText.setText(R.string.search_result_none);
            result.emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
            result.resultList.setVisibility(empty ? View.GONE : View.VISIBLE);
            // Cleared so a later failure is not taken for a paging request.
            result.loadingMore = false;
        }
    }

    /**
     * The results: cover, title and description with the keyword marked, prices and stock; a tap
     * opens the book.
     */
    static final class ResultAdapter extends BaseAdapter {
        private final PhySearchResult result;
        private final LayoutInflater inflater;
        private final ArrayList items;

        ResultAdapter(PhySearchResult result, Context context, ArrayList items) {
            this.result = result;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // Reads the shared list, so merged and cleared rows show after a notify.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            CellHolder holder;
            // A new row is inflated and its views cached in a CellHolder tag; a recycled row
            // reuses that tag.
            if (row == null) {
                row = inflater.inflate(R.layout.search_result_physical_item, parent, false);
                holder = new CellHolder();
                holder.titleText = (TextView) row.findViewById(R.id.shopping_block_item_title);
                holder.descText = (TextView) row.findViewById(R.id.shopping_block_item_desc);
                holder.coverImage = (MaskingImageView) row.findViewById(R.id.shopping_block_item_icon);
                holder.coverShadow = (ImageView) row.findViewById(R.id.shopping_block_item_icon_shadow);
                holder.originalCostLabel = (TextView) row.findViewById(R.id.shopping_block_item_original_cost_letter);
                holder.originalCostText = (TextView) row.findViewById(R.id.shopping_block_item_original_cost);
                holder.minPriceLabel = (TextView) row.findViewById(R.id.shopping_block_item_minimum_selling_price_letter);
                holder.minPriceText = (TextView) row.findViewById(R.id.shopping_block_item_minimum_selling_price);
                holder.saleStatusText = (TextView) row.findViewById(R.id.cover_name_synopsis_block_item_saleStatus);
                row.setTag(holder);
            } else {
                holder = (CellHolder) row.getTag();
            }
            ResultItem item = (ResultItem) items.get(position);
            // The keyword is marked only when non-empty; the replacement is literal and
            // case-sensitive, so "java" leaves "Java" in a title unmarked.
            String mark = "<font color='" + ThemeResources.getColor(R.color.Unite_Red_Text) + "'>" + result.searchKeyword
                    + "</font>";
            boolean marked = result.searchKeyword != null && result.searchKeyword.length() > 0;
            holder.titleText.setText(Html.fromHtml(marked ? item.name.replace(result.searchKeyword, mark) : item.name));
            holder.titleText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            // A null description is shown as empty text.
            String description = item.description == null ? "" : item.description;
            holder.descText.setText(Html.fromHtml(marked ? description.replace(result.searchKeyword, mark) : description));
            holder.descText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            holder.coverImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_bookshelf_defaultbook));
            holder.coverShadow.setImageDrawable(ThemeResources.getDrawable(R.drawable.icon_shadow));
            // Both prices go through UrlChecker.formatPrice and are followed by the unit string.
            String unit = result.getString(R.string.paperbookprice_units_price);
            holder.originalCostText.setText(UrlChecker.formatPrice(item.originalCost) + unit);
            holder.minPriceText.setText(UrlChecker.formatPrice(item.minPrice) + unit);
            holder.originalCostLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            holder.originalCostText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            holder.minPriceLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            holder.minPriceText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            // Only "1" counts as in stock; "0", null or any other value shows the sold-out text in
            // gray.
            boolean inStock = "1".equals(item.getSaleStatus());
            holder.saleStatusText.setText(inStock ? R.string.have_goods : R.string.none_goods);
            holder.saleStatusText.setTextColor(ThemeResources.getColor(inStock ? R.color.Unite_Green_Text
                    : R.color.Unite_Gray_Text));
            // Theme colors and drawables are applied on every bind, so notifying the adapter after
            // a skin switch repaints visible rows.
            row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
            return row;
        }
    }

    /**
     * A tap on a result keeps it as the selected row and opens the book.
     */
    static final class ResultClickListener implements AdapterView.OnItemClickListener {
        private final PhySearchResult result;

        ResultClickListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Keeps the row's data, view and holder for repainting on a skin switch; the holder is
            // the tag set in getView.
            result.selectedItem = (ResultItem) result.resultItems.get(position);
            result.blockItemView = view;
            result.highlightedView = view;
            result.cellHolder = (CellHolder) view.getTag();
            result.itemTitle = result.selectedItem.name;
            result.itemSubtitle = result.selectedItem.description;
            result.lastPosition = position;
            // Opens the book abstract screen with the row's content id.
            Intent intent = new Intent(result, PhysicalBookAbstract.class);
            intent.putExtra("CONTENT_ID_TAG", result.selectedItem.getId());
            result.startActivity(intent);
        }
    }

    /**
     * The sort tabs: copies sold ("1"), popularity ("2") and print date ("3").
     */
    static final class TabClickListener implements View.OnClickListener {
        private final PhySearchResult result;

        TabClickListener(PhySearchResult result, byte unused) {
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            // The tapped view picks the index; any view other than the first two counts as the
            // print date tab.
            int index = v == result.sellVolumeTab ? 0 : v == result.popularityTab ? 1 : 2;
            // Tapping the tab already chosen starts no search.
            if (index == result.tabIndex) {
                return;
            }
            result.lastTabIndex = result.tabIndex;
            result.tabIndex = index;
            selectTab(result, index);
            // Sort rule is the index plus one, e.g. the popularity tab sends "2".
            result.sortRuleId = String.valueOf(index + 1);
            searchAgain(result);
        }
    }

    /**
     * Choosing another category searches again within it.
     */
    static final class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
        private final PhySearchResult result;

        CategorySelectedListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // Ignores the current position, including an initial callback for the preset position.
            if (position == result.selectedCategoryIndex) {
                return;
            }
            result.selectedCategoryIndex = position;
            result.setSelectedCategory(((CategoryItem) result.categoryList.get(position)).getName());
            // Stores the category id and the cp id still chosen in AppSettings, where
            // requestSearchPage reads both.
            AppSettings.setCatId((String) result.categoryIds.get(position));
            if (!result.cpIds.isEmpty()) {
                AppSettings.setCpId((String) result.cpIds.get(result.selectedCpIndex));
            }
            searchAgain(result);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Choosing another cp searches again at that cp.
     */
    static final class CpSelectedListener implements AdapterView.OnItemSelectedListener {
        private final PhySearchResult result;

        CpSelectedListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // Ignores the current position, including an initial callback for the preset position.
            if (position == result.selectedCpIndex) {
                return;
            }
            result.selectedCpIndex = position;
            // Stores the cp id and the category id still chosen, both read by requestSearchPage.
            AppSettings.setCpId((String) result.cpIds.get(position));
            if (!result.categoryIds.isEmpty()) {
                AppSettings.setCatId((String) result.categoryIds.get(result.selectedCategoryIndex));
            }
            searchAgain(result);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * The list's end arms paging by swipe.
     */
    static final class ScrollListener implements AbsListView.OnScrollListener {
        private final PhySearchResult result;

        ScrollListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is in view, e.g. first 12 plus 8 visible of 20 rows gives 20
            // >= 20.
            result.loadMoreEnabled = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }
    }

    /**
     * Cancelling the loading of the first page closes the screen.
     */
    static final class ProgressListener implements DialogInterface.OnCancelListener {
        private final PhySearchResult result;

        ProgressListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Unblocks paging; the screen closes only when no reply has succeeded yet.
            clearLoadingPage(result);
            if (!result.dataLoaded) {
                result.finish();
            }
        }
    }

    static final class BackClickListener implements View.OnClickListener {
        private final PhySearchResult result;

        BackClickListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            // Back closes this screen.
            result.finish();
        }
    }

    /**
     * The menu items, told apart by their tag: 0 the account item.
     */
    static final class MenuClickListener implements View.OnClickListener {
        private final PhySearchResult result;

        MenuClickListener(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            // The panel is dismissed for any item before the item is handled.
            if (result.optionsMenu != null) {
                result.optionsMenu.dismiss();
            }
            // Only the item tagged Integer 0 is handled, through LoginHelper.
            if (Integer.valueOf(0).equals(v.getTag())) {
                LoginHelper.handleLoginMenu(result);
            }
        }
    }

    /**
     * A skin switch repaints the selected row, the "more" line and the list.
     */
    static final class SkinSwitchReceiver extends BroadcastReceiver {
        private final PhySearchResult result;

        SkinSwitchReceiver(PhySearchResult result) {
            this.result = result;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repaints the tapped row and the "more" row, then notifies the adapter so visible
            // rows rebind with the new theme.
            refreshSelectedItemTheme(result);
            refreshMoreViewTheme(result);
            if (result.resultAdapter != null) {
                result.resultAdapter.notifyDataSetChanged();
            }
        }
    }
}
