/*
 * Lists the user's orders of one kind, chosen by the "orderType" intent extra, and opens OrderInfo
 * for a tapped order. Each resume, pull refresh or menu tap calls requestOrderList, which sends
 * the type through OrderListPresenter. OrderMoreHandler receives the reply, parseOrderList refills
 * the shared orderItems list in place, and showOrderList attaches the adapter that reads that same
 * list. firstLoad records whether a list has been parsed yet, and it decides whether a failure or
 * a cancel closes the screen. onDestroy nulls loadingDialog, which the handler checks so that late
 * replies are dropped.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.presenter.OrderListPresenter;
import com.obletec.bplusc.presenter.entity.OrderBook;
import com.obletec.bplusc.presenter.entity.OrderEntry;
import com.obletec.bplusc.presenter.parser.OrderListParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * Implements PullRefreshListener so the pull-refresh view created in initViews can call
 * pullRefreshStart.
 */
public class OrderMore extends CMActivity implements PullRefreshListener {

    /**
     * 加载对话框
     */
    LoadingDialog loadingDialog;
    /**
     * 订单列表
     */
    BlockListView blockList;
    /**
     * 全局入口
     */
    static OrderMore instance;
    /**
     * 适配器
     */
    OrderListAdapter adapter;
    /**
     * Rebuilt on every menu key press. It is null when no menu is open or after a menu item was
     * chosen.
     */
    CenterMenuPanel popupMenu;
    private CenterMenuItem menuData;
    private WindowManager windowManager;
    private WindowManager.LayoutParams menuLayoutParams;
    private LayoutInflater layoutInflater;
    private CommonSecondaryPageLayout pageLayout;
    /**
     * 上下拉刷新控件
     */
    private PullRefreshView listController;
    private int loadState = 0;
    /**
     * Sent to the server as the request status, and used to choose between trading and completed
     * orders and to pick the title. It is "-1" when the intent carries no type.
     */
    String orderType = "-1";
    private boolean backPressed = false;
    /**
     * Set when the loading dialog is cancelled and reset at the start of each request.
     */
    boolean refreshing = false;
    /**
     * True until the first successful parse. While it is true, a failed reply or a cancelled load
     * closes the screen, because no list is shown yet.
     */
    boolean firstLoad = true;
    /**
     * 订单列表项集
     */
    ArrayList orderItems = null;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Closes an older order list screen that is still alive, so the static instance handed to
        // the presenter is this one.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;

