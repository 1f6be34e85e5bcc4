/*
 * Shows the success screen for a coin payment. initData reads the request and ask-response objects
 * from the intent extras and binds the views. initView hides the back arrow, sets the title, and
 * shows the paid amount taken from the request's total price. Confirm builds a success result from
 * both objects and hands it to PayResultIntent. The system back key is ignored, so confirm is the
 * way to report the outcome.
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
import com.cmcc.migupaysdk.util.FormatValueStringUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;

/**
 * 支付成功界面
 */
public class MiguMoneyPaySuccessActivity extends BaseActivity {

    /**
     * Safe to use for ResourceUtil calls because these happen only from onCreate, once the
     * activity has a base context.
     */
    private Context context = this;

    //请求参数
    private PayRequestParams payRequestParams;
    private PayAskResponseParams payAskResponseParams;

    private ImageView ivTitleBack;
    private TextView tvTitleName;

    private TextView tvPayNumber;//支付咪咕币数量
    private Button btnConfirm;//确认按钮

    /**
     * 生命周期构建
     * @param savedInstanceState 实例对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView for the no-title feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_success"));

        initData();
        initView();
        initEvent();
    }

    /**
     * 禁止按返回键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // getExtras returns null when no extras were passed, so launching without both objects
        // throws here or later, when initView or sendPaySuccess read them.
        payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        payAskResponseParams = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");

        ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        tvTitleName = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        tvTitleName = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        tvPayNumber = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_number"));
        btnConfirm = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
    }

    /**
     * 初始化整体布局组件
     */
    private void initView() {

        ivTitleBack.setVisibility(View.INVISIBLE);
        tvTitleName.setText(ResourceUtil.getStringId(context, "pay_success_title"));
        // The text is built as label, then formatted amount, then unit. Long.parseLong needs a
        // plain integer string: "1500" is shown, while "15.00" or a null price throws
        // NumberFormatException and stops the screen from building.
        tvPayNumber.setText(getString(ResourceUtil.getStringId(context, "pay_migu_money_number"))
                + FormatValueStringUtil.fomatLongString(Long.parseLong(payRequestParams.getTotalPrice()))
                + getString(ResourceUtil.getStringId(context, "migu_money_unit")));
    }

    /**
     * 初始化事件组件
     */
    private void initEvent() {
        // The click only reports the result; this activity itself does not call finish here.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //发送支付成功结果
                sendPaySuccess();
            }
        });
    }

    /**
     * 发送支付成功结果
     */
    private void sendPaySuccess() {
        /**
         *  com.code : 200    支付成功
         *  com.message : 支付成功
         *  com.otherType : 6  咪咕币
         *  com.orderResult : 1  成功
         *  com.otherPrice : 咪咕币支付总价
         *  com.totalPrice : 总价格
         *  com.orderId ： 订单号
         *  com.transactionID : 咪咕订单号
         */
        PayResultXMLParams payResultXMLParams = new PayResultXMLParams();
        // The order id comes from the ask response and the transaction id from the request,
        // matching the failure screen's layout.
        payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
        payResultXMLParams.setTransactionID(payRequestParams.getTransactionId());
        // Apart from code "200", result "1" and message, these fields are set exactly as on the
        // failure screen.
        payResultXMLParams.setOrderResult("1");
        payResultXMLParams.setCode("200");
        payResultXMLParams.setMessage("支付成功");
        payResultXMLParams.setOtherType("6");
        // Both prices take the request total, so the coin share reported equals the whole order.
        payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());  //总的价格
        payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());  //支付其余价格

        /**
         * 发送支付结果
         */
        PayResultIntent payIntent = PayResultIntent.getInstance();
        // The result is sent through the shared PayResultIntent instance.
        payIntent.sendIntent(context, payResultXMLParams);
    }
}
