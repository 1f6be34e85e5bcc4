/*
 * Screen where the user types a new password twice and submits it, sending it with the answer it
 * was started with. Pressing confirm runs submitNewPassword: it validates both fields, encrypts
 * the password and shows a loading dialog. It then sends the request through
 * ModifyPasswordPresenter with this screen's handler. The handler passes the returned status to
 * handlePasswordResult, which closes the dialog and reacts to the code. A static reference keeps
 * one live instance, and theme colours are reapplied whenever the receiver fires.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.PasswordEncryptor;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

/******************************************************************************
 * 忘记密码界面
 ******************************************************************************/
public class SetPassword extends CMActivity {

    
    /**
     * The one live screen: onCreate finishes any other instance before storing itself here, and
     * onDestroy clears it.
     */
    private static SetPassword activeInstance = null;
    /**
     * Set while a request is in flight; handlePasswordResult dismisses it and sets it to null, so
     * a later result does not dismiss it a second time.
     */
    Dialog progressDialog = null;

    // created标志
    private int created = 0;
    EditText newCodeEdit = null;
    EditText    newCodeTwiceEdit = null;
    private Button confirmButton = null;
    private TextView    newCodeTextView = null;
    
    
    /**
     * Taken from the starting intent's "answer" extra and sent unchanged with every request.
     */
    String answer = "";
    
    /**
     * Created with the activity and handed to each ModifyPasswordPresenter, so request results
     * arrive here on this activity's handler.
     */
    Handler handler = new SetPasswordHandler(this);
    BroadcastReceiver       networkReceiver = new SetPasswordReceiver(this);

