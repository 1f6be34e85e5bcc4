package com.cmcc.migusso.sdk.common;

/**
 * 游客登录回调（应用通过MiguUI提供）
 */
public interface JSONCallBack {
}
