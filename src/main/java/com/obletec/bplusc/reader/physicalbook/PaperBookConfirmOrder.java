/*
 * Shows a paper book order for the user to check, then commits it after a confirmation dialog.
 * onCreate reads the order id, type, receipt flag and receipt name from the intent, adds the
 * channel id, and sends them through ConfirmOrderPresenter; ConfirmOrderHandler receives the
 * reply. The same request is sent again when the user confirms the commit, and the submitting flag
 * is what tells the handler whether a reply fills the screen through showOrderInfo or ends the
 * commit by opening the order page. The cancelled flag, set when the loading dialog is cancelled,
 * makes the handler drop a reply still on its way. The static helpers give the nested listeners
 * and the handler access to the activity's state.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.presenter.ConfirmOrderPresenter;
import com.obletec.bplusc.presenter.entity.OrderInfo;
import com.obletec.bplusc.presenter.parser.OrderInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.physicalbook.adapter.OrderItemAdapter;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class PaperBookConfirmOrder extends CMActivity {
	/**
	 * Static queue shared by every instance: each request sent adds its order type, each reply the
	 * handler accepts removes the oldest entry, and onDestroy empties it.
	 */
	static LinkedList pendingTypes = new LinkedList();
	/**
	 * Dialog opened by showDialog; dismissDialog closes it and resets it to null on each accepted
	 * reply, so a second dismiss does nothing.
	 */
	Dialog dialog = null;
	/**
	 * Set to 1 in onCreate and back to 0 in onDestroy.
	 */
	private int activeState = 0;
	public OrderItemAdapter cardContentAdapter;
	/**
	 * Loading dialog shown while a request runs; onDestroy sets it to null, and the handler takes
	 * null as a destroyed screen and ignores the reply.
	 */
	LoadingDialog loadingHelper;
	
	LinearLayout confirmOrderLayout;
	LinearLayout cardContentListLayout;
	ScrollView confirmScrollView;
	
	TextView titleText;
	TextView nameText;
	TextView addressLabel;
	TextView addressText;
	TextView phoneText;
	TextView zipCodeText;
	TextView receiverTypeText;
	TextView receiptNameLabel;
	TextView receiptNameText;
	TextView totalFeeText;
	TextView cpNameText;
	TextView deliverFeeText;
	private Button commitButton;
	private Button backButton;
	
	/**
	 * Request values read in onCreate; resubmitOrder sends them unchanged for the commit.
	 */
	String orderType = null;
	String needReceipt = null;
	String receiptName = null;
	String channelId = null;
	
	/**
	 * Also passed to the order page after a successful commit.
	 */
	String orderId = null;
	/**
	 * Copied from the parsed order info in showOrderInfo.
	 */
	String lastItemId = null;
	String extraInfo = null;
	
	/**
	 * True after the loading dialog is cancelled, so the handler drops the next reply; only
	 * resubmitOrder sets it back to false.
	 */
	boolean cancelled = false;
	/**
	 * True while a commit request is out; it stops resubmitOrder from sending twice and tells the
	 * handler the reply belongs to the commit, not to the first load.
	 */
	boolean submitting = false;

	/**
	 * Set when the back key goes down so the matching key-up calls finish as well.
	 */
	private boolean exitPending = false;
	
	/**
	 * Stays null until a first reply is parsed; LoadingCancelListener closes the screen while it
	 * is null, since there is nothing to show.
	 */
	OrderInfo orderInfo = null;
	ArrayList cardContents = null;
	
	/**
	 * The one live instance; onCreate finishes any other instance it finds here.
	 */
	static PaperBookConfirmOrder currentInstance;
	
	/**
	 * Built while the activity is constructed on the main thread, so its replies are handled on
	 * the main looper.
	 */
	Handler handler = new ConfirmOrderHandler(this);

    // Used by the handler and listeners of this screen
    static void dismissDialog(PaperBookConfirmOrder order) {
        if (order.dialog != null) {
            order.dialog.dismiss();
            order.dialog = null;
        }
    }

    // Fills the screen with the parsed order confirmation data
    static void showOrderInfo(PaperBookConfirmOrder order, ResponseTree response) {
        new OrderInfoParser();
        // Items and order details come from the same response tree; a null order info means the
        // reply could not be read, so a network error is shown and the layout keeps its current
        // visibility.
        order.cardContents = OrderInfoParser.parseCardContents(response);
        order.orderInfo = OrderInfoParser.parseOrderInfo(response);
        if (order.orderInfo == null) {
            Toast.makeText(order, order.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            return;
        }
        // Only a non-empty item list replaces the rows; with zero items any rows from an earlier
        // reply stay in place.
        if (order.cardContents.size() > 0) {
            order.cardContentListLayout.removeAllViews();
            String previousItemId = order.lastItemId;
            order.cardContentAdapter = new OrderItemAdapter(order, order.cardContents);
            ListAdapter listAdapter = order.cardContentAdapter.listAdapter;
            // Each row view is built by the adapter and added straight into the LinearLayout, so
            // all rows scroll inside the outer ScrollView with the rest of the page; focus is
            // turned off so rows don't take key focus.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View view = listAdapter.getView(i, null, null);
                view.setFocusable(false);
                order.cardContentListLayout.addView(view);
            }
        }

        // Most fields below follow one pattern: a non-empty value is appended to its label, and a
        // null or empty one is replaced by the shared missing-value message; the title and cpName
        // text are left empty instead.
        String cpName = order.orderInfo.getCpName();
        if (cpName != null && !"".equals(cpName)) {
            order.titleText.setText(cpName + order.getString(R.string.confirm_order_gallery_title_messsage));
        } else {
            order.titleText.setText("");
        }

        String name = order.orderInfo.getName();
        if (name != null && !"".equals(name)) {
            order.nameText.setText(order.getString(R.string.creat_order_name_msg) + name);
        } else {
            order.nameText.setText(order.getString(R.string.creat_order_name_msg)
                    + order.getString(R.string.paperbookprice_user_errormessage));
        }

        String address = order.orderInfo.getAddress();
        String fullAddress;
        // Province, city and district come before the street address, each null part taken as
        // empty; for example province "P", city null, district "D" and address "A" give "PDA". An
        // empty street address replaces the whole line, even if the other parts are set.
        if (address != null && !"".equals(address)) {
            String province = order.orderInfo.getProvince();
            if (province == null) {
                province = "";
            }
            String city = order.orderInfo.getCity();
            if (city == null) {
                city = "";
            }
            String district = order.orderInfo.getDistrict();
            if (district == null) {
                district = "";
            }
            fullAddress = province + city + district + address;
        } else {
            fullAddress = order.getString(R.string.paperbookprice_user_errormessage);
        }
        order.addressLabel.setText(order.getString(R.string.creat_order_address_msg));
        order.addressText.setText(fullAddress);

        String phone = order.orderInfo.getPhone();
        if (phone != null && !"".equals(phone)) {
            order.phoneText.setText(order.getString(R.string.creat_order_phone_msg) + phone);
        } else {
            order.phoneText.setText(order.getString(R.string.creat_order_phone_msg)
                    + order.getString(R.string.paperbookprice_user_errormessage));
        }

        String zipCode = order.orderInfo.getZipCode();
        if (zipCode != null && !"".equals(zipCode)) {
            order.zipCodeText.setText(order.getString(R.string.creat_order_zipCode_msg) + zipCode);
        } else {
            order.zipCodeText.setText(order.getString(R.string.creat_order_zipCode_msg)
                    + order.getString(R.string.paperbookprice_user_errormessage));
        }

        String receiverType = order.orderInfo.getReceiverType();
        if (receiverType != null && !"".equals(receiverType)) {
            order.receiverTypeText.setText(order.getString(R.string.confirm_order_receiverType_msg) + receiverType);
        } else {
            order.receiverTypeText.setText(order.getString(R.string.confirm_order_receiverType_msg)
                    + order.getString(R.string.paperbookprice_user_errormessage));
        }

        String receipt = order.orderInfo.getReceiptName();
        order.receiptNameLabel.setText(order.getString(R.string.confirm_order_receiptName_msg));
        // Without a receipt name both label and value are hidden, so no empty receipt row appears.
        if (receipt != null && !"".equals(receipt)) {
            order.receiptNameText.setText(receipt);
        } else {
            order.receiptNameText.setText("");
            order.receiptNameLabel.setVisibility(View.GONE);
            order.receiptNameText.setVisibility(View.GONE);
        }

        String totalFee = order.orderInfo.getTotalFee();
        // Fees are formatted by UrlChecker.formatPrice and followed by the price unit; without a
        // value only the label and unit are shown.
        if (totalFee != null && !"".equals(totalFee)) {
            order.totalFeeText.setText(order.getString(R.string.creat_order_totalFee_msg)
                    + UrlChecker.formatPrice(totalFee) + order.getString(R.string.paperbookprice_units_price));
        } else {
            order.totalFeeText.setText(order.getString(R.string.creat_order_totalFee_msg)
                    + order.getString(R.string.paperbookprice_units_price));
        }

        String cpNameAgain = order.orderInfo.getCpName();
        if (cpNameAgain != null && !"".equals(cpNameAgain)) {
            order.cpNameText.setText(cpNameAgain + order.getString(R.string.creat_order_cpName_msg2));
        } else {
            order.cpNameText.setText("");
        }

        String deliverFee = order.orderInfo.getDeliverFee();
        if (deliverFee != null && !"".equals(deliverFee)) {
            order.deliverFeeText.setText(order.getString(R.string.creat_order_deliverFee_msg)
                    + UrlChecker.formatPrice(deliverFee) + order.getString(R.string.paperbookprice_units_price));
        } else {
            order.deliverFeeText.setText(order.getString(R.string.creat_order_deliverFee_msg)
                    + order.getString(R.string.paperbookprice_units_price));
        }

        order.lastItemId = order.orderInfo.getLastItemId();
        order.extraInfo = order.orderInfo.getExtraInfo();
        // Scrolls to the top before showing, so a later reply doesn't leave the page scrolled; the
        // layout starts invisible in onCreate and only becomes visible here.
        order.confirmScrollView.scrollTo(0, 0);
        order.confirmScrollView.setVisibility(View.VISIBLE);
        order.confirmOrderLayout.setVisibility(View.VISIBLE);
    }

    static void showDialog(PaperBookConfirmOrder order, String message) {
        // Concatenating with "" turns a null message into the text "null" rather than passing null
        // on.
        order.dialog = LoadingDialog.show(order, "" + message, false, false);
    }

    static void clearSubmitting(PaperBookConfirmOrder order) {
        order.submitting = false;
    }

    // Sends the confirm order request again unless one is already running
    static void resubmitOrder(PaperBookConfirmOrder order) {
        // The submitting check blocks a second commit while one runs; cancelled is cleared so this
        // reply is handled, and submitting is set so the handler routes the reply to the commit
        // branch.
        if (!order.submitting) {
            order.cancelled = false;
            order.loadingHelper.show();
            Bundle bundle = new Bundle();
            ConfirmOrderPresenter presenter = new ConfirmOrderPresenter(order, order.handler);
            // Same keys and values as the first request in onCreate.
            bundle.putString("orderId", order.orderId);
            bundle.putString("type", order.orderType);
            bundle.putString("isNeedReceipt", order.needReceipt);
            bundle.putString("receiptName", order.receiptName);
            bundle.putString("channelId", order.channelId);
            presenter.sendRequest(bundle);
            pendingTypes.add(order.orderType);
            order.submitting = true;
        }
    }

    static void dismissLoading(PaperBookConfirmOrder order) {
        // Guarded because onDestroy sets the loading dialog to null.
        if (order.loadingHelper != null && order.loadingHelper.isShowing()) {
            order.loadingHelper.dismiss();
        }
    }

    static void markCancelled(PaperBookConfirmOrder order) {
        order.cancelled = true;
    }

    // Asks the user to confirm before the order is committed
    static void showCommitConfirmDialog(PaperBookConfirmOrder order) {
        ConfirmDialog confirmDialog = new ConfirmDialog(order, 2);
        confirmDialog.setTitleText(R.string.check_user_auth_message_title_20068)
                .setMessage(R.string.postrequest_commit_order_messsage)
                .setPositiveButton(R.string.postrequest_commit_order_positivebutton,
                        new CommitPositiveListener(order, confirmDialog))
                .setNegativeButton(R.string.postrequest_commit_order_negativebutton,
                        new CommitNegativeListener(order, confirmDialog));
        // Cancelling the dialog, like its negative button, sends nothing.
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paper_book_confirm_order);
        // Only one confirm screen is kept: if another instance is live it is finished and this one
        // takes its place.
        if (currentInstance == null || currentInstance == this)
        	currentInstance = this;
        else {
	        currentInstance.finish();
	        currentInstance = null;
	        currentInstance = this;
        }

		//无网络给出提示并且关闭
		boolean networkPowerOffState = !NetworkChecker.getInstance(this).isNetworkAvailable();
		// Without a network connection a short toast is shown and finish is called.
		if(networkPowerOffState){
			Toast.makeText(this, ErrorMessages.getMessage("-2"), 0).show();
		}
		
		if (networkPowerOffState) {
			finish();
		}
		
		activeState = 1;

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderType = intent.getStringExtra("type");
        needReceipt = intent.getStringExtra("isNeedReceipt");
        receiptName = intent.getStringExtra("receiptName");
        
        // The channel id comes from ChannelConfig, not from the intent, and is checked like the
        // intent values.
        channelId = ChannelConfig.getChannelId();
        
        // The four values are checked in order and the first null or empty one picks the toast;
        // receiptName is not checked and may be sent as null.
        if (orderId == null || "".equals(orderId)) {
			Toast.makeText(this, getString(R.string.paper_book_creat_order_orderId),
					Toast.LENGTH_LONG).show();
        	finish();
        } else if (orderType == null || "".equals(orderType)) {
			Toast.makeText(this, getString(R.string.Paper_Book_Confirm_Order_typemesssage),
					Toast.LENGTH_LONG).show();
        	finish();
        } else if (needReceipt == null || "".equals(needReceipt)) {
			Toast.makeText(this, getString(R.string.Paper_Book_Confirm_Order_isNeedReceiptmesssage),
					Toast.LENGTH_LONG).show();
        	finish();
        } else if (channelId == null || "".equals(channelId)) {
			Toast.makeText(this, getString(R.string.Paper_Book_Confirm_Order_channelIdmesssage),
					Toast.LENGTH_LONG).show();
        	finish();
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.secondary_title_layout);
        layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        
        loadingHelper = new LoadingDialog(this, false);
        LoadingDialog.prepare();
        // Cancelling the loading dialog goes to LoadingCancelListener, which marks the reply still
        // on its way to be dropped.
        loadingHelper.setOnCancelListener(new LoadingCancelListener(this));
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);

		confirmOrderLayout = (LinearLayout) findViewById(R.id.confirm_order_layout);
		confirmOrderLayout.setVisibility(View.INVISIBLE);
		confirmScrollView = (ScrollView) findViewById(R.id.confirm_order_scorl);
		
		titleText = (TextView) findViewById(R.id.secondary_title_text);
		titleText.setTextColor(ThemeResources.getColor(R.color.white));

        backButton = (Button) findViewById(R.id.secondary_title_back_button);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        backButton.setOnClickListener(new BackClickListener(this));
		
        TextView label = (TextView) findViewById(R.id.confirm_order_receivertype_title);
        label.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        label.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_menu_list));
		label = (TextView) findViewById(R.id.confirm_order_cardcontent_title);
		label.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		label.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_menu_list));

		nameText = (TextView) findViewById(R.id.confirm_order_name);
		nameText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		addressLabel = (TextView) findViewById(R.id.comfirm_order_address_pre);
		addressLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		addressText = (TextView) findViewById(R.id.confirm_order_address);
		addressText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		phoneText = (TextView) findViewById(R.id.confirm_order_phone);
		phoneText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		zipCodeText = (TextView) findViewById(R.id.confirm_order_zipCode);
		zipCodeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		receiverTypeText = (TextView) findViewById(R.id.confirm_order_receiverType);
		receiverTypeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		receiptNameLabel = (TextView) findViewById(R.id.confirm_order_receiptName_pre);
		receiptNameLabel.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		receiptNameText = (TextView) findViewById(R.id.confirm_order_receiptName);
		receiptNameText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		totalFeeText = (TextView) findViewById(R.id.confirm_order_totalFee);
		totalFeeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		cpNameText = (TextView) findViewById(R.id.confirm_order_cpName);
		cpNameText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		deliverFeeText = (TextView) findViewById(R.id.confirm_order_deliverFee);
		deliverFeeText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		cardContentListLayout = (LinearLayout) findViewById(R.id.confirm_order_cardcontentlist_layout);
		commitButton = (Button) findViewById(R.id.confirm_order_commit_button);
		commitButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		commitButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
		commitButton.setPadding(0, 0, 0, 0);
		commitButton.setOnClickListener(new CommitClickListener(this));
		
		// First request, which loads the order for display; submitting is still false, so the
		// handler sends this reply to showOrderInfo.
		loadingHelper.show();
		Bundle bundle = new Bundle();
		ConfirmOrderPresenter presenter = new ConfirmOrderPresenter(PaperBookConfirmOrder.this, handler);
		bundle.putString("orderId", orderId);
		bundle.putString("type", orderType);
		bundle.putString("isNeedReceipt", needReceipt);
		bundle.putString("receiptName", receiptName);
		bundle.putString("channelId", channelId);
		presenter.sendRequest(bundle);
		pendingTypes.add(orderType);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (loadingHelper != null) {
	    	if (loadingHelper.isShowing())
				loadingHelper.dismiss();
	    	loadingHelper = null;
    	}
		// pendingTypes is static, so clearing it also drops entries added by any other instance.
		if (pendingTypes != null)
			pendingTypes.clear();
		activeState = 0;
		dialog = null;

		confirmOrderLayout = null;
		loadingHelper = null;
		
		cardContentListLayout = null;
		confirmScrollView = null;
		nameText = null;
		addressLabel = null;
		addressText = null;
		phoneText = null;
		zipCodeText = null;
		receiverTypeText = null;
		cpNameText = null;
		totalFeeText = null;
		deliverFeeText = null;
		commitButton = null;
		orderInfo = null;
		cardContents = null;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean on = true;
		// The hardware back key also finishes the order-creation screens if they still exist, so
		// it leaves the whole order flow, while the title back button only closes this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 如果仍在创建订单界面则关闭
				if (RecipientInfo.getInstance() != null) {
					RecipientInfo.getInstance().finish();
				}
				if (AddressManagement.getInstance() != null) {
					AddressManagement.getInstance().finish();
				}
				exitPending = true;
			}
			// finish is called for every back event this method gets, not only key-down.
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the menu key is consumed
		} else {
			on = super.onKeyDown(keyCode, event);
		}
		return on;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean on = true;
		// The back key-up is always consumed; if the key-down set exitPending, finish is called
		// once more and the flag is reset.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (exitPending == true) {
				exitPending = false;
				finish();
			}
		} else {
			on = super.onKeyUp(keyCode, event);
		}
		return on;
	}

    @Override
    protected void onResume() {
    	super.onResume();
    }

    /**
     * Receives the confirm replies: the first shows the order, the one after the user's commit
     * ends on the order's page (the payment stays open).
     */
    static final class ConfirmOrderHandler extends Handler {
        private final PaperBookConfirmOrder order;

        ConfirmOrderHandler(PaperBookConfirmOrder order) {
            this.order = order;
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies with another code are ignored, and so is any reply after onDestroy, which
            // sets loadingHelper to null.
            if (msg.what != ConfirmOrderPresenter.REQUEST_CODE || order.loadingHelper == null) {
                return;
            }
            // Dialogs close and one pending type is removed even for a cancelled reply, so the
            // queue keeps one entry per request.
            dismissLoading(order);
            dismissDialog(order);
            pendingTypes.poll();
            if (order.cancelled) {
                return;
            }
            String status = msg.getData().getString("status");
            // A commit with status "0" opens the order page for orderId and closes this screen;
            // any other status only shows its error and keeps the screen, with submitting already
            // cleared so the user can commit again.
            if (order.submitting) {
                clearSubmitting(order);
                if ("0".equals(status)) {
                    Toast.makeText(order, R.string.shop_order_submitted, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(order, com.obletec.bplusc.reader.physicalbook.OrderInfo.class);
                    intent.putExtra("ORDER_ORDER_ID_TAG", order.orderId);
                    order.startActivity(intent);
                    order.finish();
                } else {
                    Toast.makeText(order, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
                }
            } else if ("0".equals(status)) {
                showOrderInfo(order, (ResponseTree) msg.obj);
            } else {
                Toast.makeText(order, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
                order.finish();
            }
        }
    }

    /**
     * Cancelling the loading drops the reply still coming; a screen with nothing shown closes.
     */
    static final class LoadingCancelListener implements DialogInterface.OnCancelListener {
        private final PaperBookConfirmOrder order;

        LoadingCancelListener(PaperBookConfirmOrder order) {
            this.order = order;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Clearing submitting lets the commit button send again; cancelled stays true until
            // resubmitOrder, so the reply still on its way is dropped.
            markCancelled(order);
            clearSubmitting(order);
            if (order.orderInfo == null) {
                order.finish();
            }
        }
    }

    /**
     * Title back button only closes this screen; the order-creation screens stay open, unlike with
     * the hardware back key.
     */
    static final class BackClickListener implements View.OnClickListener {
        private final PaperBookConfirmOrder order;

        BackClickListener(PaperBookConfirmOrder order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            order.finish();
        }
    }

    /**
     * The commit button only opens the confirmation dialog; nothing is sent until its positive
     * button is pressed.
     */
    static final class CommitClickListener implements View.OnClickListener {
        private final PaperBookConfirmOrder order;

        CommitClickListener(PaperBookConfirmOrder order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            showCommitConfirmDialog(order);
        }
    }

    /**
     * Closes the dialog before resubmitOrder shows the loading dialog and sends the commit.
     */
    static final class CommitPositiveListener implements View.OnClickListener {
        private final PaperBookConfirmOrder order;

        private final ConfirmDialog dialog;

        CommitPositiveListener(PaperBookConfirmOrder order, ConfirmDialog dialog) {
            this.order = order;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            resubmitOrder(order);
        }
    }

    /**
     * Only closes the dialog and changes no state, so the order can still be committed later.
     */
    static final class CommitNegativeListener implements View.OnClickListener {
        private final PaperBookConfirmOrder order;

        private final ConfirmDialog dialog;

        CommitNegativeListener(PaperBookConfirmOrder order, ConfirmDialog dialog) {
            this.order = order;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
