/*
 * Implements TokenProcess for the sign-in tests. It accepts every token with a fixed JSON answer
 * and records the token and the afterLogin data. The fields are volatile because the SDK sets them
 * on its own threads while tests poll them in await.
 */
package com.cmcc.migusso;

import com.cmcc.migusso.sdk.ui.TokenProcess;

import org.json.JSONObject;

/** The app side of sign-in in tests: accepts every token and records what it was given. */
class RecordingTokenProcess implements TokenProcess {
    volatile String token;
    volatile JSONObject afterLogin;

    @Override
    public JSONObject parseToken(String token) {
        // Keeps the last token received; a test checks it is not null after sign-in.
        this.token = token;
        JSONObject result = new JSONObject();
        try {
            // Answers result true, so every token is treated as valid.
            result.put("result", true);
            result.put("loginAccount", "account");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return result;
    }

    @Override
    public void afterLogin(JSONObject obj) {
        afterLogin = obj;
    }
}
