/*
 * Shows one content block as a paged list of items. The activity reads the block id, type and name
 * from its Intent, shows a full-screen loading view, and asks BlockContentRequest for 20 items at
 * a time; the reply comes back through PageHandler. A successful reply goes through
 * onContentLoaded, which parses the items and the total count and builds or updates the block view
 * matching the numeric block type; showContent then swaps the loading view for the page layout.
 * Later pages are fetched when ScrollListener reports that the last row is visible and
 * dispatchTouchEvent sees an upward swipe, while a pull refresh or the menu's refresh item starts
 * again from item 1. The senders move pageIndex, currentPage, canTurnPage, pendingReload and
 * refreshing, and the handler clears or rolls them back when the reply arrives.
 */
package com.obletec.bplusc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.BlockContentRequest;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.paper.PaperBlockView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.BannerBlockView;
import com.obletec.bplusc.reader.ui.block.BlockItem;
import com.obletec.bplusc.reader.ui.block.BlockItemParser;
import com.obletec.bplusc.reader.ui.block.BlockParams;
import com.obletec.bplusc.reader.ui.block.CatalogBlockView;
import com.obletec.bplusc.reader.ui.block.CategoryBookBlockView;
import com.obletec.bplusc.reader.ui.block.DetailBlockView;
import com.obletec.bplusc.reader.ui.block.GridBlockView;
import com.obletec.bplusc.reader.ui.block.ListBlockView;
import com.obletec.bplusc.reader.ui.block.RankBlockView;
import com.obletec.bplusc.reader.ui.block.TagBlockView;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Passes itself to PullRefreshView as the listener, so pullRefreshStart runs when the user pulls
 * the content down.
 */
public class MoreActionView extends CMActivity implements PullRefreshListener{

	/**
	 * Menu type handed to CenterMenuItem.setMenuType when the login option is OPTION_LOGIN;
	 * IDM_LOGOUT below is used for OPTION_LOGOUT.
	 */
	private static final int IDM_LOGIN = 42;

	private static final int IDM_LOGOUT = 43;

    /**
     * Block to load: sent as "blockId" with every request, appended to blockIdHistory and passed
     * to every block view and to the physical-book screen.
     */
    String blockId;

    // blockType 的类型
    String blockType;

    /**
     * Set as the title text in onCreate; the title stays hidden until showContent runs.
     */
    private String blockName;

    /**
     * Scrolling root inflated from new_book_main_page; PullRefreshView wraps it, and showContent
     * scrolls it back to the top.
     */
    ScrollView scrollView;

    /**
     * Holder inside scrollView that showContent empties and refills with the current block view.
     */
    LinearLayout bookContainer;

    /**
     * Assigned to this activity in onCreate before the first network check, because NetworkChecker
     * and BlockContentRequest are built from it.
     */
    Context context;

    // main layout
    CommonSecondaryPageLayout pageLayout;

    // block view
    BlockView contentView;

    /**
     * Block view to show after a reply, or null when the reply had no items; PageHandler calls
     * showContent only when this is set.
     */
    BlockView currentBlockView;

    /**
     * Running instance, set when the first request is sent and cleared in onDestroy.
     */
    static MoreActionView activeView;

    TextView titleText;

    private Button backButton;

    private LayoutInflater inflater;

    /**
     * 1-based position of the first item of the next page request; a page turn sets it to
     * (pageIndex-1)*20+1, so page 2 starts at item 21.
     */
    int startIndex;

    /**
     * <code>int</code> first time is 1
     */
    int pageIndex;

    /**
     * Page index held just before pullRefreshStart resets pageIndex to 1.
     */
    int previousPageIndex;

    /**
     * Page last asked for: compared with pageCount before a page turn and handed to ListBlockView,
     * and moved back by one by PageHandler when a page turn fails.
     */
    int currentPage = 1;

    boolean requestInFlight = false;

    private ArrayList pendingItems = new ArrayList();

    // 1 after the first request was sent, 0 otherwise
    private int visibleState = 0;

    /**
     * Shared by every instance; each request sent from this class appends its block id.
     */
    static LinkedList blockIdHistory = new LinkedList();

    // items shown by the block view
    ArrayList itemList = new ArrayList();

    // items parsed from the last response
    ArrayList fetchedItems;

    /**
     * Total from the reply's totalRecordCount node, or 0 when it can't be read.
     */
    int totalRecords;

    /**
     * Number of 20-item pages, rounded up from totalRecords in onContentLoaded; a page turn is
     * allowed only while currentPage is below it.
     */
    int pageCount;

    // page id
    String pageId;

    /**
     * Dialog shown while a request is out; onDestroy sets it to null, and PageHandler then ignores
     * any later reply.
     */
    LoadingDialog loadingController;
    
    // Handler for the presentation layer
    Handler handler = new PageHandler(this);

    /**
     * IDM_LOGIN or IDM_LOGOUT; keeps its previous value when the login option is neither.
     */
    private int menuMode;

    // optionMenu and windowsManager and windowParams
    CenterMenuPanel optionMenu;

    /**
     * Window manager the option panel is added to directly, outside the activity's view tree.
     */
    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    // options items
    private CenterMenuItem menuData;

    /**
     * Set when a page turn or a refresh is sent and cleared by a successful reply; PageHandler
     * reads it to roll the page counters back after a failed page turn.
     */
    boolean pendingReload = false;

    /**
     * When true, a missing network or a failed first page leaves the screen open instead of
     * finishing it.
     */
    boolean keepOpen = false;

    // the categoryCode attr
    String categoryCode = null;

    // Extras for Intent
    private static final String PAGE_ID_TAG = "PAGE_ID_TAG";

