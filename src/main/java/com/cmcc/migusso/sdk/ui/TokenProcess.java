/*
 * Hooks through which the app turns a sign-in token into JSON and acts on it after login.
 */
package com.cmcc.migusso.sdk.ui;

import org.json.JSONObject;

/**
 * 应用对token的处理：解析token，登录后的处理
 */
public interface TokenProcess {
    JSONObject parseToken(String token);

    void afterLogin(JSONObject obj);

    /**
     * Exchanges the token of a user who just signed in with the given authn type; by default the
     * token is parsed like any other.
     */
    default JSONObject exchangeIfNeededAndSave(String token, String userName, int authnType) {
        // userName and authnType are ignored here; an implementation that needs an exchange
        // overrides this.
        return parseToken(token);
    }
}