    /**
     * 应用theme 美化界面
     */
    final void applyViewStyles(){
        ((TextView)findViewById(R.id.new_code_twice_textView)).setTextColor(ThemeResources.getColor(R.color.gray));

        // The views are looked up again on each call, so a repeated call from the receiver
        // recolours the same widgets that onCreate already bound.
        newCodeTextView = (TextView)findViewById(R.id.new_code_textView);
        newCodeTextView.setTextColor(ThemeResources.getColor(R.color.gray));

        newCodeEdit = (EditText)findViewById(R.id.new_code_edittext);
        newCodeEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
        newCodeEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_normal));
        // Padding is set after the background, because a background drawable can bring its own
        // padding; the result is equal left and right padding and zero top and bottom.
        newCodeEdit.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0,
                              (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);

        newCodeTwiceEdit = (EditText)findViewById(R.id.new_code_twice_edittext);
        newCodeTwiceEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));
        newCodeTwiceEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_normal));
        newCodeTwiceEdit.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0,
                (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);

        confirmButton = ((Button)findViewById(R.id.confirm_button));
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
    }

    /**
     * 处理修改密码请求的结果码，网络错误时返回false
     */
    static boolean handlePasswordResult(SetPassword activity, String resultCode) {
        boolean handled = true;
        // The loading dialog is closed first, whatever the result code is.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        // Code "7071" (case-insensitive) opens an ErrorDialog unless one is already showing; its
        // ReLoginListener resubmits the form if the user agrees.
        if (resultCode != null && resultCode.equalsIgnoreCase("7071")) {
            if (!ErrorDialog.isShowing(activity)) {
                new ErrorDialog(activity).show(resultCode, new ReLoginListener(activity));
            }
        } else if (resultCode != null && !resultCode.equalsIgnoreCase("-1")) {
            // Reached for any non-null code other than "-1": "-2" shows the text ErrorMessages
            // maps to it, "0" means success, and any other code, e.g. "5", shows the generic
            // failure toast.
            if (resultCode.equals("-2")) {
                Toast.makeText(activity, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
            } else if (resultCode.equals("0")) {
                Toast.makeText(activity, activity.getString(R.string.toast_password_modify_success), Toast.LENGTH_LONG).show();
                // On success this screen closes, then each retrieval screen that still has an
                // instance is finished; screens whose getInstance returns null are skipped.
                activity.finish();
                // 关闭找回密码流程中的其他界面
                if (MobileUserRetrievePassword.getInstance() != null) {
                    MobileUserRetrievePassword.getInstance().finish();
                }
                if (NonMobileUserRetrievePassword.getInstance() != null) {
                    // The non-mobile screen puts the earlier account back before it is finished.
                    NonMobileUserRetrievePassword.getInstance().submitRequest();
                    NonMobileUserRetrievePassword.getInstance().finish();
                }
                if (PasswordSecurityQuestionValidate.getInstance() != null) {
                    PasswordSecurityQuestionValidate.getInstance().finish();
                }
            } else {
                Toast.makeText(activity, R.string.personal_modify_password_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            // A null code or "-1" counts as a network error, and it is the only case that returns
            // false.
            Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            handled = false;
        }
        return handled;
    }

    /**
     * 校验两次输入的新密码，通过后提交修改请求
     */
    static void submitNewPassword(SetPassword activity) {
        // The checks run in order and stop at the first failure, which moves focus to the field at
        // fault. Example: "abc" in the first field fails the four-character minimum and focuses
        // it. "abcd" against "abce" passes the length checks and fails only on mismatch, which
        // changes no focus.
        boolean valid = true;
        // Both inputs are trimmed first, so " ab " counts as two characters and surrounding spaces
        // are never part of the password.
        String newPassword = activity.newCodeEdit.getText().toString().trim();
        String confirmPassword = activity.newCodeTwiceEdit.getText().toString().trim();
        if (UrlChecker.isEmpty(newPassword)) {
            Toast.makeText(activity, activity.getString(R.string.toast_input_new_password), Toast.LENGTH_LONG).show();
            activity.newCodeEdit.setFocusable(true);
            activity.newCodeEdit.requestFocus();
            valid = false;
        } else if (newPassword.length() < 4) {
            Toast.makeText(activity, activity.getString(R.string.wlan_error_message_password_length_less_than_four), Toast.LENGTH_LONG)
                    .show();
            activity.newCodeEdit.setFocusable(true);
            activity.newCodeEdit.requestFocus();
            valid = false;
        } else if (UrlChecker.isEmpty(confirmPassword)) {
            Toast.makeText(activity, activity.getString(R.string.toast_input_confirm_password), Toast.LENGTH_LONG).show();
            activity.newCodeTwiceEdit.setFocusable(true);
            activity.newCodeTwiceEdit.requestFocus();
            valid = false;
        } else if (confirmPassword.length() < 4) {
            Toast.makeText(activity, activity.getString(R.string.wlan_error_message_password_length_less_than_four), Toast.LENGTH_LONG)
                    .show();
            activity.newCodeTwiceEdit.setFocusable(true);
            activity.newCodeTwiceEdit.requestFocus();
            valid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(activity, activity.getString(R.string.toast_password_not_consistent), Toast.LENGTH_LONG).show();
            valid = false;
        }
        if (valid) {
            // Only the first field is encrypted; at this point it equals the confirmation.
            String encryptedPassword = PasswordEncryptor.getInstance(activity).encrypt(newPassword);
            // Stored so that handlePasswordResult can dismiss it when the status message comes
            // back.
            activity.progressDialog = LoadingDialog.show(activity,
                    "" + activity.getString(R.string.wlan_password_resetting), false, false);
            Bundle bundle = new Bundle();
            // No old password is sent; the request carries the answer together with the encrypted
            // new password.
            bundle.putString("oldPassword", null);
            bundle.putString("newPassword", encryptedPassword);
            bundle.putString("answer", activity.answer);
            // Each submission builds a new presenter, and its outcome comes back through handler
            // as a message with a "status" string.
            new ModifyPasswordPresenter(activity, activity.handler).sendRequest(bundle);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.obletec.bplusc.app.CMActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("SetPassword", "onCreate");

        // Setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to come before setContentView, which is why the title is
        // removed before super.onCreate and layout inflation.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_code);

        // Finish the previous instance, if any.
        if (activeInstance != null && activeInstance != this) {
            activeInstance.finish();
            activeInstance = null;
        }
        // From here on, any later instance will finish this one in its own onCreate.
        activeInstance = this;

        // Mark as created.
        created = 1;

        // The starting intent must carry extras, or getExtras() returns null; if the "answer" key
        // is absent, answer becomes null and is sent as is.
        answer = getIntent().getExtras().getString("answer");

        View bookShelfButton = this.findViewById(R.id.secondary_title_bookshelf_button);
        bookShelfButton.setVisibility(View.INVISIBLE);

        // 注册  标题
        mTitleTextView.setText(getResources().getString(R.string.wlan_login_registertext));
        
        newCodeTextView = (TextView)findViewById(R.id.new_code_textView);
        newCodeEdit = (EditText)findViewById(R.id.new_code_edittext);
        newCodeTwiceEdit = (EditText)findViewById(R.id.new_code_twice_edittext);
        confirmButton = ((Button)findViewById(R.id.confirm_button));
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        // Besides binding the views again, this applies the theme colours, backgrounds and
        // padding.
        applyViewStyles();
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        String code_new_text = getString(R.string.new_text);
        String code_secret = getString(R.string.secret);
        String code = getString(R.string.code);
        // The label joins three strings with four spaces between each.
        newCodeTextView.setText(code_new_text+"    "+code_secret+"    "+code);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        Logger.log("SetPassword", "onDestroy");
        // Dropping the static reference and the view fields keeps the finished activity from being
        // reachable through the static field.
        activeInstance = null;
        created = 0;
        progressDialog = null;
        newCodeEdit = null;
        newCodeTwiceEdit = null;
        confirmButton = null;
        newCodeTextView = null;
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Logger.log("SetPassword", "onResume");
        super.onResume();

    }


    /** Result of modifyPassword. */
    static class SetPasswordHandler extends Handler {
        private final SetPassword activity;

        SetPasswordHandler(SetPassword activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The presenter's message carries the result code under "status"; a missing key yields
            // null, which handlePasswordResult treats as a network error.
            handlePasswordResult(activity, msg.getData().getString("status"));
        }
    }

    /**
     * Bound to the confirm button in onCreate; every press validates and, if the input passes,
     * sends a new request.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        private final SetPassword activity;

        ConfirmClickListener(SetPassword activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Each click runs the full validation again, so a second press while a request is
            // pending can start another request.
            submitNewPassword(activity);
        }
    }

    /** The error dialog's answer: send the new password again or leave it. */
    static class ReLoginListener implements ResendRequestListener {
        private final SetPassword activity;

        ReLoginListener(SetPassword activity) {
            this.activity = activity;
        }

        @Override
        public void resendRequest(boolean need) {
            // Only a positive answer resends; the form is validated again from the fields' current
            // text.
            if (need) {
                submitNewPassword(activity);
            }
        }
    }

    /** A skin switch recolours the page. */
    static class SetPasswordReceiver extends BroadcastReceiver {
        private final SetPassword activity;

        SetPasswordReceiver(SetPassword activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast this receiver gets re-runs applyViewStyles on the current views.
            activity.applyViewStyles();
        }
    }
}
