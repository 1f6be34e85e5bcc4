/*
 * Shows a paper-book order for review and lets the user adjust it before committing it. onCreate
 * validates the intent extras for the request type and sends an OrderRequest. Each reply reaches
 * ResultHandler, which calls showOrderInfo to fill the receiver, fee, receipt and item views from
 * the parsed ResponseTree. Changes go back to the server as new OrderRequests: a count change
 * sends type "3" through changeContentCount, guarded by requestInFlight, and a receiver picked in
 * AddressManagement sends type "4" from onActivityResult. Commit either confirms on this screen
 * through ConfirmOrderPresenter (order mode "0") or hands the order to PaperBookConfirmOrder
 * (order mode "1"). The static currentInstance and requestTypes are shared by every instance of
 * this screen.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.controls.NumberPicker;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.presenter.ConfirmOrderPresenter;
import com.obletec.bplusc.presenter.OrderRequest;
import com.obletec.bplusc.presenter.entity.OrderBook;
import com.obletec.bplusc.presenter.model.OrderDetail;
import com.obletec.bplusc.presenter.model.ReceiverInfo;
import com.obletec.bplusc.presenter.model.RecipientAddress;
import com.obletec.bplusc.presenter.parser.OrderResponseParser;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Every listener and the adapter is a static nested class holding this activity explicitly, and
 * each reaches back into these package-private fields.
 */
public class PaperBookCreatOrder extends CMActivity
{
    /**
     * Rebuilt by showOrderInfo on every reply whose cart is not empty, so rows always reflect the
     * server's latest counts.
     */
    OrderItemAdapter orderAdapter;

    /**
     * Hidden in onCreate and made visible by ResultHandler only after a reply succeeds, so a
     * half-filled form is never shown.
     */
    LinearLayout orderLayout;

    ScrollView orderScrollView;

    TextView nameText;

    TextView addressLabelText;

    TextView addressText;

    TextView phoneText;

    TextView zipCodeText;

    TextView receiverTypeText;

    TextView cpNameText;

    TextView totalFeeText;

    TextView deliverFeeText;

    /**
     * Set while a back key is pressed down and consumed by onKeyUp, which finishes the screen a
     * second time.
     */
    private boolean exitPending = false;

    Button commitButton;

    CheckBox receiptCheckBox;

    EditText receiptNameEdit;

    // 加载dialog
    LoadingDialog loadingDialog;

    /**
     * Shown by CommitConfirmListener while the commit request runs and dismissed by ResultHandler
     * when any reply arrives.
     */
    Dialog requestDialog;

    // 连接中等待框
    Dialog connectDialog = null;

    /**
     * Request type string: onCreate validates "1", "2" and "3" and lets any other value through,
     * and the receiver-change flow sends "4". showOrderInfo also uses it to decide where the
     * receipt state comes from.
     */
    String type = null;

    // 默认用户标记
    String defaultUserFlag = "false";

    // 内容ID
    String contentId = null;

    /**
     * Sent with every order request, and required by onCreate when the type is "1" or "2".
     */
    String cpId = null;

    /**
     * Order ID from the intent or from the address picker result; it is sent only with requests
     * built from the type field, not with count changes.
     */
    String orderId = null;
    
    /**
     * Order ID from the latest reply's order detail; count changes, the address picker and both
     * commit paths use it instead of orderId.
     */
    String responseOrderId=null;

    /**
     * These receiver fields stay null unless onCreate reads them from the intent with
     * defaultUserFlag "false", or onActivityResult copies them from the picked address.
     */
    String name = null;

    String phone = null;

    String provinceId = null;

    String cityId = null;

    String areaId = null;

    String address = null;

    String zipCode = null;

    // 地址ID
    String addressId = null;

    /**
     * Filled by commitOrder: the trimmed title cut to at most 20 characters, or a default resource
     * string when the field is empty.
     */
    String receiptName = null;

    /**
     * "1" when the receipt box is checked at commit time, otherwise "0".
     */
    String isNeedReceipt = null;

    /**
     * "true" or "false" as written by ReceiptCheckListener, and null until the box first changes.
     * showOrderInfo treats null like "false".
     */
    String receiptChecked = null;

    /**
     * One handler receives both order replies and commit replies; ResultHandler tells them apart
     * by msg.what.
     */
    Handler resultHandler = new ResultHandler(this);

    // 区分请求消息类型
    static LinkedList requestTypes = new LinkedList();

    /**
     * Set when a reply fails after the first successful load, and cleared whenever a new count
     * request starts.
     */
    boolean pendingRetry = false;
    
    /**
     * Only changeContentCount and addContentCount set this flag, and ResultHandler clears it on
     * every order reply. While it is set, further count taps are dropped rather than queued.
     */
    boolean requestInFlight = false;    

    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int state = 0;

    /**
     * Null until a reply parses successfully; commitOrder refuses to commit without it.
     */
    OrderDetail orderDetail = null;

    ReceiverInfo receiverInfo = null;

    /**
     * OrderBook entries parsed from the latest reply; the adapter is built on this same list.
     */
    ArrayList cartItems = null;

    /**
     * Static, so it survives across instances; onCreate finishes an older screen of this kind so
     * only the newest one stays open.
     */
    static PaperBookCreatOrder currentInstance;

    /**
     * "true" when the intent asks for the receiver-change flow. onCreate then sends a type "4"
     * request and forces defaultUserFlag to "false".
     */
    private String modUserFlag = null;

    /**
     * Stays true until the first reply succeeds. A failed reply while it is still true closes the
     * screen.
     */
    boolean firstLoad = true;

