/*
 * Runs the change-password screen, built from a named layout resource. onCreate looks up every
 * view by resource name, picks which help link to show, and wires the field watchers. The watchers
 * enable the confirm button only while both fields are non-empty, and the new-password watcher
 * also shows a strength label. The confirm click checks both passwords locally, then calls
 * AuthnHelper.changePassword. Its callback maps the JSON reply to a message code for a main-looper
 * handler, which shows a success dialog, an inline field error or an error dialog. showError is
 * shared by these paths. A find-password screen started with request code 51 closes this one when
 * it returns RESULT_OK.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.ICallBack;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.PhoneUtils;
import com.cmcc.util.ResourceUtil;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends SsoBaseActivity
{
    /**
     * Message codes posted to handler. 18 carries the server code in arg1, which the handler uses
     * to choose an inline error or a dialog.
     */
    private static final int CHANGE_PWD_SUC = 17;
    private static final int CHANGE_PWD_FAIL = 18;
    private static final int NOT_NETWORK = 19;

    PasswordEditText oldPwdEdit;
    PasswordEditText newPwdEdit;
    CircleButton okButton;
    private TitleBar titleBar;
    TextView oldPwdErrorText;
    TextView newPwdErrorText;
    private TextView findPwdText;
    private TextView safePwdText;

    /**
     * Copied from the fields at confirm time, not kept in sync while typing.
     */
    String oldPassword;
    String newPassword;
    String userName;
    AuthnHelper authnHelper;

    /**
     * Each watcher updates only its own flag, then combines both to set okButton. The button is
     * enabled only when both fields are non-empty.
     */
    boolean oldPwdFilled = false;
    boolean newPwdFilled = false;

    /**
     * When set, it replaces the default navigation to PwdSafeActivity from the security-question
     * link.
     */
    ICallBack pwdSafeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout and every view below are found by resource name through ResourceUtil, so
        // those names must exist in the app's resources.
        this.setContentView(ResourceUtil.getLayoutId(this, "sso_activity_changepassword"));
        // Asks for the soft keyboard to be shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar = (com.cmcc.migusso.sdk.view.TitleBar) findViewById(ResourceUtil.getId(this,
                "sso_changepwd_title_bar"));
        oldPwdEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_changepwd_oldpwd_edt"));
        newPwdEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_changepwd_newpwd_edt"));
        okButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_changepwd_okbtn"));

        oldPwdErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_oldpwd_errtv"));
        newPwdErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_newpwd_errtv"));

        findPwdText = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_gofindpwd_tv"));
        safePwdText = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_gosafepwd_tv"));

        // 设置默认按钮为置灰状态
        okButton.setEnabled(false);
        // A phone-number user name shows the find-password link. Otherwise, a non-null user name
        // with an appId containing either of the two listed ids shows the security-question link.
        // A user name matching neither rule leaves both links at their layout visibility.
        if (PhoneUtils.isPhoneNumber(userName))
        {
            findPwdText.setVisibility(View.VISIBLE);
        }
        else if (userName != null && (appId.contains("204001") ||
                appId.contains("210003")))
        {
            safePwdText.setVisibility(View.VISIBLE);
        }

        titleBar.setOnBackClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        /**
         * 监听原密码输入情况
         */
        oldPwdEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any edit to the old password clears both error lines, including the new-password
                // strength label.
                showError(null, "");
                oldPwdFilled = !TextUtils.isEmpty(s.toString());
                if (oldPwdFilled && newPwdFilled)
                {
                    okButton.setEnabled(true);
                }
                else
                {
                    okButton.setEnabled(false);
                }
            }
        });

        /**
         * 监听新密码输入情况
         */
        newPwdEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                showError(null, "");
                newPwdFilled = !TextUtils.isEmpty(s.toString());
                if (oldPwdFilled && newPwdFilled)
                {
                    okButton.setEnabled(true);
                }
                else
                {
                    okButton.setEnabled(false);
                }

                // Checks run in order: invalid characters show an error, fewer than 6 characters
                // leaves the line empty, and otherwise a strength label is shown. For example,
                // "abc" has length 3, so the line stays blank, and the next error will be red.
                if (PhoneUtils.hasInvalidChars(s.toString()))
                {
                    showError(newPwdErrorText, "请输入6-16位数字、字母和特殊字符");
                }
                else if (s.toString().length() < 6)
                {
                    newPwdErrorText.setText("");
                    newPwdErrorText.setTextColor(0xffff0000);
                }
                else
                {
                    // Only strengths 0, 1 and 2 have labels (weak, medium, strong) in black. Any
                    // other value leaves the line blank after the earlier showError call.
                    int pwdStrength = PhoneUtils.getPasswordStrength(s.toString());
                    if (pwdStrength == 0)
                    {
                        newPwdErrorText.setText("密码强度：弱");
                        newPwdErrorText.setTextColor(0xff000000);
                    }
                    else if (pwdStrength == 1)
                    {
                        newPwdErrorText.setText("密码强度：中");
                        newPwdErrorText.setTextColor(0xff000000);
                    }
                    else if (pwdStrength == 2)
                    {
                        newPwdErrorText.setText("密码强度：强");
                        newPwdErrorText.setTextColor(0xff000000);
                    }
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Validation stops at the first failure: old password empty or invalid, then new
                // password empty or invalid. A new-password failure also moves focus to that
                // field.
                oldPassword = oldPwdEdit.getText().toString();
                newPassword = newPwdEdit.getText().toString();

                if (TextUtils.isEmpty(oldPassword))
                {
                    showError(oldPwdErrorText, "您输入的原密码错误");
                }
                else if (!PhoneUtils.isValidPassword(oldPassword))
                {
                    showError(oldPwdErrorText, "您输入的原密码错误");
                }
                else if (TextUtils.isEmpty(newPassword))
                {
                    showError(newPwdErrorText, "请输入6-16位数字、字母和特殊字符");
                    newPwdEdit.requestFocus();
                }
                else if (!PhoneUtils.isValidPassword(newPassword))
                {
                    showError(newPwdErrorText, "请输入6-16位数字、字母和特殊字符");
                    newPwdEdit.requestFocus();
                }
                else
                {
                    // Clears stale errors before the request so that only the server's answer can
                    // show a new one.
                    showError(null, "");

                    // Without a helper or a user name the click ends silently, with no loading
                    // indicator and no error.
                    if (authnHelper != null && !TextUtils.isEmpty(userName))
                    {
                        showLoading();
                        authnHelper.changePassword(appId, appKey, userName, oldPassword, newPassword,
                                new TokenListener()
                                {
                                    @Override
                                    public void onGetTokenComplete(JSONObject jsonObj)
                                    {
                                        // A missing reply is handled as a network failure, with no
                                        // message object.
                                        if (jsonObj == null)
                                        {
                                            Message m = Message.obtain();
                                            m.what = NOT_NETWORK;
                                            handler.sendMessage(m);
                                            return;
                                        }

                                        // A missing resultCode becomes -1, which takes the failure
                                        // branch with the reply's resultString as text.
                                        int resultCode = jsonObj.optInt("resultCode", -1);
                                        // result codes that are reported as a network failure
                                        int tokenErrors[] = { 102220,
                                                102221,
                                                102222,
                                                102102 };
                                        // Scans four codes. A match is reported as NOT_NETWORK,
                                        // and its parsed text is not shown by the handler.
                                        boolean isTokenError = false;
                                        for (int errorCode : tokenErrors)
                                        {
                                            if (errorCode == resultCode)
                                            {
                                                isTokenError = true;
                                                break;
                                            }
                                        }
                                        if (isTokenError)
                                        {
                                            Message m = Message.obtain();
                                            m.what = NOT_NETWORK;
                                            m.obj = parseErrorMessage(resultCode, jsonObj);
                                            handler.sendMessage(m);
                                        }
                                        else if (resultCode != 102000)
                                        {
                                            // arg1 carries the raw code so the handler can route
                                            // 103131, 103212 and 103266 to inline errors.
                                            Message m = Message.obtain();
                                            m.what = CHANGE_PWD_FAIL;
                                            m.arg1 = resultCode;
                                            m.obj = parseErrorMessage(resultCode, jsonObj);
                                            handler.sendMessage(m);
                                        }
                                        else
                                        {
                                            // Only 102000 counts as success.
                                            Message m = Message.obtain();
                                            m.what = CHANGE_PWD_SUC;
                                            handler.sendMessage(m);
                                        }
                                    }
                                });

                    }
                }

            }
        });

        /**
         * 跳转到找回密码流程
         */
        findPwdText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent toInputPhoneIntent = new Intent(context, InputPhoneActivity.class);
                // Request code 51 is matched in onActivityResult, which closes this screen after a
                // successful password recovery.
                ChangePasswordActivity.this.startActivityForResult(toInputPhoneIntent, 51);
            }
        });

        /**
         * 监听新密码编辑时，错误提示文案消失
         */
        newPwdEdit.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching either field clears both error lines. Returning false leaves the touch
                // unconsumed, so the field still gets focus and places the cursor.
                showError(null, "");
                return false;
            }
        });

        /**
         * 监听原密码输入时，错误提示文案消失
         */
        oldPwdEdit.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                showError(null, "");
                return false;
            }
        });

        /**
         * 跳转到修改安全问题
         */
        if (safePwdText != null)
        {
            safePwdText.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // A registered callback receives this activity and takes over the navigation.
                    if (pwdSafeCallback != null)
                    {
                        pwdSafeCallback.onReturn(ChangePasswordActivity.this);
                    }
                    else
                    {
                        Intent toIntent = new Intent(ChangePasswordActivity.this, PwdSafeActivity.class);
                        ChangePasswordActivity.this.startActivity(toIntent);
                    }
                }
            });
        }
    }

    @Override
    protected void initData()
    {
        // Fills the appId and appKey used by the confirm click, and the helper that sends the
        // request.
        appId = MiguUI.getInstance().getAppid();
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);

        userName = getIntent().getStringExtra("userName");
        // Read here, so a callback registered later is not seen by this screen.
        pwdSafeCallback = MiguUI.getInstance().getPwdSafeCallBack();
    }

    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // Messages that arrive after finishing has started are dropped and leave the loading
            // indicator as it was.
            if(ChangePasswordActivity.this!=null && !ChangePasswordActivity.this.isFinishing()){
                hideLoading();
                switch(msg.what){
                case CHANGE_PWD_SUC:
                    // Success only shows a dialog. The screen sets no result and does not finish
                    // here.
                    new CommonReminderDialog(ChangePasswordActivity.this.context, "密码修改成功",
                            "下次请使用新密码登录").show();
                    break;
    
                case CHANGE_PWD_FAIL:
                    if (msg.obj != null)
                    {
                        // Routes by server code: 103131 and 103266 go under the new-password
                        // field, 103212 goes under the old-password field, and any other code
                        // opens an ErrorDialog. For example, 103212 shows the fixed
                        // wrong-old-password text under the old-password field.
                        switch (msg.arg1)
                        {
                            case 103131:
                                showError(newPwdErrorText, msg.obj.toString());
                                break;
                            case 103212:
                                showError(oldPwdErrorText, msg.obj.toString());
                                break;
                            case 103266:
                                showError(newPwdErrorText, msg.obj.toString());
                                break;
                            default:
                                new ErrorDialog(ChangePasswordActivity.this, msg.obj.toString()).show();
                                break;
                        }
                    }
                    break;
    
                case NOT_NETWORK:
                    // Fixed body text, the same for a null reply and for token-list codes.
                    new CommonReminderDialog(ChangePasswordActivity.this.context, "密码修改失败",
                            "网络忙，请稍后再试~").show();
    
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 51:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Closes this screen only when the find-password flow reports RESULT_OK. Other
                    // results leave it open.
                    ChangePasswordActivity.this.finish();
                }
                break;
        }
    }

    /**
     * Four codes map to fixed texts: weak password, wrong old password, invalid length or
     * characters, and unregistered number. Any other code uses resultString, or an empty string
     * when that key is missing.
     */
    private static String parseErrorMessage(int resultCode, JSONObject jsonObj)
    {
        String errMsg = null;
        switch (resultCode)
        {
            case 103131:
                errMsg = "您的密码过于简单";
                break;
            case 103212:
                errMsg = "您输入的原密码错误";
                break;
            case 103266:
                errMsg = "请输入6-16位数字、字母和特殊字符";
                break;
            case 103103:
                errMsg = "手机号码未注册";
                break;
            default:
                if (jsonObj != null)
                {
                    errMsg = jsonObj.optString("resultString");
                }
        }
        return errMsg;
    }

    /**
     * Clears both error lines and resets the new-password line to red, since strength labels set
     * it to black. It then writes errMsg into msgText. A null msgText only clears, which is how
     * the watchers and touch listeners use it.
     */
    private void showError(TextView msgText, String errMsg)
    {
        oldPwdErrorText.setText("");
        newPwdErrorText.setText("");
        newPwdErrorText.setTextColor(0xffff0000);
        if (msgText != null)
        {
            msgText.setText(errMsg);
        }
    }
}
