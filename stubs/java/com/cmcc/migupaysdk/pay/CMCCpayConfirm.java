package com.cmcc.migupaysdk.pay;

import android.content.Context;
import android.content.Intent;

import com.cmcc.migupaysdk.Global;
import com.cmcc.migupaysdk.activity.WebActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;

/**
 * Stand-in for the CMCC (web) pay channel: opens the pay host's cashier page for the order in
 * WebActivity. Billing: the stand-in cashier never completes a payment (it never leads to the
 * returnUrl), so the order stays unpaid and leaving the page answers 6001.
 */
public class CMCCpayConfirm {
    private final Context context;
    private final PayRequestParams request;
    private final PayAskResponseParams order;

    public CMCCpayConfirm(Context context, PayRequestParams request, PayAskResponseParams order) {
        this.context = context;
        this.request = request;
        this.order = order;
    }

    public void pay() {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", Global.URL_PAY_ROOT + "/cmccpay/cashier.html?orderId=" + order.getOrderId());
        intent.putExtra("payRequestParams", request);
        intent.putExtra("payAskResponseParams", order);
        context.startActivity(intent);
    }
}
