package com.cmcc.migusso.sdk.dialog;

import android.content.Context;
import android.view.View;

import com.cmcc.migusso.sdk.ui.ICallBack;

/**
 * 账号升级成功；“立即登录”交给回调
 */
public class UpgradeSuccessDialog extends MessageDialog {
    private ICallBack callBack;

    public UpgradeSuccessDialog(Context context) {
        super(context, "升级成功", "您的账号已升级为咪咕账号，今后请使用新密码登录");
        addButton("立即登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.callback();
                }
            }
        });
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }
}
