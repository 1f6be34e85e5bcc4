package com.cmcc.migusso.sdk.activity;

import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.TokenProcess;

import org.json.JSONObject;

/**
 * 用新得到的token登录：交给应用解析，结果回到界面的 handleLoginResult
 */
public class TokenLoginThread extends Thread {
    private final SsoBaseActivity activity;
    private final String token;

    public TokenLoginThread(SsoBaseActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void run() {
        TokenProcess tokenProcess = MiguUI.getInstance().getTokenProcess();
        JSONObject result = tokenProcess == null ? null : tokenProcess.parseToken(token);
        activity.handleLoginResult(result);
    }
}