    NumberPicker numberPicker = null;

    ListView orderListView;

    int count = 0;

    /**
     * Hidden by showOrderInfo as soon as the cart has at least one item, so the list view takes
     * its place.
     */
    LinearLayout cardContentListLayout;

    private View.OnClickListener modUserClickListener =
            new ModUserClickListener(this);

    /**
     * Packs the request fields as strings under fixed keys; null arguments are stored as null
     * entries. The address ID goes under "addrId", while intents carry it as "addressId".
     * contentCntDelta is the signed change, "+1" or "-1", as passed by the callers.
     */
    static Bundle buildRequestBundle(String type, String contentId, String contentCntDelta, String cpId, String orderId, String defaultUserFlag, String name, String phone, String addrId, String provinceId, String cityId, String areaId, String address, String zipCode)
    {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("contentId", contentId);
        bundle.putString("contentCntDelta",contentCntDelta);
        bundle.putString("cpId", cpId);
        bundle.putString("orderId", orderId);
        bundle.putString("defaultUserFlag", defaultUserFlag);
        bundle.putString("name", name);
        bundle.putString("phone", phone);
        bundle.putString("addrId", addrId);
        bundle.putString("provinceId", provinceId);
        bundle.putString("cityId", cityId);
        bundle.putString("areaId", areaId);
        bundle.putString("address", address);
        bundle.putString("zipCode", zipCode);
        
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, or a result without extras, leaves the current order
        // untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            // The picker returns the whole request state, so every receiver field is replaced
            // before the request is rebuilt.
            Bundle bundle=data.getExtras();
            if (bundle!=null){
                // The connect dialog stays up until ResultHandler dismisses it on the reply.
                showConnectDialog(getString(R.string.alert_connect_netwrok));
                type=bundle.getString("type");
                contentId = bundle.getString("contentId");
                cpId = bundle.getString("cpId");
                orderId = bundle.getString("orderId");
                addressId=bundle.getString("addressId");
                defaultUserFlag=bundle.getString("defaultUserFlag");
                name=bundle.getString("name");
                phone=bundle.getString("phone");
                provinceId=bundle.getString("provinceId");
                cityId=bundle.getString("cityId");
                areaId=bundle.getString("areaId");
                address=bundle.getString("address");
                zipCode=bundle.getString("zipCode");
                // The returned type is stored for later requests, but this request is sent as type
                // "4", the same type the receiver-change flow in onCreate uses.
                new OrderRequest(this, resultHandler)
                .sendRequest(buildRequestBundle("4", contentId,"+1",cpId,orderId,defaultUserFlag,name,phone,addressId,provinceId,cityId,areaId,address,zipCode));
            }
        }
        // The superclass is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化界面并发起订单请求
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paper_book_creat_order);
        AppSettings.apply(this);
        // Finishing the older instance keeps a single screen of this kind on the back stack; the
        // static reference is then pointed at this one.
        if ((PaperBookCreatOrder.currentInstance != null)
                && (PaperBookCreatOrder.currentInstance != this))
        {
            PaperBookCreatOrder.currentInstance.finish();
            PaperBookCreatOrder.currentInstance = null;
        }
        PaperBookCreatOrder.currentInstance = this;
        NetworkChecker networkChecker = NetworkChecker.getInstance(this);
        // Without a network connection the screen asks to close.
        if (!networkChecker.isNetworkAvailable())
        {
            finish();
        }

        // 处理Intent携带的数据
        this.state = 1;

        // These extras drive the validation below and every request sent from this screen.
        type = this.getIntent().getStringExtra("type");
        contentId = this.getIntent().getStringExtra("contentId");
        cpId = this.getIntent().getStringExtra("cpId");
        orderId = this.getIntent().getStringExtra("orderId");
        addressId=this.getIntent().getStringExtra("addressId");
        defaultUserFlag=this.getIntent().getStringExtra("defaultUserFlag");
        // The extra key is lowercase "moduserflag", unlike the other keys.
        this.modUserFlag =
            this.getIntent().getStringExtra("moduserflag");
        // In the receiver-change flow the default address is not used, so the explicit receiver
        // extras below must be read.
        if("true".equals(modUserFlag)){
            defaultUserFlag="false";
        }
        //防止出现非法调用情况
        boolean arg=false;
        // Each known type needs its own IDs. For example, type "1" with contentId "" shows a toast
        // and finishes, and arg stays false, so the receiver extras are not read.
        if("1".equals(type)){
            if(this.contentId==null || "".equals(contentId)){
                Toast.makeText(this, getString(R.string.paper_book_creat_order_contentId), Toast.LENGTH_LONG).show();
                finish();
            }
            else if(cpId==null || "".equals(cpId)){
                Toast.makeText(this, getString(R.string.paper_book_creat_order_cpId), Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                arg=true;
            }
        }
        else if("2".equals(type)){
            if(cpId==null || "".equals(cpId)){
                Toast.makeText(this, getString(R.string.paper_book_creat_order_cpId), Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                arg=true;
            }
        }
        else if("3".equals(type)){
            if(orderId==null || "".equals(orderId)){
                Toast.makeText(this, getString(R.string.paper_book_creat_order_orderId), Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                arg=true;
            }
        }
        else{
            // Any other value, including null and "4", passes without checks.
            arg=true;
        }
        // The receiver fields are taken from the intent only when validation passed and the
        // default user is not used; otherwise they stay null and go out as null entries.
        if(arg && "false".equals(defaultUserFlag)){
            this.name=getIntent().getStringExtra("name");
            this.phone=getIntent().getStringExtra("phone");
            this.provinceId=getIntent().getStringExtra("provinceId");
            this.cityId=getIntent().getStringExtra("cityId");
            this.areaId=getIntent().getStringExtra("areaId");
            this.address=getIntent().getStringExtra("address");
            this.zipCode=getIntent().getStringExtra("zipCode");
        }

        // 初始化布局
        LinearLayout titleLayout =
                (LinearLayout) findViewById(R.id.secondary_title_layout);
        // Every view below takes its background and text colors from ThemeResources, so they
        // follow the current theme.
        titleLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.title_bar_bg));

        TextView searchGalleryText =
                (TextView) findViewById(R.id.creat_order_comm);
        searchGalleryText.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.block_menu_list));
        searchGalleryText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        // prepare is called before the dialog is shown at the end of onCreate.
        loadingDialog = new LoadingDialog(this, false);

        loadingDialog.prepare();

        /* 添加事件监听器 */
        loadingDialog.setOnDismissListener(new DismissListener(this));

        // The bookshelf button of the shared title bar has no use on this screen, and INVISIBLE
        // keeps its space so the title stays in place.
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(
                View.INVISIBLE);
        // mTitleTextView and mTitleButton belong to the CMActivity title bar.
        mTitleTextView
                .setTextColor(ThemeResources.getColor(R.color.white));
        mTitleTextView.setText(getResources().getString(
                R.string.creat_order_gallery_title_messsage));
        mTitleButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.back_button_background));

        orderLayout = (LinearLayout) findViewById(R.id.creat_order_layout);
        orderLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.list_item_bg));
        // Stays hidden until ResultHandler handles the first successful reply.
        orderLayout.setVisibility(View.INVISIBLE);

        orderScrollView = (ScrollView) findViewById(R.id.creat_order_scorl);

        nameText = (TextView) findViewById(R.id.creat_order_name);
        nameText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        addressLabelText =
                (TextView) findViewById(R.id.creat_order_address_pre);
        addressLabelText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        addressText = (TextView) findViewById(R.id.creat_order_address);
        addressText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        phoneText = (TextView) findViewById(R.id.creat_order_phone);
        phoneText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        zipCodeText = (TextView) findViewById(R.id.creat_order_zipCode);
        zipCodeText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        TextView receiverTypeTextTitle =
                (TextView) findViewById(R.id.creat_order_receivertype_title);
        receiverTypeTextTitle.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        receiverTypeTextTitle.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.block_menu_list));

        TextView cardContentTitleText =
                (TextView) findViewById(R.id.creat_order_cardcontent_title);
        cardContentTitleText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        cardContentTitleText.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.block_menu_list));

        // 修改联系人
        TextView modUserTextButton =
                (TextView) findViewById(R.id.creat_order_moduser_button);
        modUserTextButton.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        modUserTextButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.button_background));
        // setBackgroundDrawable applies the drawable's own padding, so padding is cleared after
        // the background is set.
        modUserTextButton.setPadding(0, 0, 0, 0);
        // Non-focusable, so it does not pull focus away from the receipt title field, which this
        // screen keeps requesting focus for.
        modUserTextButton.setFocusable(false);
        modUserTextButton.setOnClickListener(this.modUserClickListener);

        receiverTypeText =
                (TextView) findViewById(R.id.creat_order_receiverType);
        receiverTypeText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        cpNameText = (TextView) findViewById(R.id.creat_order_cpName);
        cpNameText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Gray_Text));

        totalFeeText = (TextView) findViewById(R.id.creat_order_totalFee);
        totalFeeText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        deliverFeeText = (TextView) findViewById(R.id.creat_order_deliverFee);
        deliverFeeText.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        cardContentListLayout =
                (LinearLayout) findViewById(R.id.creat_order_cardcontentlist_layout);

        // 发票抬头
        receiptNameEdit =
                (EditText) findViewById(R.id.receiptName_EditText);
        // onResume and DismissListener request focus again after this, since dialogs and other
        // screens can take it away.
        receiptNameEdit.requestFocus();
        receiptNameEdit.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        receiptNameEdit
                .setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.search_block_editview_style));

        // 是否需要发票
        receiptCheckBox =
                (CheckBox) findViewById(R.id.isNeedReceipt_checkbox);
        receiptCheckBox.setButtonDrawable(ThemeResources
                .getDrawable(R.drawable.checkbox_selector_create_order));

        // 根据CheckBox设置EditText的状态
        receiptNameEdit.setEnabled(false);
        /* 添加事件监听器 */
        this.receiptCheckBox
                .setOnCheckedChangeListener(new ReceiptCheckListener(this));
        // The field starts disabled; ReceiptCheckListener enables it when the box is checked.
        this.receiptNameEdit
                .setOnClickListener(new ReceiptNameClickListener(this));
        this.receiptNameEdit
                .setOnKeyListener(new ReceiptNameKeyListener(this));

        commitButton =
                (Button) findViewById(R.id.creat_order_commit_button);
        commitButton.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        commitButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.button_background));
        commitButton.setPadding(0, 0, 0, 0);
        commitButton.setOnClickListener(new CommitClickListener(this));

        TextView needReceiptTextTitle =
                (TextView) findViewById(R.id.need_receipt);
        needReceiptTextTitle.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        TextView receiptNameLabel =
                (TextView) findViewById(R.id.receiptName_Text);
        receiptNameLabel.setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        orderListView =
            (ListView) findViewById(R.id.shoppingcart_content_item_listview);
        // The divider takes the page background color, so items are separated by a band of
        // background.
        orderListView.setDivider(new ColorDrawable(ThemeResources
                .getColor(R.color.Page_Background)));
        // A cache color hint that matches the background avoids a differently colored flash while
        // the list scrolls.
        orderListView.setCacheColorHint(ThemeResources
                .getColor(R.color.Page_Background));

        // ResultHandler dismisses the loading dialog when the first reply arrives.
        loadingDialog.show();

        // 走修改联系人流程
        if("true".equals(modUserFlag)){
            // The receiver-change flow sends type "4" with the picked receiver instead of the
            // intent's type.
            new OrderRequest(this, resultHandler)
            .sendRequest(buildRequestBundle("4", contentId,"+1",cpId,orderId,defaultUserFlag,name,phone,addressId,provinceId,cityId,areaId,address,zipCode));
        }
        // 走非修改联系人流程
        else{
            new OrderRequest(this, resultHandler)
            .sendRequest(buildRequestBundle(type, contentId,"+1",cpId,orderId,defaultUserFlag,name,phone,addressId,provinceId,cityId,areaId,address,zipCode));
        }

        // add reqest in list
        requestTypes.add(type);
    }

    /**
     * 将文本包装为灰色字体
     * @param text
     * @return
     */
    static String grayText(String text)
    {
        // Wraps text in a font tag for Html.fromHtml; the text is inserted unescaped, so any
        // markup it contains is interpreted. For example, grayText("Phone:") becomes the font tag
        // around "Phone:".
        return "<font color='#868686'>" + text + "</font>";
    }

    /**
     * 显示连接中等待框
     * @param hint
     */
    private void showConnectDialog(String hint)
    {
        // Concatenating with "" turns a null hint into the text "null" instead of throwing.
        this.connectDialog =
                LoadingDialog
                        .show(this, "" + hint, false,
                                false);
    }

    /**
     * 显示请求中等待框
     * @param hint
     */
    void showRequestDialog(String hint)
    {
        this.requestDialog =
                LoadingDialog
                        .show(this, "" + hint, false,
                                false);
    }

    void dismissConnectDialog()
    {
        // Clearing the reference makes repeated dismiss calls no-ops, which matters because
        // ResultHandler dismisses all three dialogs on every reply.
        if (this.connectDialog != null)
        {
            this.connectDialog.dismiss();
            this.connectDialog = null;
        }
    }

    void dismissRequestDialog()
    {
        if (this.requestDialog != null)
        {
            this.requestDialog.dismiss();
            this.requestDialog = null;
        }
    }

    void dismissLoadingDialog()
    {
        // The loading dialog is only dismissed, never nulled here, because ResultHandler reads a
        // null loadingDialog as the sign that onDestroy has run.
        if (this.loadingDialog != null && this.loadingDialog.isShowing())
        {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * These three setters exist for ResultHandler, which is a static class working on this
     * instance's state.
     */
    void resetRequestInFlight()
    {
        this.requestInFlight = false;
    }

    void clearFirstLoad()
    {
        this.firstLoad = false;
    }

    void markPendingRetry()
    {
        this.pendingRetry = true;
    }

    /**
     * 修改内容数量（请求类型3）
     * @param contentCntDelta
     * @param itemContentId
     */
    void changeContentCount(String contentCntDelta, String itemContentId)
    {
        // 上一个请求未返回时不再发起
        if (!requestInFlight)
        {
            // Sends type "3" with the tapped item's contentId and the signed delta, and uses
            // responseOrderId so the change applies to the order the server returned. For example,
            // plus on an item sends delta "+1". The visible count changes only when the reply
            // rebuilds the list.
            pendingRetry = false;
            showConnectDialog(getString(R.string.alert_connect_netwrok));
            new OrderRequest(this, resultHandler)
            .sendRequest(buildRequestBundle("3", itemContentId,contentCntDelta,cpId,responseOrderId,defaultUserFlag,name,phone,addressId,provinceId,cityId,areaId,address,zipCode));
            requestTypes.add("3");
            requestInFlight = true;
        }
    }

    /**
     * 按当前请求类型增加一件内容
     */
    void addContentCount()
    {
        // Repeats the current request type with a delta of "+1", under the same in-flight guard as
        // changeContentCount.
        if (!requestInFlight)
        {
            pendingRetry = false;
            showConnectDialog(getString(R.string.alert_connect_netwrok));
            new OrderRequest(this, resultHandler)
            .sendRequest(buildRequestBundle(type, contentId,"+1",cpId,orderId,defaultUserFlag,name,phone,addressId,provinceId,cityId,areaId,address,zipCode));
            requestTypes.add(type);
            requestInFlight = true;
        }
    }

    /**
     * 解析订单返回并刷新界面
     * 
     * @param responseTree
     */
    void showOrderInfo(ResponseTree responseTree)
    {
        new OrderResponseParser();
        // The cart and the order detail are both required; if either one fails to parse, only the
        // error toast at the end is shown.
        cartItems = OrderResponseParser.parseCartItems(responseTree);
        orderDetail = OrderResponseParser.parseOrderDetail(responseTree);
        if (cartItems != null && orderDetail != null)
        {
            // Receiver info is optional. Without it, the receiver views keep whatever text they
            // already showed.
            receiverInfo = OrderResponseParser.parseReceiverInfo(responseTree);
            if (receiverInfo != null)
            {
                // 收件人
                String receiverName = receiverInfo.getName();
                // An empty or missing name, phone or zip code is replaced by the same placeholder
                // resource string.
                if (receiverName == null || "".equals(receiverName))
                {
                    receiverName = getString(R.string.paperbookprice_user_errormessage);
                }
                nameText.setText(Html.fromHtml(grayText(getString(R.string.creat_order_name_msg))
                        + receiverName));

                // 地址
                String detailAddress = receiverInfo.getAddress();
                String fullAddress;
                // Province, city and area names are joined in front of the street address without
                // separators, and a missing name counts as "". For example, "P", "C", null and
                // "Road 1" give "PCRoad 1". An empty street address shows the placeholder even
                // when the names are present.
                if (detailAddress != null && !"".equals(detailAddress))
                {
                    String provinceName = receiverInfo.getProvinceName();
                    String cityName = receiverInfo.getCityName();
                    String areaName = receiverInfo.getAreaName();
                    fullAddress = (provinceName == null ? "" : provinceName)
                            + (cityName == null ? "" : cityName)
                            + (areaName == null ? "" : areaName)
                            + detailAddress;
                }
                else
                {
                    fullAddress = getString(R.string.paperbookprice_user_errormessage);
                }
                // The address label is HTML, but the address itself goes in as plain text, so
                // markup in a server address is not interpreted.
                addressLabelText.setText(Html.fromHtml(grayText(getString(R.string.creat_order_address_msg))));
                addressText.setText(fullAddress);

                // 电话号码
                String receiverPhone = receiverInfo.getPhone();
                if (receiverPhone == null || "".equals(receiverPhone))
                {
                    receiverPhone = getString(R.string.paperbookprice_user_errormessage);
                }
                phoneText.setText(Html.fromHtml(grayText(getString(R.string.creat_order_phone_msg))
                        + receiverPhone));

                // 邮政编码
                String receiverZipCode = receiverInfo.getZipCode();
                if (receiverZipCode == null || "".equals(receiverZipCode))
                {
                    receiverZipCode = getString(R.string.paperbookprice_user_errormessage);
                }
                zipCodeText.setText(Html.fromHtml(grayText(getString(R.string.creat_order_zipCode_msg))
                        + receiverZipCode));
            }
            if (orderDetail != null)
            {
                // Refreshed on every successful reply, so later count changes and commits use the
                // server's current order ID.
                responseOrderId = orderDetail.getOrderId();

                String receiverType = orderDetail.getReceiverType();
                if (receiverType != null && !"".equals(receiverType))
                {
                    receiverTypeText.setText(receiverType);
                }
                else
                {
                    receiverTypeText.setText(getString(R.string.paperbookprice_user_errormessage));
                }

                String cpName = orderDetail.getCpName();
                String cpNameHint;
                // The provider line is built from two resource strings around the provider name;
                // an empty name gives an empty line.
                if (cpName != null && !"".equals(cpName))
                {
                    cpNameHint = getString(R.string.creat_order_cpName_msg1) + cpName
                            + getString(R.string.creat_order_cpName_msg2) + "\uff1a";
                }
                else
                {
                    cpNameHint = "";
                }
                cpNameText.setText(Html.fromHtml(grayText(cpNameHint)));

                String totalFee = orderDetail.getTotalFee();
                String totalFeeHint;
                // A present fee is formatted by UrlChecker.formatPrice and followed by the unit. A
                // missing fee shows the label and unit with no amount.
                if (totalFee != null && !"".equals(totalFee))
                {
                    totalFeeHint = getString(R.string.creat_order_totalFee_msg)
                            + UrlChecker.formatPrice(totalFee)
                            + getString(R.string.paperbookprice_units_price);
                }
                else
                {
                    totalFeeHint = getString(R.string.creat_order_totalFee_msg)
                            + getString(R.string.paperbookprice_units_price);
                }
                totalFeeText.setText(totalFeeHint);

                // An empty cart leaves the card content layout visible and the list with its
                // previous adapter.
                if (cartItems.size() > 0)
                {
                    cardContentListLayout.setVisibility(View.GONE);
                    // The list itself stays unfocusable, so focus and touches go to the row
                    // buttons and the receipt field.
                    orderListView.setFocusable(false);
                    orderListView.setFocusableInTouchMode(false);
                    orderAdapter = new OrderItemAdapter(this, this, cartItems);
                    orderListView.setAdapter(orderAdapter);
                    ListViewHelper.adjustHeight(orderListView);
                    // The button label follows the order mode that commitOrder later acts on; any
                    // other mode leaves the label unchanged.
                    if ("0".equals(orderDetail.getOrderMode()))
                    {
                        commitButton.setText(getString(R.string.creat_order_commit_button_text1));
                    }
                    else if ("1".equals(orderDetail.getOrderMode()))
                    {
                        commitButton.setText(getString(R.string.creat_order_commit_button_text2));
                    }
                }

                String deliverFee = orderDetail.getDeliverFee();
                String deliverFeeHint;
                if (deliverFee != null && !"".equals(deliverFee))
                {
                    deliverFeeHint = getString(R.string.creat_order_deliverFee_msg)
                            + UrlChecker.formatPrice(deliverFee)
                            + getString(R.string.paperbookprice_units_price);
                }
                else
                {
                    deliverFeeHint = getString(R.string.creat_order_deliverFee_msg)
                            + getString(R.string.paperbookprice_units_price);
                }
                deliverFeeText.setText(deliverFeeHint);

                // 发票信息
                String needReceipt = orderDetail.getNeedReceipt();
                // For types other than "3" and "4", the box is restored from the user's last
                // choice, and null counts as unchecked. For "3" and "4", the server's saved
                // receipt state and title are used. setChecked fires ReceiptCheckListener, which
                // also updates receiptChecked and enables or disables the title field.
                if (!"3".equals(type) && !"4".equals(type))
                {
                    if ("true".equals(receiptChecked))
                    {
                        receiptCheckBox.setChecked(true);
                    }
                    else
                    {
                        receiptCheckBox.setChecked(false);
                    }
                }
                else
                {
                    // When needReceipt is anything other than "1", the box keeps its current
                    // state.
                    if ("1".equals(needReceipt))
                    {
                        receiptCheckBox.setChecked(true);
                    }
                    String savedReceiptName = orderDetail.getReceiptName();
                    if (savedReceiptName != null && !"".equals(savedReceiptName))
                    {
                        receiptNameEdit.setText(savedReceiptName);
                    }
                }
            }
        }
        else
        {
            // The network error toast appears, but ResultHandler still reveals the layout and
            // clears firstLoad, because the reply status was "0".
            Toast.makeText(this,
                    getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 提交订单
     */
    void commitOrder()
    {
        if (orderDetail != null)
        {
            // The title is read even when no receipt is wanted. It is trimmed and cut to its first
            // 20 characters, so a 25-character title keeps characters 0 to 19.
            receiptName = receiptNameEdit.getText().toString().trim();
            if (receiptName != null && !"".equals(receiptName))
            {
                // 发票抬头最多20个字符
                if (receiptName.length() > 20)
                {
                    receiptName = receiptName.substring(0, 20);
                }
            }
            else
            {
                receiptName = getString(R.string.receiptname_default_value);
            }
            if (receiptCheckBox.isChecked())
            {
                isNeedReceipt = "1";
            }
            else
            {
                isNeedReceipt = "0";
            }
            // Mode "0" commits from this screen after a confirmation dialog, and needs both
            // responseOrderId and type.
            if ("0".equals(orderDetail.getOrderMode()))
            {
                if (responseOrderId != null && type != null && isNeedReceipt != null)
                {
                    ConfirmDialog commitDialog = new ConfirmDialog(this, 2);
                    commitDialog.setTitleText(R.string.check_user_auth_message_title_20068)
                            .setMessage(R.string.postrequest_commit_order_messsage)
                            .setPositiveButton(R.string.postrequest_commit_order_positivebutton,
                                    new CommitConfirmListener(this, commitDialog))
                            .setNegativeButton(R.string.postrequest_commit_order_negativebutton,
                                    new CommitCancelListener(this, commitDialog));
                    // Cancelable, so back or an outside tap closes the dialog without committing,
                    // just like the negative button.
                    commitDialog.setCancelable(true);
                    commitDialog.show();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.paper_book_creat_order_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else if ("1".equals(orderDetail.getOrderMode()))
            {
                // 跳转到确认订单页面
                Intent intent = new Intent(this, PaperBookConfirmOrder.class);
                intent.putExtra("type", type);
                intent.putExtra("orderId", responseOrderId);
                intent.putExtra("isNeedReceipt", isNeedReceipt);
                intent.putExtra("receiptName", receiptName);
                intent.putExtra("channelId", ChannelConfig.getChannelId());
                intent.putExtra("needAfirm", "1");
                startActivity(intent);
                finish();
            }
            else
            {
                // Any other order mode, or no parsed order detail, cannot be committed and only
                // shows the failure toast.
                Toast.makeText(this, getString(R.string.paper_book_creat_order_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.paper_book_creat_order_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解析地址信息
     * 
     * @param responseTree
     * @return
     */
    ArrayList parseAddressList(ResponseTree responseTree)
    {
        // A null tree gives an empty list. Each RecepterInfo node under the fixed path becomes one
        // RecipientAddress, and each field is the value of the first child with that name.
        ArrayList addressList = new ArrayList();
        if (responseTree != null)
        {
            try
            {
                ArrayList cpAddr =
                        responseTree
                                .getNodes("Response.GetUserAddressListRsp.CpAddressInfoList.CpAddressInfo.RecepterInfoList.RecepterInfo");
                // Addresses from every CpAddressInfo under the path end up in one flat list, in
                // document order.
                if ((cpAddr != null) && (cpAddr.size() > 0))
                {
                	
                    for (int j = 0; j < cpAddr.size(); ++j)
                    {
                        RecipientAddress temp =
                                new RecipientAddress();
                        ResponseNode node = (ResponseNode) cpAddr.get(j);
                        // 地址ID
                        ArrayList items = node.getChildren("addressId");
                        String temp_id =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setAddressId(temp_id);
                        // 名字
                        items = node.getChildren("name");
                        String temp_name =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setName(temp_name);
                        // 省份ID
                        items = node.getChildren("provinceId");
                        String temp_provinceId =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setProvinceId(temp_provinceId);
                        // 省份名字
                        items = node.getChildren("provinceName");
                        String temp_provinceName =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setProvinceName(temp_provinceName);
                        // 市ID
                        items = node.getChildren("cityId");
                        String temp_cityId =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setCityId(temp_cityId);
                        // 市名
                        items = node.getChildren("cityName");
                        String temp_cityName =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setCityName(temp_cityName);
                        // 区ID
                        items = node.getChildren("areaId");
                        String temp_areaId =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setAreaId(temp_areaId);
                        // 区名字
                        items = node.getChildren("areaName");
                        String temp_areaName =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setAreaName(temp_areaName);

                        // 地址字符串
                        items = node.getChildren("address");
                        String temp_address =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setAddress(temp_address);
                        // 电话号码
                        items = node.getChildren("phone");
                        String temp_phone =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setPhone(temp_phone);
                        // zipCode邮政编码
                        items = node.getChildren("zipCode");
                        String temp_zipCode =
                                ((ResponseNode) items.get(0)).getValue();
                        temp.setZipCode(temp_zipCode);
                        addressList.add(temp);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(PaperBookCreatOrder.this,
                        this.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
            }
        }
        return addressList;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Nulling the loading dialog after dismissing it is the signal ResultHandler checks to
        // drop replies that arrive after the screen is gone.
        if (loadingDialog != null)
        {
            if (this.loadingDialog.isShowing())
            {
                this.loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        // requestTypes is static, so clearing it empties the queue for every instance of this
        // screen.
        if (requestTypes != null)
        {
            requestTypes.clear();
        }

        // 状态初始化
        this.state = 0;

        // The view references are dropped here; ResultHandler's early return keeps late replies
        // from touching them.
        orderLayout = null;

        cardContentListLayout = null;

        orderScrollView = null;

        nameText = null;

        addressLabelText = null;

        addressText = null;

        phoneText = null;

        zipCodeText = null;

        receiverTypeText = null;

        cpNameText = null;

        totalFeeText = null;

        deliverFeeText = null;

        receiptCheckBox = null;

        receiptNameEdit = null;

        commitButton = null;

        orderDetail = null;

        receiverInfo = null;

        cartItems = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A back press finishes the RecipientInfo and AddressManagement screens if they are open,
        // then this one, and is consumed. The check uses event.getKeyCode rather than the keyCode
        // parameter.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (RecipientInfo.getInstance() != null)
                {
                    RecipientInfo.getInstance().finish();
                }
                if (AddressManagement.getInstance() != null)
                {
                    AddressManagement.getInstance().finish();
                }
                exitPending = true;
            }
            // finish runs for every back event that reaches this method, whether it is a press or
            // a release.
            this.finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // 屏蔽菜单键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // A back release after a press repeats finish and clears the flag. Every back release is
        // consumed, so the superclass never sees it.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP))
        {
            if (exitPending)
            {
                exitPending = false;
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        // After returning from the address picker or a dialog, focus goes back to the receipt
        // title field.
        super.onResume();
        // 焦点修正
        if (this.receiptNameEdit != null)
        {
            this.receiptNameEdit.requestFocus();
        }
    }

    /**
     * Receives the order replies: a created or changed order is shown (the first failure closes
     * the screen), a committed one closes it.
     */
    static final class ResultHandler extends Handler
    {
        /**
         * The handler holds this activity directly, so replies always reach this instance's
         * fields.
         */
        private final PaperBookCreatOrder order;

        ResultHandler(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // A null loading dialog means onDestroy has run, so the reply is dropped before any
            // view is touched.
            if (order.loadingDialog == null)
            {
                return;
            }
            // A status of "0" is handled as success; any other value is mapped to a message by
            // ErrorMessages.
            String status = msg.getData().getString("status");
            // Every reply closes all three waiting dialogs, whichever one is showing.
            order.dismissLoadingDialog();
            order.dismissConnectDialog();
            order.dismissRequestDialog();
            // The request code of the class that sent the request decides whether this is an order
            // reply or a commit reply.
            if (msg.what == OrderRequest.REQUEST_CODE)
            {
                // The in-flight flag is cleared on success and on failure alike, so the count
                // buttons work again after any reply.
                order.resetRequestInFlight();
                // Removes the oldest queued request type; one entry is removed for each order
                // reply.
                requestTypes.poll();
                if ("0".equals(status))
                {
                    order.showOrderInfo((ResponseTree) msg.obj);
                    order.orderLayout.setVisibility(View.VISIBLE);
                    order.clearFirstLoad();
                }
                else
                {
                    Toast.makeText(order, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
                    // A failure before anything has been shown closes the screen. A later failure
                    // keeps the last order on screen and marks a pending retry.
                    if (order.firstLoad)
                    {
                        order.finish();
                    }
                    else
                    {
                        order.markPendingRetry();
                    }
                }
            }
            else if (msg.what == ConfirmOrderPresenter.REQUEST_CODE)
            {
                // A committed order closes the screen. A failed commit only shows the message, so
                // the user can commit again.
                if ("0".equals(status))
                {
                    Toast.makeText(order, R.string.shop_order_submitted, Toast.LENGTH_LONG).show();
                    order.finish();
                }
                else
                {
                    Toast.makeText(order, ErrorMessages.getMessage(status), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * When the loading dialog goes away the receipt title field gets the focus back.
     */
    static final class DismissListener implements DialogInterface.OnDismissListener
    {
        private final PaperBookCreatOrder order;

        DismissListener(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // onDestroy nulls the field and also dismisses this dialog, so the dismissal can
            // arrive after the field is gone.
            if (order.receiptNameEdit != null)
            {
                order.receiptNameEdit.requestFocus();
            }
        }
    }

    /**
     * Changing the receiver picks one of the account's addresses; the chosen one comes back in
     * onActivityResult.
     */
    static final class ModUserClickListener implements View.OnClickListener
    {
        private final PaperBookCreatOrder order;

        ModUserClickListener(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public void onClick(View v)
        {
            // The picker gets the server's order ID under "orderId". Request code 0 is not checked
            // by onActivityResult, which accepts any OK result.
            Intent intent = new Intent(order, AddressManagement.class);
            intent.putExtra("type", order.type);
            intent.putExtra("contentId", order.contentId);
            intent.putExtra("cpId", order.cpId);
            intent.putExtra("orderId", order.responseOrderId);
            order.startActivityForResult(intent, 0);
        }
    }

    /**
     * The receipt title can be typed only while a receipt is wanted.
     */
    static final class ReceiptCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        private final PaperBookCreatOrder order;

        ReceiptCheckListener(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The choice is kept as a string because showOrderInfo compares it with "true" to
            // restore the box after a reply.
            order.receiptChecked = String.valueOf(isChecked);
            order.receiptNameEdit.setEnabled(isChecked);
        }
    }

    /**
     * A tap on the receipt title field while no receipt is wanted asks for one.
     */
    static final class ReceiptNameClickListener implements View.OnClickListener
    {
        private final PaperBookCreatOrder order;

        ReceiptNameClickListener(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public void onClick(View v)
        {
            // Checking the box enables the field through ReceiptCheckListener before focus is
            // requested.
            if (!order.receiptCheckBox.isChecked())
            {
                order.receiptCheckBox.setChecked(true);
            }
            order.receiptNameEdit.requestFocus();
        }
    }

    /**
     * Enter in the receipt title field closes the keyboard.
     */
    static final class ReceiptNameKeyListener implements View.OnKeyListener
    {
        private final PaperBookCreatOrder order;

        ReceiptNameKeyListener(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the Enter release hides the keyboard and is consumed; the Enter press and other
            // keys go to the field as usual.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
            {
                InputMethodManager imm = (InputMethodManager) order.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    /**
     * The commit button only delegates; commitOrder decides between the confirm dialog, the
     * confirm screen and a failure toast.
     */
    static final class CommitClickListener implements View.OnClickListener
    {
        private final PaperBookCreatOrder order;

        CommitClickListener(PaperBookCreatOrder order)
        {
            this.order = order;
        }

        @Override
        public void onClick(View v)
        {
            order.commitOrder();
        }
    }

    /**
     * Confirming commits the order on this screen (order mode "0").
     */
    static final class CommitConfirmListener implements View.OnClickListener
    {
        private final PaperBookCreatOrder order;

        private final ConfirmDialog dialog;

        CommitConfirmListener(PaperBookCreatOrder order, ConfirmDialog dialog)
        {
            this.order = order;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // The confirmation dialog closes first, then the request dialog stays up until
            // ResultHandler receives the ConfirmOrderPresenter reply.
            dialog.dismiss();
            order.showRequestDialog(order.getString(R.string.alert_connect_netwrok));
            // These are the same keys and values that the mode "1" path passes to
            // PaperBookConfirmOrder, without "needAfirm".
            Bundle bundle = new Bundle();
            bundle.putString("orderId", order.responseOrderId);
            bundle.putString("type", order.type);
            bundle.putString("isNeedReceipt", order.isNeedReceipt);
            bundle.putString("receiptName", order.receiptName);
            bundle.putString("channelId", ChannelConfig.getChannelId());
            new ConfirmOrderPresenter(order, order.resultHandler).sendRequest(bundle);
        }
    }

    /**
     * Cancelling only closes the dialog; the order stays uncommitted and the screen keeps its
     * state.
     */
    static final class CommitCancelListener implements View.OnClickListener
    {
        private final PaperBookCreatOrder order;

        private final ConfirmDialog dialog;

        CommitCancelListener(PaperBookCreatOrder order, ConfirmDialog dialog)
        {
            this.order = order;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }

    /**
     * The books of the order with their count, which minus and plus change on the server.
     */
    static final class OrderItemAdapter extends BaseAdapter
    {
        private final PaperBookCreatOrder order;

        private final LayoutInflater inflater;

        /**
         * The same list object as the activity's cartItems at construction time; a later reply
         * builds a new adapter instead of changing this one.
         */
        private final ArrayList items;

        OrderItemAdapter(PaperBookCreatOrder order, Context context, ArrayList items)
        {
            this.order = order;
            this.inflater = LayoutInflater.from(context);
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
            // Positions serve as IDs, since the list is replaced as a whole after each reply.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, so every view and listener is set again on each call to
            // point at the current book.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.creat_order_item, parent, false);
            final OrderBook book = (OrderBook) items.get(position);
            TextView name = (TextView) row.findViewById(R.id.creat_order_item_name);
            name.setText(book.name);
            name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            TextView price = (TextView) row.findViewById(R.id.creat_order_item_price);
            price.setText(UrlChecker.formatPrice(book.price) + order.getString(R.string.paperbookprice_units_price));
            price.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            TextView count = (TextView) row.findViewById(R.id.creat_order_item_count);
            count.setText(String.valueOf(book.count));
            count.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            Button minus = (Button) row.findViewById(R.id.creat_order_item_minus);
            // Minus is disabled at a count of 1, so the UI never asks for less than one copy. A
            // count of 2 enables it, and one tap sends "-1".
            minus.setEnabled(book.count > 1);
            minus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The count is not changed locally; the tap asks the server, and the reply
                    // redraws the row.
                    order.changeContentCount("-1", book.contentId);
                }
            });
            Button plus = (Button) row.findViewById(R.id.creat_order_item_plus);
            plus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    order.changeContentCount("+1", book.contentId);
                }
            });
            // Both buttons are made non-focusable; focusable child views in a ListView row take
            // focus and clicks away from the row.
            for (Button button : new Button[] { minus, plus })
            {
                button.setFocusable(false);
                button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
                button.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            }
            return row;
        }
    }
}
