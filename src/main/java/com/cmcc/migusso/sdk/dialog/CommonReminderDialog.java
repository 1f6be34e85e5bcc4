package com.cmcc.migusso.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 操作结果提示框。确定后关闭所在界面，把结果交给上一界面；finishOnConfirm 为 0 时只关闭提示框
 */
public class CommonReminderDialog extends MessageDialog {

    public CommonReminderDialog(Context context, String title, String message) {
        this(context, title, message, (byte) 1);
    }

    public CommonReminderDialog(final Context context, String title, String message, byte finishOnConfirm) {
        super(context, title, message);
        final boolean finish = finishOnConfirm != 0;
        addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
