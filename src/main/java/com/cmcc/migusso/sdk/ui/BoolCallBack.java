package com.cmcc.migusso.sdk.ui;

/**
 * 结果为是/否的回调
 */
public interface BoolCallBack {
    void callback(boolean result);
}