    // skin switch action
    private static final String SKIN_SWITCH_ACTION = "SKIN_SWITCH_BROADCAST_com.melderio.client";

    // no network
    private static final String NO_NETWORK = "-2";

    /**
     * Makes the list, detail, banner, category and paper types (1, 4, 27, 28, 29) build their view
     * on the first reply only; later replies update the existing view.
     */
    boolean firstLoad = true;

    /**
     * Same role as firstLoad, but used only by the rank type 2.
     */
    boolean firstLoadOfType = true;

    /**
     * True from a pull refresh until its reply; onContentLoaded then clears itemList, so the first
     * page replaces the list instead of being appended to it.
     */
    boolean refreshing = false;

    /**
     * List item click listener
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

	/**
	 * Reports to dispatchTouchEvent, through pagingEnabled, whether the list end is in view.
	 */
	AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * Option menu item click listener
     */
    protected View.OnClickListener menuItemClickListener = new MenuItemClickListener(this);

    /**
     * skin switch receiver
     */
    private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns the base result; dispatchKeyEvent consumes the menu key and shows its own
        // CenterMenuPanel instead.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * analytic net response FOR BlockContentResponse
     * 
     * @param tree
     * @return the parsed items, or null if there are none
     */
    private ArrayList parseItemList(ResponseTree tree) {

   	 // Stays null when the reply has no ContentInfoList node.
   	 ArrayList list = null;

   	 try {
   		 // Only the first ContentInfoList node is parsed, and BlockItemParser receives the block
   		 // type through BlockParams.
   		 ArrayList nodes = tree.getNodes("Response.GetBlockContentRsp.Block.ContentInfoList");
   		 if (nodes != null && nodes.size() > 0) {
   			 ResponseNode itemNode = (ResponseNode) nodes.get(0);
   			 BlockItemParser parser = new BlockItemParser(this, handler);
   			 BlockParams params = new BlockParams();
   			 params.blockType = blockType;
   			 list = parser.parse(itemNode, params);
   		 } else {
             // no data
         }
   	 } catch (Exception e) {
         // Any failure, including a malformed tree, is reported as a network error and yields
         // null, which onContentLoaded treats like an empty page.
         e.printStackTrace();
         Toast.makeText(this, R.string.network_error_hint,
                   Toast.LENGTH_LONG).show();
     }
     return list;
    }

