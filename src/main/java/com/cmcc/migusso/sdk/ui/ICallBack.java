package com.cmcc.migusso.sdk.ui;

import android.app.Activity;

/**
 * 无参数回调
 */
public interface ICallBack {
    void callback();

    /** Called with the screen the callback was started from; by default the same as callback(). */
    default void onReturn(Activity activity) {
        callback();
    }
}
