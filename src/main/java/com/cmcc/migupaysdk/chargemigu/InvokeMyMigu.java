/*
 * Opens MyMiGuActivity for a signed-in account after two checks. The constructor only stores its
 * arguments; goToMyMigu checks that both token and passId are non-empty, then that the host is
 * non-empty, reporting the first failure through ErrorCallback and returning. Only on success does
 * it pass account name, account type, host and passId to the activity as Intent extras.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;

/**
 * 打开“我的咪咕”（咪咕币余额、支付密码、充值）。参数不全时通过 ErrorCallback 告知应用
 */
public class InvokeMyMigu {

    /**
     * Called on the thread that invoked goToMyMigu, at most once per call, and only when a check
     * fails.
     */
    public interface ErrorCallback {
        void handleErrorInfo(String errorInfo);
    }

    private final Activity activity;
    private final ErrorCallback errorCallback;
    /**
     * Used only to gate the call; it is never put into the Intent.
     */
    private final String token;
    private final String passId;
    private final String mdn;
    private final int loginWay;
    private final String urlHost;

    /**
     * @param loginWay the account type: 1 phone number, 3 e-mail
     * @param urlHost  the pay host
     */
    public InvokeMyMigu(Activity activity, ErrorCallback errorCallback, String token, String passId, String mdn,
            int loginWay, String urlHost) {
        this.activity = activity;
        this.errorCallback = errorCallback;
        this.token = token;
        this.passId = passId;
        this.mdn = mdn;
        this.loginWay = loginWay;
        this.urlHost = urlHost;
    }

    /**
     * The login check runs before the host check, so with both missing the caller hears only the
     * login message.
     */
    public void goToMyMigu() {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(passId)) {
            errorCallback.handleErrorInfo("未登录");
            return;
        }
        if (TextUtils.isEmpty(urlHost)) {
            errorCallback.handleErrorInfo("支付服务地址为空");
            return;
        }
        Intent intent = new Intent(activity, MyMiGuActivity.class);
        // The extra keys must match the ones MyMiGuActivity reads; mdn travels as accountName and
        // loginWay as accountType.
        intent.putExtra("accountName", mdn);
        intent.putExtra("accountType", loginWay);
        intent.putExtra("urlHost", urlHost);
        intent.putExtra("passId", passId);
        activity.startActivity(intent);
    }
}
