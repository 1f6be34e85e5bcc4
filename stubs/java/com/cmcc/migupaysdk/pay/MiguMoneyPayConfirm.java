package com.cmcc.migupaysdk.pay;

import android.content.Context;
import android.content.Intent;

import com.cmcc.migupaysdk.activity.MiguMoneyPayFailureActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;

/**
 * Stand-in for paying with Migu coins (the coin account's debit at the pay host). Billing: the
 * debit is never made here, so the payment ends on the unpaid result page, which answers the app.
 */
public class MiguMoneyPayConfirm {
    private final Context context;
    private final PayRequestParams request;
    private final PayAskResponseParams order;

    /**
     * md5PayPassword is ignored and no debit is tried, so a wrong password leads to the same
     * unpaid page as a right one.
     */
    public MiguMoneyPayConfirm(Context context, PayRequestParams request, PayAskResponseParams order,
            String md5PayPassword) {
        this.context = context;
        this.request = request;
        this.order = order;
    }

    public void pay() {
        Intent intent = new Intent(context, MiguMoneyPayFailureActivity.class);
        intent.putExtra("payRequestParams", request);
        intent.putExtra("payAskResponseParams", order);
        context.startActivity(intent);
    }
}
