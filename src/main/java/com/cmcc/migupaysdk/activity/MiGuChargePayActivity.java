/*
 * Shows the charge amount, then on confirm posts orderId to the pay host, builds the cashier
 * address from the host base plus the reply's cashierPath, and opens ChargeMiGuCMCCPayActivity for
 * a result. Every other exit leads to MiGuChargePayFailActivity and closes this screen: back, a
 * failed request, or any return from the cashier.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.FormatValueStringUtil;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.PayHostRequest;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值支付：向支付服务取得订单的收银台地址并打开；取不到地址，或离开收银台时未完成付款，则进入充值失败页
 */
public class MiGuChargePayActivity extends BaseActivity {
    private final Context context = this;
    private String orderId;
    private String passId;
    private String chargeAmount;
    private int chargeEntrance;
    private ProgressDialogUtil progressDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_pay"));
        orderId = getIntent().getStringExtra("orderId");
        passId = getIntent().getStringExtra("passId");
        // Must be a numeric string, since it is parsed to a double for display; null or text such
        // as "abc" throws during onCreate.
        chargeAmount = getIntent().getStringExtra("chargeAmount");
        // Defaults to 0 when absent and is forwarded to both the cashier and the fail page.
        chargeEntrance = getIntent().getIntExtra("entrance_type", 0);
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_title_name")))
                .setText(ResourceUtil.getStringId(context, "migu_money_charge_title"));
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_charge_migu_num")))
                .setText(FormatValueStringUtil.fomatDoubleString(Double.parseDouble(chargeAmount)));
        findViewById(ResourceUtil.getId(context, "iv_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back counts as an unpaid charge and opens the fail page instead of simply
                // closing.
                goToFailPage();
            }
        });
        findViewById(ResourceUtil.getId(context, "btn_confirm_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCashier();
            }
        });
        // Created after the listeners are set, but requestCashier runs only on a click, so the
        // dialog exists by then.
        progressDialogUtil = new ProgressDialogUtil(context);
    }

    private void requestCashier() {
        // Dismissed in both reply branches, so the dialog does not stay up after a reply arrives.
        progressDialogUtil.show(ResourceUtil.getStringId(context, "app_progress_msg"));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("orderId", orderId);
        PayHostRequest.post(context, "/recharge/pay.do", passId, fields, new PayHostRequest.Reply() {
            @Override
            public void success(Map<String, String> reply) {
                progressDialogUtil.dismiss();
                Intent intent = new Intent(context, ChargeMiGuCMCCPayActivity.class);
                // Plain concatenation: a host base "H" and cashierPath "/P" give "H/P".
                intent.putExtra("url", GlobalParamsUtil.getUrlHost(context) + reply.get("cashierPath"));
                intent.putExtra("passId", passId);
                intent.putExtra("chargeAmount", chargeAmount);
                intent.putExtra("entrance_type", chargeEntrance);
                // Request code 1 routes the cashier's return to onActivityResult.
                startActivityForResult(intent, 1);
            }

            @Override
            public void fail(String code, String message) {
                progressDialogUtil.dismiss();
                goToFailPage();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the cashier, whatever the resultCode, is treated as unpaid and opens the
        // fail page.
        if (requestCode == 1) {
            goToFailPage();
        }
    }

    private void goToFailPage() {
        Intent intent = new Intent(context, MiGuChargePayFailActivity.class);
        intent.putExtra("passId", passId);
        intent.putExtra("entrance_type", chargeEntrance);
        startActivity(intent);
        // Finishing keeps this screen off the back stack, so leaving the fail page does not reopen
        // it.
        finish();
    }
}
