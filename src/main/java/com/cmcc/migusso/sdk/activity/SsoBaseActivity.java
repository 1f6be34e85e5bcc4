package com.cmcc.migusso.sdk.activity;

import android.view.View;
import android.widget.Toast;

import com.cmcc.migusso.sdk.ui.ICallBack;
import com.cmcc.migusso.sdk.ui.MiguUI;

import org.json.JSONObject;

/**
 * 登录类界面的基类：子类在 initData 中读取 appId、appKey，自己设置布局，并在 handleLoginResult 中处理应用解析token的结果
 */
public abstract class SsoBaseActivity extends BaseActivity {
    protected String appId;
    protected String appKey;

    /** The result of the app's token parsing (TokenProcess.parseToken); may come on any thread. */
    protected void handleLoginResult(JSONObject result) {
    }

    /** The app hands a login result to this screen (AuthnHelper.notifyLoginResult). */
    public final void receiveLoginResult(JSONObject result) {
        handleLoginResult(result);
    }

    @Override
    public void onClick(View v) {
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The user gave up signing in: the app's cancel callback hears of it. */
    protected void cancleLogin() {
        ICallBack cancelBack = MiguUI.getInstance().getCancelBack();
        if (cancelBack != null) {
            cancelBack.callback();
        }
    }

    protected void back() {
        finish();
    }
}
