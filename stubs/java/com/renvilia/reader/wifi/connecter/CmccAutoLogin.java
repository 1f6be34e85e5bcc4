/*
 * Stand-in for the operator (CMCC) Wi-Fi portal sign-in: the client would sign in to the
 * operator's web portal once the user confirms the prompt (CmccLoginPromtDialog). There is no
 * operator portal here, so a confirmed prompt signs in to nothing.
 */
package com.renvilia.reader.wifi.connecter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CmccAutoLogin {

    /** The prompt's confirm button was pressed. */
    public static final int LOGIN_PROMPT_CLICK_CONFIRM = 1;

    private static CmccAutoLogin instance;

    /** Gets the prompt's answer; with no portal there is nothing to do with it. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private CmccAutoLogin() {
    }

    public static synchronized CmccAutoLogin getLoginInstance() {
        if (instance == null) {
            instance = new CmccAutoLogin();
        }
        return instance;
    }
}
