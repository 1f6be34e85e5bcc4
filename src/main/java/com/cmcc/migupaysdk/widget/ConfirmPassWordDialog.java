/*
 * Dialog that takes a pay password in a grid and checks it through PayPasswordCheck once the grid
 * is full. A passing check closes the dialog and hands the password to the listener; a failing one
 * shows an error and clears the grid for another try. Typing clears the error, and cancel closes
 * the dialog without calling the listener, so the listener is only ever told of success.
 */
package com.cmcc.migupaysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 输入支付密码确认操作：密码正确后关闭并回调 (true, 密码)
 */
public class ConfirmPassWordDialog extends Dialog {

    public interface ConfirmResultListener {
        void onConfirmResult(boolean isSuccess, String payPassword);
    }

    public ConfirmPassWordDialog(final Context context, final String passId, final ConfirmResultListener listener) {
        super(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_confirm_password"));
        final TextView error = (TextView) findViewById(ResourceUtil.getId(context, "tv_password_input_error"));
        final GridPasswordView input = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
        findViewById(ResourceUtil.getId(context, "dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        input.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // Any edit hides the previous error message.
                error.setText("");
            }

            @Override
            public void onMaxLength(final String psw) {
                // Checking starts only when the grid is full, so partial entries are never sent.
                new PayPasswordCheck(context, passId, psw).requestVerifyPasswd(
                        new PayPasswordCheck.PayPasswordCheckListener() {
                            @Override
                            public void success() {
                                // The dialog is dismissed before the listener runs, so the
                                // listener sees it already closed.
                                dismiss();
                                listener.onConfirmResult(true, psw);
                            }

                            @Override
                            public void fail(int errorCode, String msg) {
                                error.setText(ResourceUtil.getStringId(context, "confirm_passworddialog_error"));
                                // Emptying the grid lets the user type a fresh password, which
                                // starts a new check when full.
                                input.setPassword("");
                            }
                        });
            }
        });
    }
}
