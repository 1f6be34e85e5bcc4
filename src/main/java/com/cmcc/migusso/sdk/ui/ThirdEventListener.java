/*
 * Callback for a third-party sign-in entry, called with that entry's type when it is clicked.
 */
package com.cmcc.migusso.sdk.ui;

/**
 * 第三方登录入口被点击，参数为第三方类型（1 QQ，2 微博，3 微信）
 */
public interface ThirdEventListener {
    void onCallBack(int thirdType);
}
