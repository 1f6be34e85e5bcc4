/*
 * Broadcasts a pay result, either a bean turned into XML or a plain message, to receivers in the
 * calling app's own package. A lazily created singleton serves all callers.
 */
package com.cmcc.migupaysdk;

import android.content.Context;
import android.content.Intent;

import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.util.XmlConvert;

/**
 * 把支付结果广播给应用：action {@link #ACTION_PAY_RESULT}，extra {@link #EXTRA_PAY_RESULT} 为结果XML（或服务端的信息）
 */
public class PayResultIntent {
    public static final String ACTION_PAY_RESULT = "com.cmcc.migupaysdk.PAY_RESULT";
    public static final String EXTRA_PAY_RESULT = "payResult";

    private static PayResultIntent instance;

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized PayResultIntent getInstance() {
        if (instance == null) {
            instance = new PayResultIntent();
        }
        return instance;
    }

    public void sendIntent(Context context, PayResultXMLParams result) {
        send(context, XmlConvert.BeanToXml(result));
    }

    public void sendIntent(Context context, String message) {
        send(context, message);
    }

    private void send(Context context, String payResult) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        // setPackage limits delivery to receivers inside the same app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PAY_RESULT, payResult);
        context.sendBroadcast(intent);
    }
}
