package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

/**
 * 认证结果回调
 */
public interface TokenListener {
    void onGetTokenComplete(JSONObject json);
}
