/*
 * Runs the password-reset screen: the user enters a phone number, asks for an SMS code, then
 * submits the code with a new password. Each AuthnHelper request reports back through a
 * TokenListener, which posts a Message to the main-thread handler; the handler's what codes select
 * the outcome (17/18 countdown, 19 SMS failure, 20/21 reset result, 22/23 login result). After a
 * successful reset, the screen either signs in with the submitted number and password or simply
 * closes, as chosen by the FLAG_NEED_LOGIN extra. onClick stores the phone number and password in
 * fields that the later login step reads. The countdown counter is shared between the timer thread
 * and the handler.
 */
package com.cmcc.migusso.sdk.activity;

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
import com.cmcc.migusso.sdk.ui.BoolCallBack;
import com.cmcc.migusso.sdk.ui.ICallBack;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.NetworkUtil;
import com.cmcc.util.PhoneUtils;
import com.cmcc.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码及其他相关功能
 */
public class FindPasswordActivity extends SsoBaseActivity implements TextWatcher, View.OnTouchListener {

    private TitleBar titleBar;
    ClearEditText usernameEdit; // 手机号码编辑文本
    private ClearEditText smsCodeEdit; // 短信验证码输入部分
    private CircleButton getSmsButton;// 获取短信验证码
    private TextView usernameErrorView, smsCodeErrorView, passwordErrorView; // 错误提示部分
    private PasswordEditText passwordEdit;
    private CircleButton submitButton;

    /**
     * These hold the values captured when a button was clicked, not the live field text. The login
     * step after a successful reset reads phoneNumber and password from here, so it uses exactly
     * what was submitted.
     */
    private String phoneNumber, smsCode, password; // 手机号码、短信验证码和密码
    /**
     * These are recomputed in afterTextChanged and the countdown-end case, and only decide whether
     * the two buttons are enabled.
     */
    private boolean phoneFilled = false, smsCodeFilled = false, passwordFilled = false;

    /**
     * onDestroy sets this to null, and every request site checks for null, so clicks after destroy
     * send no request.
     */
    private AuthnHelper authnHelper;

    /**
     * Both callbacks come from the MiguUI singleton and may be null; every use checks for null
     * first.
     */
    private BoolCallBack findPwdCallBack;
    private ICallBack pwdSafeCallBack;
    TokenProcess tokenProcess;
    /**
     * Read from the FLAG_NEED_LOGIN intent extra, defaulting to true. On reset success, true
     * starts a password login and false finishes with RESULT_OK.
     */
    boolean needLogin = true;

    /**
     * The full countdown length. countdown equals this value only while no countdown has started
     * ticking, which afterTextChanged uses to decide whether the SMS button may be enabled.
     */
    private int smsCountdownSeconds = 60;
    /**
     * Created when an SMS request succeeds and cancelled when the countdown ends or the activity
     * is destroyed.
     */
    private Timer timer;
    /**
     * The timer thread reads this value and the handler decrements it on the main thread.
     */
    int countdown;

    /**
     * Starts the counter at its full value so the SMS button can be enabled as soon as a phone
     * number is typed.
     */
    public FindPasswordActivity() {
        super();
        countdown = smsCountdownSeconds;
    }

