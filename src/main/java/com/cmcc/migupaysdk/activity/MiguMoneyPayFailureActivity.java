/*
 * Shows the failure screen for a coin payment. initData pulls the request and ask-response objects
 * out of the intent extras and binds the views. initView hides the back arrow and sets the title,
 * and initEvent wires the buttons. "Pay again" just finishes this screen, revealing the one below
 * it. "Cancel" builds a cancel result from both parameter objects and hands it to PayResultIntent.
 * The system back key is ignored.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.util.ResourceUtil;

/**
 * 支付失败界面
 */
public class MiguMoneyPayFailureActivity extends BaseActivity {

    /**
     * Using this as the Context in a field initializer works because ResourceUtil first receives
     * it in onCreate, after the activity is attached.
     */
    private Context context = this;

    //请求参数
    private PayRequestParams payRequestParams;
    /**
     * Supplies only the order id for the cancel result; every other value comes from
     * payRequestParams.
     */
    private PayAskResponseParams payAskResponseParams;

    private ImageView ivTitleBack;
    private TextView tvTitleName;
    private Button btnPayCancel, btnPayAgain;//取消支付 重新支付

    /**
     * 生命周期构建
     * @param savedInstanceState 实例化对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_failure"));

        initData();
        initView();
        initEvent();
    }

    /**
     * 禁止按返回键
     */
    @Override
    public void onBackPressed() {
        //禁止按返回键
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // getExtras returns null when the intent has no extras, and this line then throws. A
        // missing key yields null, which the cast passes through until sendPayCancel dereferences
        // it.
        this.payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        this.payAskResponseParams = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");

        // Views are bound here, after setContentView, because findViewById only finds views in the
        // inflated layout.
        this.ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        this.tvTitleName = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        this.btnPayCancel = (Button) findViewById(ResourceUtil.getId(context, "btn_pay_cancel"));
        this.btnPayAgain = (Button) findViewById(ResourceUtil.getId(context, "btn_pay_again"));
    }

    /**
     * 初始化整体布局组件
     */
    private void initView() {
        ivTitleBack.setVisibility(View.INVISIBLE);
        // This setText overload takes a string resource id, which getStringId resolves by name.
        tvTitleName.setText(ResourceUtil.getStringId(context, "pay_failure_title"));
    }

    /**
     * 初始化事件组件
     */
    private void initEvent() {
        btnPayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the previous activity in the stack, such
                // as the payment screen, becomes visible again.
                finish();
            }
        });

        btnPayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPayCancel();
            }
        });
    }

    /**
     * 发送支付取消结果
     */
    private void sendPayCancel() {
        /**
         *  com.code : 6001    用户中途取消
         *  com.message : 用户中途取消
         *  com.otherType : 6  咪咕币
         *  com.orderResult : 2  失败
         *  com.otherPrice : 咪咕币支付总价
         *  com.totalPrice : 总价格
         *  com.orderId ： 订单号
         *  com.transactionID : 咪咕订单号
         */
        PayResultXMLParams payResultXMLParams = new PayResultXMLParams();
        // The order id comes from the ask response and the transaction id from the original
        // request, so both objects must be present.
        payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
        payResultXMLParams.setTransactionID(payRequestParams.getTransactionId());
        payResultXMLParams.setOrderResult("2");
        payResultXMLParams.setCode("6001");
        payResultXMLParams.setMessage("用户中途取消");
        payResultXMLParams.setOtherType("6");
        // The total and the coin-paid price both take the request total, so the reported coin
        // share is the whole order.
        payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
        payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());

        /**
         * 发送支付结果
         */
        PayResultIntent payIntent = PayResultIntent.getInstance();
        // Delivery is left to the shared PayResultIntent instance.
        payIntent.sendIntent(context, payResultXMLParams);
    }

}
