package com.cmcc.migupaysdk.pay;

import android.content.Context;

import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;

/**
 * Stand-in for the 微信 pay channel (its client SDK is not available). Billing: the order is
 * never paid here, so every payment answers unpaid (orderResult 2).
 */
public class WechatConfirm {
    private final Context context;
    private final PayRequestParams request;
    private final PayAskResponseParams order;

    public WechatConfirm(Context context, PayRequestParams request, PayAskResponseParams order) {
        this.context = context;
        this.request = request;
        this.order = order;
    }

    /**
     * No WeChat client is ever opened: a fixed unpaid result is built and sent straight back from
     * inside pay().
     */
    public void pay() {
        PayResultXMLParams result = new PayResultXMLParams();
        result.setOrderId(order.getOrderId());
        result.setTransactionID(request.getTransactionId());
        result.setOrderResult("2");
        result.setCode("4000");
        result.setMessage("微信支付未完成");
        result.setOtherType("4");
        result.setTotalPrice(request.getTotalPrice());
        result.setOtherPrice(request.getTotalPrice());
        PayResultIntent.getInstance().sendIntent(context, result);
    }
}