    /**
     * Loads the app id, app key, token processor and both callbacks from the MiguUI singleton. The
     * requests made in onClick and in the login step read these values.
     */
    @Override
    protected final void initData() {
        appId = MiguUI.getInstance().getAppid();
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);
        tokenProcess = MiguUI.getInstance().getTokenProcess();
        this.findPwdCallBack = MiguUI.getInstance().getFindPwdCallBack();
        this.pwdSafeCallBack = MiguUI.getInstance().getPwdSafeCallBack();
    }

    /**
     * 清除所有错误提示，并在指定的提示上显示错误信息
     *
     * @param label 需要显示错误信息的提示，若为空，则只隐藏所有错误提示
     * @param msg   错误信息
     */
    private void showError(TextView label, String msg) {
        // 隐藏所有错误提示信息
        this.usernameErrorView.setText("");
        this.smsCodeErrorView.setText("");
        this.passwordErrorView.setText("");
        if (label != null) {
            // 设置错误提示并显示
            label.setText(msg);
            // Clearing only empties the text of the three labels and never changes their
            // visibility, so a label shown once stays visible with empty text.
            label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 除点击按钮外的其余所有错误处理都会跳转到本Handler进行信息承接处理
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so views are updated only on the main thread,
        // even though messages are sent from listener callbacks, the timer thread and the login
        // worker thread. Messages that arrive after the activity starts finishing are dropped.
        public final void handleMessage(android.os.Message msg) {

            if (FindPasswordActivity.this == null || FindPasswordActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // This case handles SMS-code request failures. arg1 carries the server resultCode
                // and obj carries the text to show. When the response was null, arg1 stays 0 and
                // falls through to the default branch, which shows a dialog reading 获取短信验证码失败.
                // Nothing hides the loading indicator here because the SMS request never shows it.
                case 19:
                    if (msg.obj == null) {
                    } else {
                        String value = msg.obj.toString();
                        // Phone-number codes are shown under the phone field and password codes
                        // under the password field. The network codes get fixed dialog text
                        // instead of the server message, and any other code shows a dialog with
                        // obj.
                        switch (msg.arg1) {
                            case 103106:
                                showError(usernameErrorView, value);
                                break;
                            case 103103: // 该手机号码尚未注册
                                showError(usernameErrorView, value);
                                break;
                            case 102102:
                            case 102220:
                            case 102221:
                            case 102222:
                                new ErrorDialog(context, "网络忙，请稍后重试~").show();
                                break;
                            case 103108:
                            case 103109:
                                new ErrorDialog(context, value).show();
                                break;
                            case 103131: // 密码过于简单
                                showError(passwordErrorView, value);
                                break;
                            case 103266: // 密码格式有错
                                showError(passwordErrorView, value);
                                break;
                            case 102101:
                                // 网络异常
                                new ErrorDialog(context, "网络不可用，请稍后重试~").show();
                                break;
                            default:
                                new ErrorDialog(FindPasswordActivity.this.context, value).show();
                        }
                    }
                    break;
                // This case handles reset failures. It hides the loading indicator shown before
                // resetPassword, routes the error with the same code table as the SMS case, and
                // then reports false to findPwdCallBack.
                case 20: // 重置密码失败
                    hideLoading();
                    if (msg.obj == null) {
                    } else {
                        String value = msg.obj.toString();
                        switch (msg.arg1) {
                            case 103106:
                                showError(usernameErrorView, value);
                                break;
                            case 103103: // 该手机号码尚未注册
                                showError(usernameErrorView, value);
                                break;
                            case 102102:
                            case 102220:
                            case 102221:
                            case 102222:
                                new ErrorDialog(context, "网络忙，请稍后重试~").show();
                                break;
                            case 103108:
                            case 103109:
                                new ErrorDialog(context, value).show();
                                break;
                            case 103131: // 密码过于简单
                                showError(passwordErrorView, value);
                                break;
                            case 103266: // 密码格式有错
                                showError(passwordErrorView, value);
                                break;
                            case 102101: // 网络异常
                                new ErrorDialog(context, "网络不可用，请稍后重试~").show();
                                break;
                            default:
                                new ErrorDialog(FindPasswordActivity.this.context, value).show();
                                break;
                        }
                    }
                    // This runs for every reset failure, including a null response whose arg1 is
                    // 0.
                    if (findPwdCallBack != null) {
                        findPwdCallBack.callback(false);
                    }
                    break;

                // The success callback fires before the login starts, so the caller learns the
                // password changed even if the login that follows fails.
                case 21: // 重置密码成功(若需要登录则会接入下一步登录逻辑)
                    showError(null, "");
                    if (findPwdCallBack != null) {
                        findPwdCallBack.callback(true);
                    }
                    if (needLogin) {
                        // 直接登录
                        if (TextUtils.isEmpty(phoneNumber)) {
                            showError(usernameErrorView, "请输入正确的手机号码");
                        } else if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
                            showError(usernameErrorView, "请输入正确的手机号码");
                        } else if (TextUtils.isEmpty(password)) {
                            showError(passwordErrorView, "请输入登录密码");
                        } else {
                            if (authnHelper != null) {
                                showLoading();
                                // A password login with the new password. The listener turns a
                                // null response, a non-102000 resultCode or an empty token into
                                // message 22.
                                authnHelper.getAccessTokenByCondition(appId, appKey, AuthnHelper.TYPE_PASSWORD,
                                        phoneNumber, password, new TokenListener() {

                                            @Override
                                            public void onGetTokenComplete(JSONObject json) {
                                                if (json == null) {// 网络请求失败
                                                    Message msg = Message.obtain();
                                                    msg.what = 22;
                                                    msg.obj = new String("登录失败");
                                                    handler.sendMessage(msg);
                                                    return;
                                                }
                                                new StringBuilder("json : ").append(json.toString());
                                                // A missing resultCode defaults to -1, so a response
                                                // without the field counts as a failure.
                                                final int code = json.optInt("resultCode", -1);
                                                if (code != 102000) {
                                                    Message msg = Message.obtain();
                                                    msg.what = 22;
                                                    msg.obj = json.optString("resultString");
                                                    handler.sendMessage(msg);
                                                } else {
                                                    // A missing token defaults to null, which
                                                    // TextUtils.isEmpty treats the same as an empty
                                                    // string.
                                                    final String token = json.optString("token", null);
                                                    if (TextUtils.isEmpty(token)) {
                                                        Message msg = Message.obtain();
                                                        msg.what = 22;
                                                        msg.obj = new String("token为空");
                                                        handler.sendMessage(msg);
                                                    } else {
                                                        // The token exchange runs on its own thread. Its
                                                        // result goes to handleLoginResult, which posts 22
                                                        // or 23 back to the handler.
                                                        new Thread() {
                                                            public void run() {
                                                                JSONObject data = tokenProcess.exchangeIfNeededAndSave(token,
                                                                        phoneNumber, AuthnHelper.TYPE_PASSWORD);
                                                                handleLoginResult(data);
                                                            }
                                                        }.start();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // 直接关闭
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

                // A failed login still finishes the activity after the dialog is shown, even
                // though the password has already been reset.
                case 22: // 登录失败
                    hideLoading();
                    if (msg.obj == null) {
                    } else {
                        new ErrorDialog(context, msg.obj.toString()).show();
                    }
                    finish();
                    break;
                // Reached only from handleLoginResult when the result flag is true, after
                // tokenProcess.afterLogin has run.
                case 23: // 登录成功
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                    break;
                // The button shows the current value before it is decremented. With 60 seconds,
                // ticks at 0 ms through 59 s show 60 down to 1. The tick at 60 s finds countdown
                // at 0 and sends 18 instead.
                case 17: // 获取短信正在倒计时
                    getSmsButton.setText("请(" + countdown + ")秒后重试");
                    countdown--;
                    getSmsButton.setEnabled(false);
                    break;
                // Cancels the timer and restores the counter to its full value, which also lets
                // afterTextChanged enable the button again. The button is re-enabled here only if
                // the phone field is not empty.
                case 18: // 倒计时结束
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    countdown = smsCountdownSeconds;
                    getSmsButton.setText("获取验证码");
                    phoneFilled = !TextUtils.isEmpty(usernameEdit.getText());
                    if (phoneFilled) {
                        getSmsButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name through ResourceUtil, not through
        // generated R constants.
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_findpassword"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_findpwd_title_bar"));
        usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_findpwd_username_edt"));
        usernameErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_findpwd_username_errtv"));
        smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_findpwd_smscode_edt"));
        getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_findpwd_getsms_btn"));
        smsCodeErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_findpwd_smscode_errtv"));
        passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_findpwd_pwd_edt"));
        passwordErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_findpwd_pwd_errtv"));
        submitButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_findpwd_btn"));

        // Both buttons start disabled. afterTextChanged enables them once the required fields have
        // text.
        getSmsButton.setEnabled(false);
        submitButton.setEnabled(false);

        // 判断是否传入手机号，取手机号
        String tmpPhoneNumber = getIntent().getStringExtra("INPUT_PHONENUMBER");
        // The text watchers are attached only at the end of onCreate, so this setText does not run
        // afterTextChanged; that is why the SMS button is enabled explicitly here. An extra that
        // fails PhoneUtils.isPhoneNumber is ignored.
        if (tmpPhoneNumber != null && PhoneUtils.isPhoneNumber(tmpPhoneNumber)) {
            usernameEdit.setText(tmpPhoneNumber);
            getSmsButton.setEnabled(true);
        }

        needLogin = getIntent().getBooleanExtra("FLAG_NEED_LOGIN", true);

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both buttons go to onClick below, which tells them apart by resource id.
        getSmsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The touch listener only clears error labels. It returns false, so focus and cursor
        // handling still reach the field.
        passwordEdit.setOnTouchListener(this);
        usernameEdit.setOnTouchListener(this);
        smsCodeEdit.setOnTouchListener(this);
        passwordEdit.addTextChangedListener(this);
        usernameEdit.addTextChangedListener(this);
        smsCodeEdit.addTextChangedListener(this);
    }


    /**
     * The order matters. Nulling authnHelper stops new requests, and removing handler messages
     * drops queued results so they do not update views. Cancelling the timer stops further
     * countdown ticks. Results sent later are still ignored because handleMessage checks
     * isFinishing.
     */
    @Override
    protected void onDestroy() {
        authnHelper = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Every click first clears all error labels, so only the outcome of this click stays visible.
     */
    @Override
    public void onClick(View v) {
        // 按钮事件时，先删除之前的提示
        showError(null, "");
        //获取短信验证码
        if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_getsms_btn")) {
            // The request is skipped when NetworkUtil.isFastClick() reports true, so repeated taps
            // do not send duplicate SMS requests.
            if (!NetworkUtil.isFastClick()) {
                phoneNumber = usernameEdit.getText().toString();
                if (PhoneUtils.isEmpty(phoneNumber)) {
                    showError(usernameErrorView, "请输入正确的手机号码");
                    usernameEdit.requestFocus();
                } else if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
                    showError(usernameErrorView, "请输入正确的手机号码");
                    usernameEdit.requestFocus();
                } else {
                    // 隐藏错误提示信息
                    showError(null, "");
                    // 在此处确认没有问题后获取验证码
                    if (authnHelper != null) {
                        // The result comes back through the listener. A null response becomes
                        // message 19 without a code, and any resultCode other than 102000 becomes
                        // message 19 with the code in arg1.
                        authnHelper.getSmsCode(appId, appKey, phoneNumber, "2", new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject json) {
                                if (json == null) {
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.obj = new String("获取短信验证码失败");
                                    handler.sendMessage(msg);
                                    return;
                                }
                                final int code = json.optInt("resultCode", -1);
                                if (code != 102000) {
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.arg1 = code;
                                    String message = "";
                                    // Known codes are replaced with local text, and unknown codes
                                    // use the server's resultString. For example, 103103 becomes
                                    // 手机号码未注册 and the handler shows it under the phone field.
                                    switch (code) {
                                        case 103108:
                                        case 103109:
                                            message = "短信验证码输入有误";
                                            break;
                                        case 103106:
                                            message = "请输入正确的手机号码";
                                            break;
                                        case 103103: // 该手机号码尚未注册
                                            message = "手机号码未注册";
                                            break;
                                        case 103131: // 密码过于简单
                                            message = "您的密码过于简单";
                                            break;
                                        case 103266: // 密码格式有错
                                            message = "密码格式有误，请输入6至16位的数字、字母或字符";
                                            break;
                                        default:
                                            break;
                                    }
                                    if (TextUtils.isEmpty(message)) {
                                        msg.obj = json.optString("resultString");
                                    } else {
                                        msg.obj = message;
                                    }
                                    handler.sendMessage(msg);
                                } else {
                                    // Any previous timer is cancelled first so two timers never
                                    // decrement the same counter. No timer is started if the
                                    // screen is already finishing.
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // A daemon timer with a delay of 0 and a period of 1000 ms, so
                                    // the first tick runs immediately and shows the full count.
                                    timer = new Timer(true);
                                    timer.schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            Message msg = Message.obtain();
                                            // The timer only decides which message to send.
                                            // Decrementing and cancelling happen in the handler on
                                            // the main thread.
                                            if (countdown != 0) {
                                                msg.what = 17;
                                            } else {
                                                msg.what = 18;
                                            }
                                            handler.sendMessage(msg);
                                        }
                                    }, 0, 1000);
                                }
                            }
                        });
                    }
                }
            }
        }
        // 重置密码
        else if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_btn")) {
            // The values are captured into fields here because a successful reset later logs in
            // with this phone number and password.
            phoneNumber = usernameEdit.getText().toString();
            smsCode = smsCodeEdit.getText().toString();
            password = passwordEdit.getText().toString();

            // The checks run in order and stop at the first failure, which shows its message under
            // the matching field and moves focus there.
            if (TextUtils.isEmpty(phoneNumber)) {
                showError(usernameErrorView, "请输入正确的手机号码");
                usernameEdit.requestFocus();
            } else if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
                showError(usernameErrorView, "请输入正确的手机号码");
                usernameEdit.requestFocus();
            } else if (TextUtils.isEmpty(smsCode)) {
                showError(smsCodeErrorView, "短信验证码输入有误");
                smsCodeEdit.requestFocus();
            } else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
                showError(smsCodeErrorView, "短信验证码输入有误");
                smsCodeEdit.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                showError(passwordErrorView, "密码格式有误，请输入6至16位的数字、字母或字符");
                passwordEdit.requestFocus();
            } else if (!PhoneUtils.isValidPassword(password)) {
                showError(passwordErrorView, "密码格式有误，请输入6至16位的数字、字母或字符");
                passwordEdit.requestFocus();
            } else {
                showError(null, "");
                if (authnHelper != null) {
                    // The loading indicator shown here is hidden by handler case 20 on failure, or
                    // by case 22 or 23 after the follow-up login.
                    showLoading();
                    authnHelper.resetPassword(appId, appKey, phoneNumber, password, smsCode, new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject json) {
                            if (json == null) {
                                Message msg = Message.obtain();
                                msg.what = 20;
                                msg.obj = new String("重置密码失败");
                                handler.sendMessage(msg);
                                return;
                            } else {
                                // A missing resultCode defaults to -1, so it is handled as a
                                // failure and the server's resultString is shown.
                                final int code = json.optInt("resultCode", -1);

                                if (code != 102000) {
                                    Message msg = Message.obtain();
                                    msg.what = 20;
                                    msg.arg1 = code;

                                    String message = "";
                                    // The same code table as the SMS request, so handler case 20
                                    // routes each message to the same label or dialog as case 19.
                                    switch (code) {
                                        case 103106:
                                            message = "请输入正确的手机号码";
                                            break;
                                        case 103103: // 该手机号码尚未注册
                                            message = "手机号码未注册";
                                            break;
                                        case 103108:
                                        case 103109:
                                            message = "短信验证码输入有误";
                                            break;
                                        case 103131: // 密码过于简单
                                            message = "您的密码过于简单";
                                            break;
                                        case 103266: // 密码格式有错
                                            message = "密码格式有误，请输入6至16位的数字、字母或字符";
                                            break;
                                        default:
                                            break;
                                    }
                                    if (TextUtils.isEmpty(message)) {
                                        msg.obj = json.optString("resultString");
                                    } else {
                                        msg.obj = message;
                                    }
                                    handler.sendMessage(msg);
                                } else {
                                    // Success carries no payload. The handler reads the phone
                                    // number and password from the fields captured on submit.
                                    Message msg = Message.obtain();
                                    msg.what = 21;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    });
                }
            }
        }
        else if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_btn")) {
            if (pwdSafeCallBack != null) {
                pwdSafeCallBack.callback();
            }
        }
    }

    /**
     * Runs on the worker thread started after the token was obtained, and passes every outcome
     * back to the main thread through the handler.
     */
    @Override
    protected final void handleLoginResult(JSONObject json) {
        if (json == null) {// 网络请求失败
            Message msg = Message.obtain();
            msg.what = 22;
            msg.obj = new String("登录出错");
            handler.sendMessage(msg);
            return;
        }

        json.toString();
        // Missing fields default to false, 0 and an empty string, so a response without result is
        // treated as a failed login.
        boolean result = json.optBoolean("result");
        int errorCode = json.optInt("errorCode");
        String errorString = json.optString("errorString");

        if (result) {
            // On success, afterLogin runs before message 23 is sent, so whatever it stores is in
            // place before the activity finishes.
            tokenProcess.afterLogin(json);
            // 登录成功，保存登录信息
            handler.sendEmptyMessage(23);
        } else {
            // 登录失败
            Message msg = Message.obtain();
            msg.what = 22;
            // An empty errorString falls back to the fixed text 登录失败 in the dialog.
            if (!TextUtils.isEmpty(errorString)) {// 接口定义错误码
                msg.obj = errorString;
            } else {// 服务异常
                msg.obj = new String("登录失败");
            }
            handler.sendMessage(msg);
            // On failure, afterLogin also runs, but only after the failure message has been
            // posted.
            tokenProcess.afterLogin(json);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Touching any of the three input fields clears every error label.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸文字部分时移除提示
        showError(null, "");
        return false;
    }

    /**
     * Runs after any of the three fields changes. It recomputes the filled flags from the current
     * field text rather than from the Editable passed in.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 隐藏错误提示
        showError(null, "");
        phoneFilled = !TextUtils.isEmpty(usernameEdit.getText());
        smsCodeFilled = !TextUtils.isEmpty(smsCodeEdit.getText());
        passwordFilled = !TextUtils.isEmpty(passwordEdit.getText());
        // The SMS button is enabled only when the phone field has text and the counter is at its
        // full value. While a countdown is running, for example at 45, typing keeps the button
        // disabled.
        if (phoneFilled && countdown == smsCountdownSeconds) {
            getSmsButton.setEnabled(true);
        } else {
            getSmsButton.setEnabled(false);
        }
        // Submit requires only that all three fields are non-empty. Format checks happen when the
        // button is clicked.
        if (phoneFilled && smsCodeFilled && passwordFilled) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
