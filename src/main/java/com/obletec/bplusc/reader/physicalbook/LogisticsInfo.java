/*
 * Shows the delivery records of the order whose ID arrives in the "ORDERID" intent extra. onCreate
 * checks the network and shows a loading dialog. While no request is outstanding, onResume shows a
 * loading layout and calls requestLogistics, which sends the order ID through
 * LogisticsInfoPresenter with dataHandler as the reply target. On status "0", LogisticsDataHandler
 * parses the reply into logisticsData, swaps in the order page layout with initLogisticsViews and
 * fills it with showLogisticsData; on any other status it shows the error and closes the screen. A
 * static field keeps one instance open at a time.
 */
package com.obletec.bplusc.reader.physicalbook;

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
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.TitleBarLayout;
import com.obletec.bplusc.presenter.LogisticsInfoPresenter;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.physicalbook.adapter.LogisticsListAdapter;
import com.obletec.bplusc.reader.physicalbook.data.LogisticsData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

public class LogisticsInfo extends CMActivity
{
    /** 当前显示的LogisticsInfo实例 */
    protected static LogisticsInfo activeInstance;
    
    /** 加载数据时显示的视图 */
    protected LoadingCancelView loadingCancelView;
    
    /** 加载信息提示框 */
    public LoadingDialog loadingDialog;
    
    /** 顶部标题栏 */
    public TitleBarLayout titleBar = null;
    
    /**
     * Created again in each showLogisticsData call; its listAdapter field produces the row views.
     */
    public LogisticsListAdapter adapter;
    
    /** 物流信息列表框 */
    ScrollView scrollView;
    LinearLayout listLayout;
    TextView orderIdText;
    TextView cpNameText;
    
    /** 物流信息的数据 */
    LogisticsData logisticsData;
    
    /** 用于保存传递进来的订单编号 */
    String orderId;
    
    /** 用以保存加载状态 */
    boolean requesting = false;
    
    /** 标识back键是否按下 */
    private boolean backPressed = false;
    /**
     * Set to 1 once loading starts in onCreate and back to 0 in onDestroy.
     */
    private int state = 0;
    
    // 实例化Handler，用于获取子线程传回的物流信息的处理
    private Handler dataHandler = new LogisticsDataHandler(this);

    /**
     * 向服务器请求数据
     */
    final void requestLogistics()
    {
        // 标识正在加载数据
        loadingDialog.show();
        // Only the failure path resets this, so after a successful reply it stays true and a later
        // onResume does not reload the data.
        requesting = true;
        // 向服务器发出数据请求
        Bundle bundle = new Bundle();
        LogisticsInfoPresenter LogisticsPresenter = new LogisticsInfoPresenter(this, dataHandler);
        bundle.putString("orderId", orderId);
        LogisticsPresenter.sendRequest(bundle);
    }
    
