package com.cmcc.migusso.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.util.PhoneUtils;

/**
 * 账号或密码错误：重新输入，或去找回密码
 */
public class PasswordErrorDialog extends MessageDialog {

    public PasswordErrorDialog(final Context context, final String userName, String message) {
        super(context, null, message);
        addButton("重新输入", null);
        addButton("找回密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FindPasswordActivity.class);
                if (PhoneUtils.isPhoneNumber(userName)) {
                    intent.putExtra("INPUT_PHONENUMBER", userName);
                }
                context.startActivity(intent);
            }
        });
    }
}
