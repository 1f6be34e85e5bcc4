package com.cmcc.migusso.sdk.dialog;

import android.content.Context;

/**
 * 错误提示框
 */
public class ErrorDialog extends MessageDialog {

    public ErrorDialog(Context context, String message) {
        super(context, null, message);
        addButton("确定", null);
    }
}