    /**
     * 关闭加载提示
     */
    void dismissLoadingDialog()
    {
        // The null check is needed because loadingDialog is created only when the network check in
        // onCreate passes.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * 初始化物流信息界面
     */
    void initLogisticsViews()
    {
        // Replaces the loading layout shown in onResume, so every view used afterwards, including
        // listLayout, is looked up again after this call.
        setContentView(R.layout.cm_bookstore_orderpage_trading);
        ((TextView)findViewById(R.id.logistics_order_id_text))
                .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        listLayout = (LinearLayout)findViewById(R.id.logistics_list_layout);
        cpNameText = (TextView)findViewById(R.id.cpName);
        cpNameText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        orderIdText = (TextView)findViewById(R.id.logistics_order_id);
        orderIdText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((LinearLayout)findViewById(R.id.secondary_title_layout))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        mTitleTextView.setText(getString(R.string.order_logistics_title));
        mTitleTextView.setTextColor(ThemeResources.getColor(R.color.white));
        ((Button)findViewById(R.id.secondary_title_bookshelf_button))
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_bookshelf_background));
        mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
    }
    
    /**
     * 显示物流信息
     */
    void showLogisticsData()
    {
        // Must run after initLogisticsViews, which sets cpNameText, orderIdText and listLayout.
        cpNameText.setText(logisticsData.getCpName());
        orderIdText.setText(logisticsData.getOrderId());
        String currentOrderId = orderId;
        ArrayList list = logisticsData.getLogisticsList();
        adapter = new LogisticsListAdapter(this, list);
        ListAdapter listAdapter = adapter.listAdapter;
        // 逐条生成物流信息视图并加入列表布局
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // Rows are built straight from the adapter, with no recycled view or parent, and added
            // to a LinearLayout inside the scroll view, so each record gets its own view. With
            // three records, indices 0, 1 and 2 are added in that order, each with focus turned
            // off.
            View view = listAdapter.getView(i, null, null);
            view.setFocusable(false);
            listLayout.addView(view);
        }
    }
    
    /**
     * 解除加载状态
     */
    void resetRequesting()
    {
        requesting = false;
    }

    @Override
    public synchronized void onCreate(Bundle savedInstanceState)
    {
        /** 无标题栏窗口 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        // Same single-instance rule as the publish screen: a new logistics screen finishes the old
        // one.
        if (null != activeInstance && activeInstance != this)
        {
            activeInstance.finish();
            activeInstance = null;
        }
        
        activeInstance = this;
        
        titleBar = new TitleBarLayout(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("ORDERID");
        
        // Without a network the screen shows a toast and finishes, leaving loadingDialog null;
        // finishing from onCreate leads to onDestroy without onResume, so requestLogistics is not
        // called.
        if (!NetworkChecker.getInstance(LogisticsInfo.this).isNetworkAvailable())
        {
            Toast.makeText(LogisticsInfo.this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            loadingDialog = new LoadingDialog(this, false);
            LoadingDialog.prepare();
            loadingDialog.setOnCancelListener(new LogisticsLoadingListener(this));
            // Shown here and then again by requestLogistics when onResume runs.
            loadingDialog.show();
            state = 1;
            
            // Cleared here so that the first onResume sends the request.
            requesting = false;
            activeInstance = this;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        state = 0;
        // Clearing the order ID makes LogisticsDataHandler drop any reply that arrives after
        // destruction.
        orderId = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        
        // A back key down is only recorded; the screen closes on the matching key up, and other
        // keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            backPressed = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        
        return flag;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (backPressed)
            {
                backPressed = false;
                finish();
            }
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }
        
        return flag;
    }
    
    @Override
    public void onResume()
    {
        // On the first pass this swaps in the loading layout, hides its cancel controls, sets a
        // themed background and then requests. Because requesting stays true after a success,
        // returning to the screen keeps the records already shown.
        if (!requesting)
        {
            this.setContentView(R.layout.loading_data_cancel_view);
            loadingCancelView = (LoadingCancelView)findViewById(R.id.loading_data_cancel_view_layout);
            loadingCancelView.hideCancelViews();
            loadingCancelView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

            requestLogistics();
        }
        
        super.onResume();
    }

    /**
     * Receives the delivery records and shows them; a failure is told and closes the screen.
     */
    static final class LogisticsDataHandler extends Handler
    {
        private final LogisticsInfo screen;

        LogisticsDataHandler(LogisticsInfo screen)
        {
            this.screen = screen;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Drops messages with other request codes, and replies that arrive after onDestroy has
            // cleared orderId.
            if (msg.what != LogisticsInfoPresenter.REQUEST_CODE || screen.orderId == null)
            {
                return;
            }
            screen.dismissLoadingDialog();
            String status = msg.getData().getString("status");
            if (!"0".equals(status))
            {
                screen.resetRequesting();
                Toast.makeText(screen, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                screen.finish();
                return;
            }
            // The order matters: the layout is rebuilt before it is filled, because
            // showLogisticsData uses the views that initLogisticsViews looks up.
            screen.logisticsData = LogisticsData.parse((ResponseTree) msg.obj);
            screen.initLogisticsViews();
            screen.showLogisticsData();
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class LogisticsLoadingListener implements DialogInterface.OnCancelListener
    {
        private final LogisticsInfo screen;

        LogisticsLoadingListener(LogisticsInfo screen)
        {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            screen.finish();
        }
    }
}