    /**
     * Builds or updates the block view for the current block type from a
     * loaded content page.
     */
    static void onContentLoaded(MoreActionView view, ResponseTree tree) {
        // Shared loop index for the catalog, type-13, tag and grid cases; only one case runs per
        // call, so it always starts at 0.
        int i = 0;
        view.fetchedItems = view.parseItemList(tree);
        view.totalRecords = view.parseTotalCount(tree);
        // Rounds up to whole 20-item pages: 45 records give 45/20 = 2 with remainder 5, so
        // pageCount becomes 3, while 40 records give exactly 2.
        view.pageCount = view.totalRecords / 20;
        if (view.totalRecords % 20 != 0) {
            view.pageCount++;
        }
        ArrayList fetchedItems = view.fetchedItems;
        BlockView blockView;
        // A null or empty page leaves itemList and contentView as they are but sets
        // currentBlockView to null, so PageHandler doesn't redraw.
        if (fetchedItems != null && fetchedItems.size() != 0) {
            // On a refresh reply the old items are dropped before the first page is added, so the
            // new page replaces them.
            if (view.refreshing && view.itemList != null && !view.itemList.isEmpty()) {
                view.itemList.clear();
            }
            String blockType = view.blockType;
            // A missing type counts as 0 and falls to default, which builds no view.
            switch (blockType != null ? Integer.parseInt(blockType) : 0) {
                // Type 1, list: the logo prefers bigLogo over smallLogo, and the optional author,
                // speaker and score values are copied only when present.
                case 1: {
                    int size = fetchedItems.size();
                    for (int pos = 0; pos < size; pos++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(pos);
                        item.logoUrl = (String) blockItem.attributes.get("bigLogo");
                        if (item.logoUrl == null) {
                            item.logoUrl = (String) blockItem.attributes.get("smallLogo");
                        }
                        item.title = (String) blockItem.attributes.get("name");
                        item.contentType = (String) blockItem.attributes.get("contentType");
                        item.description = (String) blockItem.attributes.get("description");
                        if (blockItem.attributes.get("authorID") != null) {
                            item.authorId = (String) blockItem.attributes.get("authorID");
                        }
                        if (blockItem.attributes.get("speakerID") != null) {
                            item.speakerId = (String) blockItem.attributes.get("speakerID");
                        }
                        if (blockItem.attributes.get("authorName") != null) {
                            item.authorName = (String) blockItem.attributes.get("authorName");
                        }
                        if (blockItem.attributes.get("bookScore") != null) {
                            item.bookScore = (String) blockItem.attributes.get("bookScore");
                        }
                        item.contentId = blockItem.id;
                        // skip items that are already in the list
                        boolean duplicate = false;
                        // Scans the items already shown, so a contentId that an earlier page
                        // returned is not added twice; only this type removes duplicates.
                        for (int index = 0; index < view.itemList.size(); index++) {
                            ContentItem existing = (ContentItem) view.itemList.get(index);
                            if (item.contentId.equals(existing.contentId)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            view.itemList.add(item);
                        }
                    }
                    // The first reply builds the ListBlockView and shows it; category "47" is
                    // passed through, and any other category, null included, becomes "-99".
                    if (view.firstLoad) {
                        if (view.categoryCode != null && view.categoryCode.equalsIgnoreCase("47")) {
                            view.contentView = new ListBlockView(view, "", view.itemList, "47",
                                    view.itemClickListener, view.scrollListener, view.totalRecords,
                                    view.pageCount, view.currentPage, view.pageId, view.blockId);
                        } else {
                            view.contentView = new ListBlockView(view, "", view.itemList, "-99",
                                    view.itemClickListener, view.scrollListener, view.totalRecords,
                                    view.pageCount, view.currentPage, view.pageId, view.blockId);
                        }
                        ((ListBlockView) view.contentView).showItems();
                        view.firstLoad = false;
                        break;
                    }
                    // Later pages move the existing view to currentPage, redraw it on a refresh,
                    // and notify the adapter of the items appended above.
                    ListBlockView listView = (ListBlockView) view.contentView;
                    if (listView != null) {
                        listView.setCurrentPage(view.currentPage);
                    }
                    if (view.refreshing && listView != null) {
                        listView.updateItems();
                    }
                    view.contentView.adapter.notifyDataSetChanged();
                    break;
                }
                // Type 2, rank: name and recommend text become the author name and the
                // description; items are appended without a duplicate check, and the view is built
                // only while firstLoadOfType is set.
                case 2: {
                    int size = fetchedItems.size();
                    for (int pos = 0; pos < size; pos++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(pos);
                        item.authorName = (String) blockItem.attributes.get("name");
                        item.description = (String) blockItem.attributes.get("recommend");
                        item.contentId = blockItem.id;
                        view.itemList.add(item);
                    }
                    if (view.firstLoadOfType) {
                        view.contentView = new RankBlockView(view, "", view.itemList, view.categoryCode,
                                view.totalRecords, view.scrollListener, view.itemClickListener,
                                view.pageId, view.blockId);
                        ((RankBlockView) view.contentView).showItems();
                        view.firstLoadOfType = false;
                        break;
                    }
                    RankBlockView rankView = (RankBlockView) view.contentView;
                    if (view.refreshing && rankView != null) {
                        ArrayList items = view.itemList;
                        rankView.updateItems();
                    }
                    view.contentView.adapter.notifyDataSetChanged();
                    break;
                }
                // Type 3, catalog: a new CatalogBlockView is built on every reply, with the
                // Intent's "mKind" extra, or 1 when it is absent.
                case 3: {
                    int size = fetchedItems.size();
                    for (; i < size; i++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(i);
                        item.title = (String) blockItem.attributes.get("catalogName");
                        item.authorName = (String) blockItem.attributes.get("name");
                        item.description = (String) blockItem.attributes.get("recommend");
                        item.contentId = blockItem.id;
                        item.catalogId = (String) blockItem.attributes.get("catalogID");
                        view.itemList.add(item);
                    }
                    if (view.categoryCode != null && view.categoryCode.equalsIgnoreCase("47")) {
                        view.contentView = new CatalogBlockView(view, "", view.itemList, "47",
                                view.getIntent().getIntExtra("mKind", 1), view.pageId, view.blockId);
                    } else {
                        view.contentView = new CatalogBlockView(view, "", view.itemList, "-99",
                                view.getIntent().getIntExtra("mKind", 1), view.pageId, view.blockId);
                    }
                    ((CatalogBlockView) view.contentView).showItems();
                    break;
                }
                // Type 4, detail: fills the same fields as type 1 but appends without a duplicate
                // check; later replies redraw the view only on a refresh.
                case 4: {
                    int size = fetchedItems.size();
                    for (int pos = 0; pos < size; pos++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(pos);
                        item.logoUrl = (String) blockItem.attributes.get("bigLogo");
                        if (item.logoUrl == null) {
                            item.logoUrl = (String) blockItem.attributes.get("smallLogo");
                        }
                        item.title = (String) blockItem.attributes.get("name");
                        item.contentType = (String) blockItem.attributes.get("contentType");
                        item.description = (String) blockItem.attributes.get("description");
                        if (blockItem.attributes.get("authorID") != null) {
                            item.authorId = (String) blockItem.attributes.get("authorID");
                        }
                        if (blockItem.attributes.get("speakerID") != null) {
                            item.speakerId = (String) blockItem.attributes.get("speakerID");
                        }
                        if (blockItem.attributes.get("authorName") != null) {
                            item.authorName = (String) blockItem.attributes.get("authorName");
                        }
                        if (blockItem.attributes.get("bookScore") != null) {
                            item.bookScore = (String) blockItem.attributes.get("bookScore");
                        }
                        item.contentId = blockItem.id;
                        view.itemList.add(item);
                    }
                    if (view.firstLoad) {
                        view.contentView = new DetailBlockView(view, "", view.itemList, view.itemClickListener,
                                view.scrollListener, view.totalRecords, view.pageId, view.blockId);
                        ((DetailBlockView) view.contentView).updateItems();
                        view.firstLoad = false;
                        break;
                    }
                    DetailBlockView detailView = (DetailBlockView) view.contentView;
                    if (view.refreshing && detailView != null) {
                        detailView.showItems();
                    }
                    view.contentView.adapter.notifyDataSetChanged();
                    break;
                }
                // Type 13: catalog name and recommend text with the small logo; a DetailBlockView
                // without click or scroll listeners is built on every reply.
                case 13: {
                    int size = fetchedItems.size();
                    for (; i < size; i++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(i);
                        item.logoUrl = (String) blockItem.attributes.get("smallLogo");
                        item.title = (String) blockItem.attributes.get("catalogName");
                        item.description = (String) blockItem.attributes.get("recommend");
                        item.contentId = blockItem.id;
                        view.itemList.add(item);
                    }
                    view.contentView = new DetailBlockView(view, "", view.itemList, view.pageId, view.blockId);
                    ((DetailBlockView) view.contentView).updateItems();
                    break;
                }
                // Tag and grid types (17, 23) collect into a fresh list rather than itemList, so
                // each reply shows only its own items.
                case 17: {
                    ArrayList list = new ArrayList();
                    if (fetchedItems != null) {
                        for (; i < fetchedItems.size(); i++) {
                            ContentItem item = new ContentItem();
                            BlockItem blockItem = (BlockItem) fetchedItems.get(i);
                            item.contentId = blockItem.id;
                            item.authorName = (String) blockItem.attributes.get("name");
                            list.add(item);
                        }
                    }
                    view.contentView = new TagBlockView(view, "", list, view.categoryCode, view.pageId, view.blockId);
                    ((TagBlockView) view.contentView).showItems();
                    break;
                }
                case 23: {
                    ArrayList list = new ArrayList();
                    if (fetchedItems != null) {
                        for (; i < fetchedItems.size(); i++) {
                            ContentItem item = new ContentItem();
                            BlockItem blockItem = (BlockItem) fetchedItems.get(i);
                            item.authorName = (String) blockItem.attributes.get("name");
                            item.contentId = blockItem.id;
                            list.add(item);
                        }
                    }
                    view.contentView = new GridBlockView(view, "", list, view.categoryCode, view.blockId);
                    break;
                }
                // Type 27, banner: the row opens recommendBookID, and the block item's own id goes
                // to catalogId; items with no attributes are skipped.
                case 27: {
                    int size = fetchedItems.size();
                    for (int pos = 0; pos < size; pos++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(pos);
                        if (blockItem != null && blockItem.attributes != null) {
                            item.logoUrl = (String) blockItem.attributes.get("bigLogo");
                            if (blockItem.attributes.get("bigLogo") == null) {
                                item.logoUrl = (String) blockItem.attributes.get("smallLogo");
                            }
                            if (blockItem.attributes.get("catalogName") != null) {
                                item.authorName = (String) blockItem.attributes.get("catalogName");
                            }
                            if (blockItem.attributes.get("bookName1") != null) {
                                item.title = (String) blockItem.attributes.get("bookName1");
                            }
                            if (blockItem.attributes.get("bookName2") != null) {
                                item.description = (String) blockItem.attributes.get("bookName2");
                            }
                            if (blockItem.attributes.get("totalCountDesc") != null) {
                                item.extraInfo = (String) blockItem.attributes.get("totalCountDesc");
                            }
                            if (blockItem.attributes.get("recommendBookID") != null) {
                                item.contentId = (String) blockItem.attributes.get("recommendBookID");
                            }
                            item.catalogId = blockItem.id;
                            view.itemList.add(item);
                        }
                    }
                    if (view.firstLoad) {
                        view.contentView = new BannerBlockView(view, "", view.itemList, "-99", view.itemClickListener,
                                view.scrollListener, view.totalRecords, view.pageId, view.blockId);
                        ((BannerBlockView) view.contentView).updateItems();
                        view.firstLoad = false;
                        break;
                    }
                    BannerBlockView bannerView = (BannerBlockView) view.contentView;
                    if (view.refreshing && bannerView != null) {
                        bannerView.showItems();
                    }
                    view.contentView.adapter.notifyDataSetChanged();
                    break;
                }
                // Type 28, category books: contentType is copied only when a name is present, and
                // the catalog id and name are kept for the row.
                case 28: {
                    int size = fetchedItems.size();
                    for (int pos = 0; pos < size; pos++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(pos);
                        if (blockItem != null && blockItem.attributes != null) {
                            item.logoUrl = (String) blockItem.attributes.get("bigLogo");
                            if (blockItem.attributes.get("bigLogo") == null) {
                                item.logoUrl = (String) blockItem.attributes.get("smallLogo");
                            }
                            if (blockItem.attributes.get("name") != null) {
                                item.title = (String) blockItem.attributes.get("name");
                        item.contentType = (String) blockItem.attributes.get("contentType");
                            }
                            if (blockItem.attributes.get("description") != null) {
                                item.description = (String) blockItem.attributes.get("description");
                            }
                            if (blockItem.attributes.get("authorName") != null) {
                                item.authorName = (String) blockItem.attributes.get("authorName");
                            }
                            if (blockItem.attributes.get("catalogID") != null) {
                                item.catalogId = (String) blockItem.attributes.get("catalogID");
                            }
                            if (blockItem.attributes.get("catalogName") != null) {
                                item.catalogName = (String) blockItem.attributes.get("catalogName");
                            }
                            item.contentId = blockItem.id;
                            view.itemList.add(item);
                        }
                    }
                    if (view.firstLoad) {
                        view.contentView = new CategoryBookBlockView(view, "", view.itemList, "-99",
                                view.itemClickListener, view.scrollListener, view.totalRecords, view.pageId,
                                view.blockId);
                        ((CategoryBookBlockView) view.contentView).updateItems();
                        view.firstLoad = false;
                        break;
                    }
                    CategoryBookBlockView categoryView = (CategoryBookBlockView) view.contentView;
                    if (view.refreshing && categoryView != null) {
                        categoryView.showItems();
                    }
                    view.contentView.adapter.notifyDataSetChanged();
                    break;
                }
                // Type 29, paper books: to the type-1 fields it adds price, minimum price, sale
                // status and the discount, kept as extraInfo; category "47" goes to
                // PaperBlockView, and any other becomes "-99".
                case 29: {
                    int size = fetchedItems.size();
                    for (int pos = 0; pos < size; pos++) {
                        ContentItem item = new ContentItem();
                        BlockItem blockItem = (BlockItem) fetchedItems.get(pos);
                        if (blockItem != null && blockItem.attributes != null) {
                            item.logoUrl = (String) blockItem.attributes.get("bigLogo");
                            if (blockItem.attributes.get("bigLogo") == null) {
                                item.logoUrl = (String) blockItem.attributes.get("smallLogo");
                            }
                            if (blockItem.attributes.get("name") != null) {
                                item.title = (String) blockItem.attributes.get("name");
                        item.contentType = (String) blockItem.attributes.get("contentType");
                            }
                            if (blockItem.attributes.get("authorID") != null) {
                                item.authorId = (String) blockItem.attributes.get("authorID");
                            }
                            if (blockItem.attributes.get("speakerID") != null) {
                                item.speakerId = (String) blockItem.attributes.get("speakerID");
                            }
                            if (blockItem.attributes.get("authorName") != null) {
                                item.authorName = (String) blockItem.attributes.get("authorName");
                            }
                            if (blockItem.attributes.get("bookScore") != null) {
                                item.bookScore = (String) blockItem.attributes.get("bookScore");
                            }
                            if (blockItem.attributes.get("bookPrice") != null) {
                                item.bookPrice = (String) blockItem.attributes.get("bookPrice");
                            }
                            if (blockItem.attributes.get("minBookPrice") != null) {
                                item.minBookPrice = (String) blockItem.attributes.get("minBookPrice");
                            }
                            if (blockItem.attributes.get("discount") != null) {
                                item.extraInfo = (String) blockItem.attributes.get("discount");
                            }
                            if (blockItem.attributes.get("saleStatus") != null) {
                                item.saleStatus = (String) blockItem.attributes.get("saleStatus");
                            }
                            item.contentId = blockItem.id;
                            view.itemList.add(item);
                        }
                    }
                    if (view.firstLoad) {
                        if (view.categoryCode != null && view.categoryCode.equalsIgnoreCase("47")) {
                            view.contentView = new PaperBlockView(view, "", view.itemList, "47", view.itemClickListener,
                                    view.scrollListener, view.totalRecords, view.pageId, view.blockId);
                        } else {
                            view.contentView = new PaperBlockView(view, "", view.itemList, "-99", view.itemClickListener,
                                    view.scrollListener, view.totalRecords, view.pageId, view.blockId);
                        }
                        ((PaperBlockView) view.contentView).updateItems();
                        view.firstLoad = false;
                        break;
                    }
                    PaperBlockView paperView = (PaperBlockView) view.contentView;
                    if (view.refreshing && paperView != null) {
                        paperView.showItems();
                    }
                    view.contentView.adapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
            // For an unknown type this is whatever contentView held before, possibly null.
            blockView = view.contentView;
        } else {
            blockView = null;
        }
        view.currentBlockView = blockView;
    }

    /**
     * total count FOR BlockContentResponse
     * 
     * @param tree
     *            not null
     * @return total count
     */
    final int parseTotalCount(ResponseTree tree) {

   	 // Returned when parsing fails.
   	 int totalCount = 0;

   	 try {

   		 // A missing node, an empty list or a non-numeric value ends in the catch and returns 0;
   		 // pageCount is then 0, and no page turn is possible.
   		 ArrayList nodes = tree.getNodes("Response.GetBlockContentRsp.totalRecordCount");
   		 totalCount = Integer.parseInt(((ResponseNode) nodes.get(0)).getValue());

   	 } catch (Exception e) {
         e.printStackTrace();
         Toast.makeText(this, R.string.network_error_hint,
                   Toast.LENGTH_LONG).show();
     }
     return totalCount;
    }

    final void requestPage() {

   	 // Without network the pending load is abandoned: the spinner and the refresh indicator stop,
   	 // the screen closes unless keepOpen is set, and canTurnPage is restored.
   	 if (hasNoNetwork()) {
   		 // no network
        if (loadingController != null&&loadingController.isShowing()) {
       	 loadingController.dismiss();
        }
        setRefreshEnabled(false);
        if(!keepOpen){
   			 finish();
   		 	}
   		 if(!canTurnPage)
   		 canTurnPage = true;
   	 } else {

   		 requestInFlight = false;

   		 // Shown before sending; PageHandler dismisses it when the reply arrives.
   		 loadingController.show();

   		 // content request
   		 BlockContentRequest contentRequest = new BlockContentRequest(
                   context, handler);

   		 Bundle bundle = new Bundle();
   		 bundle.putString("blockId", blockId);
   		 // startIndex was set by the page turn, for example 21 for page 2; the count of 20 matches
   		 // the page size used in onContentLoaded.
   		 bundle.putInt("start", startIndex);
   		 bundle.putInt("count", 20);

   		 contentRequest.sendRequest(bundle);
   		 // The history grows by one entry per request, page turns and refreshes included.
   		 blockIdHistory.add(blockId);
   	 }
    }

    /**
     * no network?
     * @return true if there is no network; a toast is shown then
     */
    final boolean hasNoNetwork() {
   		 boolean isNoNetwok = false;
   		 // The check also shows the no-network toast, so every caller that tests it shows a toast
   		 // as a side effect.
   		 if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
   			 isNoNetwok = true;
   			 // no network
   			 Toast.makeText(this, ErrorMessages.getMessage(NO_NETWORK), Toast.LENGTH_SHORT).show();
   		 }
   		 return isNoNetwok;
    }

    /**
     * update loading view background
     */
    final void updateLoadingBackground() {
        // Looks the hint up inside loadingView, so this must run only while loadingView is
        // non-null; the skin receiver checks that first.
        LogionLoadingHintView hint = (LogionLoadingHintView) loadingView.findViewById(R.id.logion_loading_data_view_layout);
        hint.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    /**
     * Shows the page layout with the current block view.
     */
    static void showContent(MoreActionView view) {
        // Replaces the loading view that onCreate set with the page layout, and makes the hidden
        // title visible.
        view.setContentView(view.pageLayout);
        view.titleText.setVisibility(View.VISIBLE);
        // Emptied first, so a rebuilt block view replaces the old one instead of stacking under
        // it.
        view.bookContainer.removeAllViews();
        if (view.currentBlockView != null) {
            view.bookContainer.addView(view.currentBlockView.getView());
        }
        // Every successful reply, later pages included, scrolls back to the top.
        view.scrollView.scrollTo(0, 0);
    }

    /**
     * Sets the same flag a page turn sets, so a failed reply that follows can roll back the page
     * counters as it would after a page turn.
     */
    static void markPendingReload(MoreActionView view) {
        view.pendingReload = true;
    }

    private LogionLoadingHintView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// Window features must be requested before any content is set; the page layout supplies
    	// its own title bar.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.background_color_oct);

        // Item positions are 1-based: the first page starts at item 1.
        startIndex = 1;

        pageIndex = 1;

        Intent intent = getIntent();
        
        blockId = intent.getStringExtra("blockID");
        
        blockType = intent.getStringExtra("blockType");

        blockName = intent.getStringExtra("blockName");

        pageId = intent.getStringExtra(PAGE_ID_TAG);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        scrollView = (ScrollView) inflater.inflate(R.layout.new_book_main_page, null);
        bookContainer = (LinearLayout) scrollView.findViewById(R.id.book_main_page_layout);
        
        // Wraps the scroll view so that a pull-down calls pullRefreshStart on this activity.
        pullRefreshView = new PullRefreshView(this, scrollView, this);
        
        pageLayout = new CommonSecondaryPageLayout(this);
        
        pageLayout.addView(pullRefreshView);
        // Set first, so the findViewById calls below can reach the title and back button inside
        // the page layout; loadingView replaces it further down until the first reply.
        setContentView(pageLayout);

        // title
        titleText = (TextView) findViewById(R.id.secondary_title_text);
        titleText.setText(blockName);
        titleText.setVisibility(View.GONE);
        
        backButton = (Button) findViewById(R.id.secondary_title_back_button);
        backButton.setOnClickListener(new BackClickListener(this));

        loadingController = new LoadingDialog(this, false);
        loadingController.prepare();
        
        loadingController.setOnDismissListener(new DismissListener(this));

        // Must be assigned before the inflater below, the network check and the
        // BlockContentRequest, which all use it.
        context = this;

        loadingView = (LogionLoadingHintView) LayoutInflater.from(context).inflate(R.layout.logion_loading_data_hint, null);
        setContentView(loadingView);

        updateLoadingBackground();

        // Without network the screen closes at once, and the receiver and skin views below are
        // never registered.
        if (hasNoNetwork()) {
            // no network
            if (loadingController != null&&loadingController.isShowing()) {
                loadingController.dismiss();
            }
            Toast.makeText(this, ErrorMessages.getMessage(NO_NETWORK),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Same request as requestPage sends, but the dialog is not shown; the full-screen
            // loadingView stands in for it.
            BlockContentRequest contentRequest = new BlockContentRequest(
                    context, handler);
            Bundle bundle = new Bundle();
            bundle.putString("blockId", blockId);
            bundle.putInt("start", startIndex);
            bundle.putInt("count", 20);
            contentRequest.sendRequest(bundle);
            activeView = this;
            visibleState = 1;
            blockIdHistory.add(blockId);

            IntentFilter filter = new IntentFilter();
            filter.addAction(SKIN_SWITCH_ACTION);
            // Lets SkinSwitchReceiver recolour the backgrounds while the screen is open.
            context.registerReceiver(skinSwitchReceiver, filter);

            registerSkinView(pageLayout);
            registerSkinView(loadingView);
            registerSkinView(loadingController);
            registerSkinView(pullRefreshView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView = null;
        }

        activeView = null;
        visibleState = 0;
        
        bookContainer = null;
        
        blockId = null;
        blockType = null;
        blockName = null;
        
        // currentBlockView
        currentBlockView = null;
        // contentView
        if (contentView != null) {
            // The block view is released before the reference is dropped.
            contentView.release();
        }
        contentView = null;
        
        blockName = null;
        categoryCode = null;
        
        // option menu
        if (optionMenu != null) {
            // The panel is emptied and released before the reference is dropped.
            optionMenu.removeAllViews();
            optionMenu.release();
            optionMenu = null;
        }
        
        // menuData
        if (menuData != null) {
            menuData.release();
            menuData = null;
        }
        windowManager = null;
        windowParams = null;

        // itemList
        if (itemList != null && !itemList.isEmpty()) {
            itemList.clear();
            itemList = null;
        }
        if (fetchedItems != null && !fetchedItems.isEmpty()) {
            fetchedItems.clear();
            fetchedItems = null;
        }
        if (pendingItems != null && !pendingItems.isEmpty()) {
            pendingItems.clear();
            pendingItems = null;
        }
        // loadingController
        if (loadingController != null) {
            if (loadingController.isShowing()) {
                loadingController.dismiss();
            }
            // With this null, PageHandler returns at once, so a reply that arrives after
            // destruction changes nothing.
            loadingController = null;
        }
        setRefreshEnabled(false);
        pageId = null;
        loadingView = null;

        // the receiver is not registered when the activity finished early without network
        try {
            unregisterReceiver(skinSwitchReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ScrollListener sets pagingEnabled while the last row is in view; without it, no swipe
        // turns the page.
        if (pagingEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Remembers where the finger went down, so the swipe distance can be measured on
                // release.
                savedY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                Logger.error("tester_more",
                        "savedY = " + savedY + " ; heightPixel/20 = "
                                + this.getResources().getDisplayMetrics().heightPixels / 20);
                // 下面的20改成值越大,上滑翻页的距离就越小
                if(savedY-ev.getY()>this.getResources().getDisplayMetrics().heightPixels / 20.0){
                	
                //上滑翻页逻辑
                Logger.debug("tester_more", "Count = "+currentPage+" ; pageCount = "+pageCount+" ; CanTurn = "+canTurnPage);
       		 	// A swipe counts when the finger moved up by more than a twentieth of the screen
       		 	// height: on a 1600-pixel screen that is 80 pixels, so a press at y 900 released
       		 	// at y 780 (120 pixels) qualifies. The turn also needs a further page (currentPage
       		 	// below pageCount), no page request already out (canTurnPage) and a network, and
       		 	// hasNoNetwork shows a toast when there is none.
       		 	if(currentPage<pageCount&&canTurnPage&&!hasNoNetwork()){
       		 		pendingReload = true;
       		 		pageIndex++;
       		 		currentPage++;
       		 		// Page 2 gives (2-1)*20+1 = 21, and page 3 gives 41.
       		 		startIndex = (pageIndex-1)*20+1;
    				requestPage();
       		 		// Blocks further turns until PageHandler, or the no-network branch of
       		 		// requestPage, sets it back.
       		 		canTurnPage = false;
       		 		}
       		 	}
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Reset on every release, so a release without a recorded press measures from 0 and
            // cannot trigger a turn.
            savedY = 0;
        }
        // The event is always passed on, so the swipe still scrolls the content.
        return super.dispatchTouchEvent(ev);
    }
    

    private PullRefreshView pullRefreshView;

	boolean canTurnPage = true;//控制连续翻页

	private float savedY = 0;
    
    boolean pagingEnabled = false;  
    

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events are consumed here, both down and up, so the base class never sees them;
        // only ACTION_DOWN builds and shows the panel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

            // put up the option menu
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                // Any panel already open is dismissed and a fresh one is built, so the menu
                // follows the current login state on each press.
                if (optionMenu != null) {
                    optionMenu.dismiss();
                    optionMenu = null;
                }
                if (optionMenu == null) {
                    switch (LoginHelper.getLoginOption()) {

                        case OPTION_LOGIN:
                            menuMode = IDM_LOGIN;
                            break;
                        case OPTION_LOGOUT:
                            menuMode = IDM_LOGOUT;
                            break;
                        default:
                            break;
                    }

                    // CenterMenuItem supplies three parallel arrays for the chosen menu type:
                    // icons, labels and item ids.
                    menuData = new CenterMenuItem();
                    menuData.setMenuType(menuMode);

                    Integer[] items = menuData.getIconIds();
                    Integer[] items_no_img = menuData.getLabelIds();
                    Integer[] ids = menuData.getItemIds();
                    
                    optionMenu = new CenterMenuPanel(this, items, items_no_img, ids);
                    optionMenu.setVisibility(View.VISIBLE); 
                    switch (LoginHelper.getLoginOption()) {

                        case OPTION_LOGIN:
                        	optionMenu.showLoginItem(0);
                            break;
                        case OPTION_LOGOUT:
                        	optionMenu.showLogoutItem(0);
                            break;
                        default:
                            break;
                    }

                    this.windowManager = this.getWindowManager();
                    optionMenu.setWindowManager(windowManager);
                    
                    // Width comes from CenterMenuPanel.getPanelWidth, the height wraps the
                    // content, and the panel uses the application-panel window type with a
                    // transparent pixel format.
                    windowParams = new WindowManager.LayoutParams(CenterMenuPanel.getPanelWidth(this),
                            WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                            WindowManager.LayoutParams.FLAG_DITHER,
                            PixelFormat.TRANSPARENT);
                    
                    // Anchored at the bottom of the screen, centered horizontally.
                    windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    optionMenu.setOnMenuClickListener(menuItemClickListener);
                }
                // Added only when not already attached, so a repeated press never adds the same
                // view twice.
                if (optionMenu.getParent() == null) {
                    windowManager.addView(optionMenu, windowParams);
                } 
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

	@Override
	public void pullRefreshStart() {
		// Without network the indicator is stopped and nothing is sent.
		if(hasNoNetwork()){
	        	setRefreshEnabled(false);
	        }else{
	        	loadingController.show();
	        	requestInFlight = false;
	        	refreshing = true;
	        	// Saved before pageIndex goes back to 1.
	        	previousPageIndex = pageIndex; 
	        	pageIndex = 1;
	        	pendingReload = true;
	        	currentPage = 1;
	        	
	            // content request
	            BlockContentRequest contentRequest = new BlockContentRequest(
	                    context, handler);
	
	            Bundle bundle = new Bundle();
	            bundle.putString("blockId", blockId);
	            // Always starts from item 1; startIndex itself is left as is and is recomputed
	            // from pageIndex at the next page turn.
	            bundle.putInt("start", 1);
	            bundle.putInt("count", 20);
	
	            contentRequest.sendRequest(bundle);
	            blockIdHistory.add(blockId);
	        }
	}
	
    /**
     * Every caller in this class passes false to stop the pull-refresh indicator once loading ends
     * or fails.
     */
    public final void setRefreshEnabled(boolean enabled) {
        if (pullRefreshView != null) {
            pullRefreshView.setRefreshing(enabled);
        }
    }

    /**
     * One row of the block: what the block views show of a fetched item.
     */
    public static class ContentItem {
        /**
         * Id the row opens, which is recommendBookID for type 27; the duplicate check of type 1
         * also compares it, and rows whose id is null ignore clicks.
         */
        public String contentId;

        public String contentType;

        /**
         * Catalog id; type 27 stores the block item's own id here.
         */
        public String catalogId;

        public String catalogName;

        public String title;

        public String description;

        public String logoUrl;

        public String authorId;

        public String authorName;

        public String speakerId;

        public String bookScore;

        public String bookPrice;

        public String minBookPrice;

        public String saleStatus;

        /**
         * Type-specific extra text: the count description for type 27, the discount for type 29.
         */
        public String extraInfo;
    }

    /**
     * The title bar's back button closes the screen.
     */
    static class BackClickListener implements View.OnClickListener {
        private final MoreActionView view;

        BackClickListener(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.finish();
        }
    }

    /** The loading dialog went away: the refresh indicator stops with it. */
    static class DismissListener implements DialogInterface.OnDismissListener {
        private final MoreActionView view;

        DismissListener(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            view.setRefreshEnabled(false);
        }
    }

    /**
     * Opens the clicked item (the row's tag): a paper book in the shop's book page, any other
     * content in its chapter list.
     */
    static class ItemClickListener implements View.OnClickListener {
        private final MoreActionView view;

        ItemClickListener(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Rows without a ContentItem tag, or with no content id, do nothing.
            if (!(v.getTag() instanceof ContentItem)) {
                return;
            }
            ContentItem item = (ContentItem) v.getTag();
            if (item.contentId == null) {
                return;
            }
            Intent intent = new Intent();
            // Category "47" opens the physical-book screen by class name, with the content, page
            // and block ids.
            if ("47".equals(view.categoryCode)) {
                intent.setClassName(view, "com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract");
                intent.putExtra("CONTENT_ID_TAG", item.contentId);
                intent.putExtra("PAGE_ID_TAG", view.pageId);
                intent.putExtra("BLOCK_ID_TAG", view.blockId);
            } else {
                // Any other category opens the chapter list; the title goes to both the
                // content-name and book-name extras.
                intent.setClassName(view, "com.obletec.bplusc.reader.BookChapterList");
                intent.putExtra("CONTENT_ID_TAG", item.contentId);
                intent.putExtra("CONTENTNAME", item.title);
                intent.putExtra("BOOK_NAME_TAG", item.title);
                intent.putExtra("CONTENT_TYPE_TAG", item.contentType);
                intent.putExtra("AUTHORNAME", item.authorName);
            }
            view.startActivity(intent);
        }
    }

    /** Items of the option menu: 1 sign in or out, 2 refresh, 3 back. */
    static class MenuItemClickListener implements View.OnClickListener {
        private final MoreActionView view;

        MenuItemClickListener(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // The panel is dismissed first, whichever item was clicked.
            if (view.optionMenu != null) {
                view.optionMenu.dismiss();
            }
            // A missing or non-Integer tag becomes 0 and falls to default, which does nothing.
            int id = v.getTag() instanceof Integer ? ((Integer) v.getTag()).intValue() : 0;
            switch (id) {
                case 1:
                    LoginHelper.handleLoginMenu(view);
                    break;
                case 2:
                    view.pullRefreshStart();
                    break;
                case 3:
                    view.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reply of a page request: the items go into the block view, which is then shown; a failed
     * first page closes the screen.
     */
    static class PageHandler extends Handler {
        private final MoreActionView view;

        PageHandler(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets loadingController to null, so a reply that arrives after the screen
            // is gone is ignored.
            if (view.loadingController == null) {
                return;
            }
            if (view.loadingController.isShowing()) {
                view.loadingController.dismiss();
            }
            view.setRefreshEnabled(false);
            // Any reply, good or bad, re-enables page turning.
            view.canTurnPage = true;
            String status = msg.getData().getString("status");
            // Status "0" with a tree is success; onContentLoaded reads refreshing before it is
            // cleared here.
            if ("0".equals(status) && msg.obj != null) {
                onContentLoaded(view, (ResponseTree) msg.obj);
                view.refreshing = false;
                view.pendingReload = false;
                if (view.currentBlockView != null) {
                    showContent(view);
                }
            } else {
                // A failed page turn is undone: when a swipe from page 1 to 2 fails, both counters
                // go back to 1, so the same page can be asked for again. Refresh failures, and
                // failures on page 1, leave the counters alone.
                if (view.pendingReload && !view.refreshing && view.currentPage > 1) {
                    view.currentPage--;
                    view.pageIndex--;
                }
                view.refreshing = false;
                // The status is passed to ErrorMessages as a message key, the same way NO_NETWORK
                // is.
                Toast.makeText(view, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                // The failure closes the screen only when no block view was ever built.
                if (view.contentView == null && !view.keepOpen) {
                    view.finish();
                }
            }
        }
    }

    /** While the last item is in sight, an upward swipe turns to the next page. */
    static class ScrollListener implements AbsListView.OnScrollListener {
        private final MoreActionView view;

        ScrollListener(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void onScrollStateChanged(AbsListView list, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Rows 15 to 19 visible out of 20 give 15 + 5 >= 20, which enables paging; an empty
            // list never enables it.
            view.pagingEnabled = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }
    }

    /**
     * Receives the SKIN_SWITCH_ACTION broadcasts registered in onCreate.
     */
    static class SkinSwitchReceiver extends BroadcastReceiver {
        private final MoreActionView view;

        SkinSwitchReceiver(MoreActionView view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // loadingView is null after onDestroy, and the hint lookup needs it.
            if (view.loadingView != null) {
                view.updateLoadingBackground();
            }
            // Recolours the window background from the current theme, in place of the resource
            // colour that onCreate set.
            view.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ThemeResources.getColor(R.color.background_color_oct)));
        }
    }
}