        if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
            this.finish();
        }
        loadState = 1;
        IntentFilter filter = new IntentFilter("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // Registered for the whole life of the screen. onDestroy unregisters it without a check,
        // so the two calls must stay paired.
        this.registerReceiver(skinReceiver, filter);
        instance = this;
        // A missing extra keeps the default "-1".
        String type = this.getIntent().getStringExtra("orderType");
        if (type != null) {
            orderType = this.getIntent().getStringExtra("orderType");
        }

        // initViews creates orderItems and the adapter, which the first reply needs, before
        // onResume sends the first request.
        initViews();
    }

    /**
     * Replaces the contents of orderItems, which initViews must already have created, with the
     * parsed orders and skips any orderId already present. Repeated loads from onResume or pull
     * refresh therefore add no duplicate rows, and earlier entries are dropped before each load.
     */
    static void parseOrderList(OrderMore more, ResponseTree data) {
        OrderListParser parser = new OrderListParser(data);
        parser.parse();
        ArrayList list;
        // Type "1" takes the in-trade orders. Every other type, including the default "-1", takes
        // the completed ones.
        if (more.orderType.equalsIgnoreCase("1")) {
            list = parser.getTradingOrders();
        } else {
            list = parser.getCompletedOrders();
        }
        more.orderItems.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                OrderListItem item = new OrderListItem();
                OrderEntry entry = (OrderEntry) list.get(i);
                item.orderId = entry.getOrderId();
                item.orderPrice = entry.getOrderPrice();
                // Each book name is followed by "、", which leaves a trailing separator: books A
                // and B give "A、B、", and an order with no books gives an empty string.
                item.bookNames = "";
                for (int j = 0; j < entry.getBooks().size(); j++) {
                    item.bookNames = String.valueOf(item.bookNames)
                            + ((OrderBook) entry.getBooks().get(j)).name + "\u3001";
                }
                item.orderTime = entry.getOrderTime();
                // 已在列表中的订单不再重复加入
                boolean exists = false;
                // A linear scan, so only the first entry with a given orderId in this reply is
                // kept.
                for (int j = 0; j < more.orderItems.size(); j++) {
                    OrderListItem existing = (OrderListItem) more.orderItems.get(j);
                    if (item.orderId.equals(existing.orderId)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    more.orderItems.add(item);
                }
            }
        }
        // Reached only after a successful reply, so later failures and cancels no longer close the
        // screen.
        more.firstLoad = false;
    }

    final void initViews() {
        // The dialog is prepared here but is first shown by requestOrderList.
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.prepare();
        loadingDialog.setOnCancelListener(new OrderMoreCancelListener(this));
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        blockList = (BlockListView) layoutInflater.inflate(R.layout.order_more, null);
        // The pull-refresh view wraps the list and calls back this activity's pullRefreshStart.
        listController = new PullRefreshView(this, blockList, this);
        Button myButton;
        LinearLayout myLinearLayout;
        pageLayout = new CommonSecondaryPageLayout(this);
        myLinearLayout = (LinearLayout) pageLayout.findViewById(R.id.secondary_title_layout);
        myLinearLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        myButton = (Button) pageLayout.findViewById(R.id.secondary_title_bookshelf_button);
        myButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_bookshelf_background));
        pageLayout.addView(listController);
        this.setContentView(pageLayout);

        mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        // Types "1" and "3" have titles; any other type leaves the title null.
        if (orderType.equalsIgnoreCase("1")) {
            title = OrderMore.this.getString(R.string.book_store_order_trading);
        }
        if (orderType.equalsIgnoreCase("3")) {
            title = OrderMore.this.getString(R.string.book_store_order_completetrade);
        }
        mTitleTextView.setTextColor(ThemeResources.getColor(R.color.white));
        mTitleTextView.setText(title);
        mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        // The adapter keeps this same list object, so the in-place clear and adds in
        // parseOrderList are what it shows. Assigning a new list to orderItems would disconnect
        // the two.
        orderItems = new ArrayList();
        adapter = new OrderListAdapter(this, this, orderItems);
        blockList.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        blockList.setFocusable(false);
        blockList.setOnItemClickListener(new OrderItemClickListener(this));
    }

    static void showOrderList(OrderMore more) {
        // Setting the adapter again after each parse makes the list redraw from the refilled
        // orderItems.
        more.blockList.setVisibility(View.VISIBLE);
        more.blockList.setAdapter(more.adapter);
    }

    static void clearPopupMenu(OrderMore more) {
        more.popupMenu = null;
    }

    static void markRefreshing(OrderMore more) {
        more.refreshing = true;
    }

    @Override
    public void pullRefreshStart() {
        // A pull refresh sends the same request as a resume. The handler stops the indicator with
        // setRefreshing(false).
        requestOrderList();
    }

    public final void requestOrderList() {
        // The dialog appears for every load, including pull refreshes and menu reloads.
        loadingDialog.show();
        refreshing = false;
        Bundle bundle = new Bundle();
        // The request carries orderType under "status", and the reply is delivered to handler.
        OrderListPresenter orderListPresenter = new OrderListPresenter(instance, handler);
        bundle.putString("status", orderType);
        orderListPresenter.sendRequest(bundle);
    }

    /**
     * A field initializer of the activity runs on the main thread, so the presenter's messages are
     * handled there.
     */
    private Handler handler = new OrderMoreHandler(this);

    public final void setRefreshing(boolean isRefreshing) {
        // Guards calls made before initViews has built the pull-refresh view.
        if (listController != null) {
            listController.setRefreshing(isRefreshing);
        }
    }

    protected View.OnClickListener menuClickListener = new OrderMoreMenuClickListener(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadState = 0;
        // An empty list is left in place rather than cleared and dropped.
        if (orderItems != null && !orderItems.isEmpty()) {
            orderItems.clear();
            orderItems = null;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A null dialog is the signal OrderMoreHandler uses to ignore a reply after
            // destruction.
            loadingDialog = null;
        }
        this.unregisterReceiver(skinReceiver);

        // Stops the pull-refresh indicator as the screen goes away.
        setRefreshing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backPressed = true;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backPressed) {
                backPressed = false;
                this.finish();
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    private BroadcastReceiver skinReceiver = new OrderMoreSkinReceiver(this);

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads, so returning from an order's details shows a fresh list.
        requestOrderList();

    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Each menu key down closes any open menu and builds a fresh one with its own window
        // parameters.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (popupMenu != null) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (popupMenu == null) {
                menuData = new CenterMenuItem();
                menuData.setMenuType(52);
                popupMenu = new CenterMenuPanel(OrderMore.instance, menuData.getIconIds(), menuData.getLabelIds(), menuData.getItemIds());
                popupMenu.setVisibility(View.VISIBLE);
                windowManager = this.getWindowManager();
                popupMenu.setWindowManager(windowManager);
                // The panel width comes from CenterMenuPanel. Its height wraps its content, and
                // the panel sits at the bottom centre of the window.
                int mwidth = CenterMenuPanel.getPanelWidth(instance);
                // 1000：子窗口类型；135168：窗口标志位
                menuLayoutParams = new WindowManager.LayoutParams(mwidth, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        135168, PixelFormat.TRANSPARENT);
                menuLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                popupMenu.setOnMenuClickListener(menuClickListener);
            }
            // The panel is added to the window only while it is not attached, and the key is then
            // consumed.
            if (popupMenu.getParent() == null) {
                popupMenu.refresh();
                windowManager.addView(popupMenu, menuLayoutParams);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen on its first event and is consumed without reaching super.
            this.finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** One line of the order list. */
    static final class OrderListItem {
        String orderId;

        /**
         * Kept as the raw string and formatted with formatPrice only when a row is drawn.
         */
        String orderPrice;

        /**
         * Book names joined with "、" by parseOrderList.
         */
        String bookNames;

        String orderTime;
    }

    /**
     * The orders: id, books, total and time.
     */
    static final class OrderListAdapter extends BaseAdapter {
        private final OrderMore more;

        private final LayoutInflater inflater;

        /**
         * The same list object as OrderMore.orderItems, read live. The count changes whenever
         * parseOrderList refills it.
         */
        private final ArrayList items;

        OrderListAdapter(OrderMore more, Context context, ArrayList items) {
            this.more = more;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. The root of the order_list_item layout must
            // be a TextView for this cast to hold.
            TextView row = (TextView) (convertView != null ? convertView
                    : inflater.inflate(R.layout.order_list_item, parent, false));
            OrderListItem item = (OrderListItem) items.get(position);
            // One formatted string holds the id, the book names, the formatted price and the time,
            // in that argument order.
            row.setText(more.getString(R.string.shop_order_list_line, item.orderId, item.bookNames,
                    UrlChecker.formatPrice(item.orderPrice), item.orderTime));
            // Colours are applied on every bind, so notifyDataSetChanged after a skin switch
            // repaints the rows.
            row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
            return row;
        }
    }

    /**
     * A tap on an order opens its details.
     */
    static final class OrderItemClickListener implements AdapterView.OnItemClickListener {
        private final OrderMore more;

        OrderItemClickListener(OrderMore more) {
            this.more = more;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Intent intent = new Intent(more, OrderInfo.class);
            // position indexes orderItems directly, matching the adapter's rows. The extra key is
            // the one OrderInfo reads.
            intent.putExtra("ORDER_ORDER_ID_TAG", ((OrderListItem) more.orderItems.get(position)).orderId);
            more.startActivity(intent);
        }
    }

    /**
     * Receives the order list.
     */
    static final class OrderMoreHandler extends Handler {
        private final OrderMore more;

        OrderMoreHandler(OrderMore more) {
            this.more = more;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other request codes are ignored, and a null dialog means onDestroy already ran.
            if (msg.what != OrderListPresenter.REQUEST_CODE || more.loadingDialog == null) {
                return;
            }
            if (more.loadingDialog.isShowing()) {
                more.loadingDialog.dismiss();
            }
            // Stops a pull-refresh indicator whether the load succeeded or failed.
            more.setRefreshing(false);
            String status = msg.getData().getString("status");
            if ("0".equals(status)) {
                parseOrderList(more, (ResponseTree) msg.obj);
                showOrderList(more);
            } else {
                Toast.makeText(more, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                // Once a list has been shown the screen stays open after a failed refresh; only a
                // failing first load closes it.
                if (more.firstLoad) {
                    more.finish();
                }
            }
        }
    }

    /**
     * Cancelling the first load closes the screen; a later one keeps the list shown.
     */
    static final class OrderMoreCancelListener implements DialogInterface.OnCancelListener {
        private final OrderMore more;

        OrderMoreCancelListener(OrderMore more) {
            this.more = more;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Records the cancel in refreshing, which the next requestOrderList resets.
            markRefreshing(more);
            if (more.firstLoad) {
                more.finish();
            }
        }
    }

    /**
     * The menu: any item reloads the list.
     */
    static final class OrderMoreMenuClickListener implements View.OnClickListener {
        private final OrderMore more;

        OrderMoreMenuClickListener(OrderMore more) {
            this.more = more;
        }

        @Override
        public void onClick(View v) {
            // Dismissing before clearing removes the panel from the window; the next menu key
            // builds a new one.
            if (more.popupMenu != null) {
                more.popupMenu.dismiss();
            }
            clearPopupMenu(more);
            // Every menu item leads to the same reload of the current order type.
            more.requestOrderList();
        }
    }

    /**
     * A skin switch repaints the list.
     */
    static final class OrderMoreSkinReceiver extends BroadcastReceiver {
        private final OrderMore more;

        OrderMoreSkinReceiver(OrderMore more) {
            this.more = more;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the list background and the rows change; the rows take their new colours when
            // getView binds them again.
            if (more.blockList != null) {
                more.blockList.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            }
            if (more.adapter != null) {
                more.adapter.notifyDataSetChanged();
            }
        }
    }
}
