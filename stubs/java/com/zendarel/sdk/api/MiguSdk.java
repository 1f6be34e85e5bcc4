package com.zendarel.sdk.api;

import android.app.Activity;

/**
 * Stand-in for the Migu billing SDK (used by the "MiguSDK" feature). Billing: no payment is ever
 * made here; every pay answers unpaid (result code 2, status "UNPAID"), and paying before
 * initializeApp answers that the SDK is not initialized.
 */
public class MiguSdk {
    public static final int RESULT_PAID = 1;
    public static final int RESULT_UNPAID = 2;

    public interface IPayCallback {
        void onResult(int resultCode, String statusCode, String message, String itemId, Object ogj);
    }

    private static Activity activity;

    public static void initializeApp(Activity app) {
        activity = app;
    }

    public static void pay(Activity app, String ifShow, PayInfo payInfo, String cpparam, IPayCallback callback) {
        if (activity == null) {
            callback.onResult(RESULT_UNPAID, "NOT_INIT", "SDK未初始化", payInfo.getItemId(), cpparam);
            return;
        }
        callback.onResult(RESULT_UNPAID, "UNPAID", "支付未完成", payInfo.getItemId(), cpparam);
    }

    public static void exitApp() {
        activity = null;
    }
}
