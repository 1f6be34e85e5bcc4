/*
 * Shows the full details of one order whose id arrives in the launching intent under
 * "ORDER_ORDER_ID_TAG". onCreate shows a loading dialog. onResume then puts up a loading view and
 * sends one detail request through OrderDetailPresenter, and OrderInfoHandler receives the reply
 * on the main thread. On success the handler stores the parsed OrderData; initViews themes the
 * order layout and caches its text views, and showOrderData fills them and registers the skin
 * receiver. On failure a toast is shown and the screen closes. The static instance, the
 * dataLoading flag and orderId are shared by the lifecycle methods and the nested listeners, which
 * each hold the activity directly.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.OrderDetailPresenter;
import com.obletec.bplusc.reader.physicalbook.adapter.OrderItemAdapter;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.physicalbook.model.OrderData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

public class OrderInfo extends CMActivity {
    /**
     * Set in onCreate. Opening a new OrderInfo finishes the earlier one, and requestOrderDetail
     * hands this reference to the presenter.
     */
    protected static OrderInfo instance;
    protected LoadingCancelView loadingView;
    TextView orderStatusText;
    TextView orderIdText;
    TextView totalFeeText;
    TextView deliverFeeText;
    TextView postalText;
    TextView takeDeliveryManText;
    TextView takeDeliveryAddrText;
    TextView takeDeliveryPhoneText;
    TextView cpNameText;
    TextView cpPhoneText;
    LinearLayout listLayout;
    TextView bindIdText;
    Button logisticsButton;
    ScrollView scrollView;
    TextView payModeText;
    TextView invoiceText;
    LinearLayout invoiceLayout;
    /**
     * Order id from the launching intent. onDestroy sets it to null, which OrderInfoHandler reads
     * as a closed screen, so any reply that arrives later is dropped.
     */
    String orderId;
    String invoice;
    public OrderItemAdapter itemAdapter;
    OrderData orderData;
    public LoadingDialog loadingDialog;
    public ErrorDialog layoutHelper = null;
    private int loadState = 0;
    /**
     * Address parts filled by showOrderData. Each stays empty when the receiver's value is null,
     * empty or the text "null".
     */
    String city = "";
    String street = "";
    String province = "";
    String district = "";
    /**
     * Currency suffix read from resources in showOrderData and appended to both fee texts.
     */
    String priceUnit;
    /**
     * True from requestOrderDetail until a failed reply clears it. It stays true after a
     * successful load, so a later onResume neither reloads nor swaps the filled order layout back
     * to the loading view.
     */
    boolean dataLoading = false;
    /**
     * Set once showOrderData registers skinReceiver, so onDestroy unregisters only a receiver that
     * was really registered. A screen closed before its data arrived never registered one.
     */
    boolean receiverRegistered = false;
    /**
     * Set by a back key down and consumed by the matching up, so the screen closes only on a full
     * press and release seen by this activity.
     */
    private boolean backPressed = false;

    @Override
    public synchronized void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Closes an older detail screen that is still alive, so the shared instance and the
        // replies refer to this one.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;
        layoutHelper = new ErrorDialog(this);
        orderId = this.getIntent().getStringExtra("ORDER_ORDER_ID_TAG");
        // Without a network the screen closes at once, before the loading dialog is built.
        if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
            this.finish();
            return;
        }

        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.prepare();
        // Cancelling the dialog closes the whole screen rather than only the dialog.
        loadingDialog.setOnCancelListener(new OrderInfoCancelListener(this));
        loadingDialog.show();
        loadState = 1;
        // Left false so that the first onResume sends the request.
        dataLoading = false;
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            this.unregisterReceiver(skinReceiver);
            receiverRegistered = false;
        }
        loadState = 0;
        // With the id cleared, the handler ignores a detail reply that arrives after destruction.
        orderId = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Closes the address screens if they are open, so they close together with this one.
            if (RecipientInfo.getInstance() != null) {
                RecipientInfo.getInstance().finish();
            }
            if (AddressManagement.getInstance() != null) {
                AddressManagement.getInstance().finish();
            }
            backPressed = true;
            // Consuming the down stops the default back handling; onKeyUp finishes the screen when
            // the key is released.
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

        // A back key up is always consumed, even when no down was recorded.
        return true;
    }

    /**
     * Created as a field of the activity on the main thread, so the presenter's reply is handled
     * there.
     */
    private Handler handler = new OrderInfoHandler(this);

    final void requestOrderDetail() {
        loadingDialog.show();
        // The flag is raised before sending, so a resume during the request does not send a second
        // one.
        dataLoading = true;
        Bundle bu = new Bundle();
        // Passes the static instance, which onCreate set to this activity. The request carries
        // only the order id.
        OrderDetailPresenter orderDetailPresenter = new OrderDetailPresenter(instance, handler);
        bu.putString("orderId", orderId);
        orderDetailPresenter.sendRequest(bu);
    }

    BroadcastReceiver skinReceiver = new OrderInfoSkinReceiver(this);

    @Override
    protected void onResume() {
        if (!dataLoading) {
            // The loading layout replaces the current content until initViews swaps in the order
            // layout once data arrives.
            setContentView(R.layout.loading_data_cancel_view);
            loadingView = (LoadingCancelView) findViewById(R.id.loading_data_cancel_view_layout);
            loadingView.hideCancelViews();
            loadingView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            requestOrderDetail();
        }
        super.onResume();
    }

    static void dismissLoadingDialog(OrderInfo info) {
        // Guards against a dialog that was never created or is already closed.
        if (info.loadingDialog != null && info.loadingDialog.isShowing()) {
            info.loadingDialog.dismiss();
        }
    }

    static void clearDataLoading(OrderInfo info) {
        info.dataLoading = false;
    }

    /**
     * Precondition: orderData is set, because the invoice is read from it at the end. Replaces the
     * content view with the order layout, paints the labels and values in the current skin, and
     * stores the value views in fields that showOrderData and the skin receiver use.
     */
    static void initViews(OrderInfo info) {
        info.setContentView(R.layout.cm_bookstroe_order_info);
        ((LinearLayout) info.findViewById(R.id.block_separator_layout_id))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_menu_list));
        TextView separatorText = (TextView) info.findViewById(R.id.block_separator_comm);
        separatorText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
        separatorText.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        ((LinearLayout) info.findViewById(R.id.order_relativeLayout1))
                .setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        ((LinearLayout) info.findViewById(R.id.order_message_text_layout))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_menu_list));
        TextView messageText = (TextView) info.findViewById(R.id.order_message_text);
        messageText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
        messageText.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        ((LinearLayout) info.findViewById(R.id.order_goodlist_text_layout))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_menu_list));
        TextView goodListText = (TextView) info.findViewById(R.id.order_goodlist_text);
        goodListText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
        goodListText.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
        ((TextView) info.findViewById(R.id.bind_id_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.order_id_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.order_status_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.order_cp_phone_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.take_delivery_man_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.take_delivery_addr_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.take_delivery_phone_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.take_delivery_postal_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.take_delivery_pay_mode_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.take_delivery_invoice_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.totalFee_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) info.findViewById(R.id.deliverFee_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.listLayout = (LinearLayout) info.findViewById(R.id.list_layout_1);
        info.mTitleTextView.setTextColor(ThemeResources.getColor(R.color.white));
        ((LinearLayout) info.findViewById(R.id.secondary_title_layout))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        ((Button) info.findViewById(R.id.secondary_title_bookshelf_button))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_bookshelf_background));
        info.mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        info.bindIdText = (TextView) info.findViewById(R.id.bind_id);
        info.bindIdText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.orderStatusText = (TextView) info.findViewById(R.id.order_status);
        info.orderStatusText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.takeDeliveryManText = (TextView) info.findViewById(R.id.take_delivery_man);
        info.takeDeliveryManText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.takeDeliveryAddrText = (TextView) info.findViewById(R.id.take_delivery_addr);
        info.takeDeliveryAddrText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.takeDeliveryPhoneText = (TextView) info.findViewById(R.id.take_delivery_phone);
        info.takeDeliveryPhoneText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.postalText = (TextView) info.findViewById(R.id.take_delivery_postal);
        info.postalText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.payModeText = (TextView) info.findViewById(R.id.take_delivery_pay_mode);
        info.payModeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.invoiceText = (TextView) info.findViewById(R.id.take_delivery_invoice);
        info.invoiceText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.totalFeeText = (TextView) info.findViewById(R.id.totalFee);
        info.totalFeeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.cpNameText = (TextView) info.findViewById(R.id.cpName);
        info.cpNameText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.deliverFeeText = (TextView) info.findViewById(R.id.deliverFee);
        info.deliverFeeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.orderIdText = (TextView) info.findViewById(R.id.order_id);
        info.orderIdText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.logisticsButton = (Button) info.findViewById(R.id.logistics_button);
        info.logisticsButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        info.logisticsButton.setPadding(0, 0, 0, 0);
        info.logisticsButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.cpPhoneText = (TextView) info.findViewById(R.id.order_cp_phone_num);
        info.cpPhoneText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        info.invoice = info.orderData.getInvoice();
        info.invoiceLayout = (LinearLayout) info.findViewById(R.id.take_delivery_invoice_layout);
        // 没有发票信息时隐藏发票栏
        if (info.invoice == null || info.invoice.equals("")) {
            // The invoice row is removed from the layout. When an invoice exists the row keeps the
            // visibility the layout gives it.
            info.invoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Precondition: initViews has run, since every view field it found is written here.
     */
    static void showOrderData(OrderInfo info) {
        // Registered only here, after the text views exist, so a skin switch never reaches them
        // before they are found. The flag lets onDestroy undo the registration.
        IntentFilter filter = new IntentFilter("SKIN_SWITCH_BROADCAST_com.melderio.client");
        info.registerReceiver(info.skinReceiver, filter);
        info.receiverRegistered = true;
        String currentOrderId = info.orderId;
        // Rows are added to a plain LinearLayout one by one, so each item view is built up front
        // and scrolls with the page instead of being recycled.
        ArrayList list = info.orderData.getOrderItems();
        info.itemAdapter = new OrderItemAdapter(info, list, (byte) 0);
        ListAdapter listAdapter = info.itemAdapter.listAdapter;
        // 逐项生成订单条目视图并加入布局
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, null);
            view.setFocusable(false);
            info.listLayout.addView(view);
        }
        // Status "1" shows the in-trade text and the logistics button, "2" the uncompleted text,
        // and "3" the completed text with the button hidden. Any other value keeps the layout's
        // defaults.
        if (info.orderData.getStatus().equalsIgnoreCase("1")) {
            info.orderStatusText.setText(R.string.book_store_order_trading);
            info.logisticsButton.setVisibility(View.VISIBLE);
        }
        if (info.orderData.getStatus().equalsIgnoreCase("2")) {
            info.orderStatusText.setText(R.string.uncompleted_order);
        }
        if (info.orderData.getStatus().equalsIgnoreCase("3")) {
            info.logisticsButton.setVisibility(View.GONE);
            info.orderStatusText.setText(R.string.completed_order);
        }
        // The listener is set for every status, but the button can only be tapped while it is
        // visible.
        info.logisticsButton.setOnClickListener(new LogisticsClickListener(info));
        info.priceUnit = info.getResources().getString(R.string.shoppingcart_price2);
        // String.valueOf turns a missing cpName into the text "null" ahead of the suffix.
        info.mTitleTextView.setText(String.valueOf(info.orderData.getCpName())
                + info.getResources().getString(R.string.order_text));
        info.bindIdText.setText(info.orderData.getBindId());
        info.cpPhoneText.setText(info.orderData.getCpPhone());
        info.takeDeliveryManText.setText(info.orderData.getReceiver().getName());
        // 收货地址由省、市、区和街道拼成，"null"和空串按空处理
        if (info.orderData.getReceiver().getProvince() != null
                && !info.orderData.getReceiver().getProvince().equalsIgnoreCase("null")
                && !info.orderData.getReceiver().getProvince().equalsIgnoreCase("")) {
            info.province = info.orderData.getReceiver().getProvince();
        } else {
            info.province = "";
        }
        if (info.orderData.getReceiver().getCity() != null
                && !info.orderData.getReceiver().getCity().equalsIgnoreCase("null")
                && !info.orderData.getReceiver().getCity().equalsIgnoreCase("")) {
            info.city = info.orderData.getReceiver().getCity();
        } else {
            info.city = "";
        }
        if (info.orderData.getReceiver().getDistrict() != null
                && !info.orderData.getReceiver().getDistrict().equalsIgnoreCase("null")
                && !info.orderData.getReceiver().getDistrict().equalsIgnoreCase("")) {
            info.district = info.orderData.getReceiver().getDistrict();
        } else {
            info.district = "";
        }
        if (info.orderData.getReceiver().getStreet() != null
                && !info.orderData.getReceiver().getStreet().equalsIgnoreCase("null")
                && !info.orderData.getReceiver().getStreet().equalsIgnoreCase("")) {
            info.street = info.orderData.getReceiver().getStreet();
        } else {
            info.street = "";
        }
        // The parts are joined without separators: province "A", city "null", district "" and
        // street "B" give "AB".
        info.takeDeliveryAddrText.setText(String.valueOf(info.province) + info.city + info.district + info.street);
        info.takeDeliveryPhoneText.setText(info.orderData.getReceiver().getPhone());
        info.postalText.setText(info.orderData.getReceiver().getPostalCode());
        info.payModeText.setText(info.orderData.getPayMode());
        info.invoiceText.setText(info.orderData.getInvoice());
        // The formatted price is followed directly by the unit. The delivery fee also gets its
        // remark in parentheses, so a remark R ends the text with "(R)".
        info.totalFeeText.setText(String.valueOf(UrlChecker.formatPrice(info.orderData.getTotalFee())) + info.priceUnit);
        info.cpNameText.setText(info.orderData.getCpName());
        info.deliverFeeText.setText(String.valueOf(UrlChecker.formatPrice(info.orderData.getDeliverFee()))
                + info.priceUnit + "(" + info.orderData.getDeliverFeeRemark() + ")");
        info.orderIdText.setText(info.orderData.getOrderId());
    }

    /**
     * Receives the order's details and shows them; a failure is told and the next resume asks
     * again.
     */
    static final class OrderInfoHandler extends Handler {
        private final OrderInfo info;

        /**
         * Keeps the activity itself, so each reply reads and writes its fields directly.
         */
        OrderInfoHandler(OrderInfo info) {
            this.info = info;
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies with another request code belong to other requests. A null orderId means
            // onDestroy already ran, so a closed screen is not touched.
            if (msg.what != OrderDetailPresenter.REQUEST_CODE || info.orderId == null) {
                return;
            }
            dismissLoadingDialog(info);
            String status = msg.getData().getString("status");
            // Only status "0" is parsed. A non-zero status and a reply that parses to null both
            // take the failure path below.
            OrderData data = "0".equals(status) ? OrderData.parse((ResponseTree) msg.obj) : null;
            if (data == null) {
                // Failure clears the loading flag, shows the message for the status and closes the
                // screen.
                clearDataLoading(info);
                Toast.makeText(info, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                info.finish();
                return;
            }
            // orderData must be stored before initViews, which reads the invoice from it.
            // initViews must also run before showOrderData, which fills the views it found.
            info.orderData = data;
            initViews(info);
            showOrderData(info);
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class OrderInfoCancelListener implements DialogInterface.OnCancelListener {
        private final OrderInfo info;

        OrderInfoCancelListener(OrderInfo info) {
            this.info = info;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Finishing leads to onDestroy, which nulls orderId, so a reply still in flight is
            // ignored.
            info.finish();
        }
    }

    /**
     * Opens the delivery records of the order.
     */
    static final class LogisticsClickListener implements View.OnClickListener {
        private final OrderInfo info;

        LogisticsClickListener(OrderInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The delivery screen receives the same order id under the extra "ORDERID".
            Intent intent = new Intent(info, LogisticsInfo.class);
            intent.putExtra("ORDERID", info.orderId);
            info.startActivity(intent);
        }
    }

    /**
     * A skin switch repaints the order's texts.
     */
    static final class OrderInfoSkinReceiver extends BroadcastReceiver {
        private final OrderInfo info;

        OrderInfoSkinReceiver(OrderInfo info) {
            this.info = info;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these value texts are recoloured; separators and backgrounds set in initViews
            // keep their earlier theme. Null entries are skipped.
            for (TextView text : new TextView[] { info.orderStatusText, info.orderIdText, info.totalFeeText,
                    info.deliverFeeText, info.postalText, info.takeDeliveryManText, info.takeDeliveryAddrText,
                    info.takeDeliveryPhoneText, info.cpNameText, info.cpPhoneText, info.bindIdText, info.payModeText,
                    info.invoiceText }) {
                if (text != null) {
                    text.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
                }
            }
        }
    }
}
