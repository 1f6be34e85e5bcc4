package com.cmcc.migusso.sdk.dialog;

import android.content.Context;

/**
 * 账号升级失败
 */
public class UpgradeFailDialog extends MessageDialog {

    public UpgradeFailDialog(Context context) {
        super(context, "升级失败", "账号升级失败，请稍后重试");
        addButton("确定", null);
    }
}
