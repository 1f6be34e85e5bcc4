/*
 * Immutable pairing of a third-party sign-in type with the listener to call when that entry is
 * clicked.
 */
package com.cmcc.migusso.sdk.ui;

/**
 * 一个第三方登录入口：类型及其回调
 */
public class ThirdEventProcess {
    private final int type;
    private final ThirdEventListener callBack;

    public ThirdEventProcess(int type, ThirdEventListener callBack) {
        this.type = type;
        this.callBack = callBack;
    }

    public int getType() {
        return type;
    }

    public ThirdEventListener getCallBack() {
        return callBack;
    }
}
